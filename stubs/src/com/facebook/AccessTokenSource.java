// Stand-in for Facebook SDK 3.x com.facebook.AccessTokenSource (only passed as null by the app).
package com.facebook;

/**
 * Unlike the SDK's enum, this one has no constants.
 */
public enum AccessTokenSource {
}
