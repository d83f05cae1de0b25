package com.android.volley;

/**
 * The server could not be reached or the connection broke.
 */
public class NetworkError extends VolleyError {
    public NetworkError() {
        super();
    }

    /**
     * Used with the IOException that broke the connection as its cause.
     */
    public NetworkError(Throwable cause) {
        super(cause);
    }
}
