// Stand-in for Facebook SDK 3.x com.facebook.HttpMethod.
package com.facebook;

/**
 * Only POST here; the SDK also has GET and DELETE.
 */
public enum HttpMethod {
    POST
}
