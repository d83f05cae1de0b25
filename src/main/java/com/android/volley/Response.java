package com.android.volley;

/**
 * Parsed result of a request, or the error that replaced it.
 */
public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public static <T> Response<T> success(T result, NetworkResponse cacheEntry) {
        return new Response<T>(result, cacheEntry, null);
    }

    /**
     * An error carries no cache entry, so it is never stored.
     */
    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, null, error);
    }

    public final T result;
    /** What the cache keeps of this response; null keeps nothing. */
    public final NetworkResponse cacheEntry;
    /**
     * isSuccess tests this alone, so a success may carry a null result.
     */
    public final VolleyError error;
    /** A cached answer that the network answer will follow. */
    public boolean intermediate = false;

    private Response(T result, NetworkResponse cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }
}
