package com.android.volley;

/**
 * Error raised when a response is served without any cache to fall back on; it carries no fields
 * of its own.
 */
public class NoCacheError extends NetworkError {
    public NoCacheError() {
        super();
    }

    /**
     * Creates a new error with the given underlying exception.
     */
    public NoCacheError(Throwable exception) {
        super(exception);
    }
}
