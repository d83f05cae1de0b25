package com.android.volley;

/**
 * Thrown by a request that cannot supply its headers or body.
 */
public class AuthFailureError extends VolleyError {
}
