package com.android.volley;

/**
 * Base of the errors a request delivers instead of a response.
 */
public class VolleyError extends Exception {
    public VolleyError() {
        super();
    }

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
