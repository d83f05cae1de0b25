package com.android.volley;

import java.util.Collections;
import java.util.Map;

/**
 * A request run by a RequestQueue: fetched off the main thread, parsed there, delivered on the
 * main thread. setCachePolicy takes the CACHE_* bits; 0 asks the network and keeps nothing.
 */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    /** Never answered from the cache; outweighs CACHE_THEN_NETWORK, CACHE_FIRST and CACHE_FALLBACK. */
    public static final int CACHE_SKIP = 0x01;
    /** A cached answer is delivered first, marked intermediate; the network answer follows. */
    public static final int CACHE_THEN_NETWORK = 0x02;
    /** A cached answer is final; the network is asked only when nothing is cached. */
    public static final int CACHE_FIRST = 0x04;
    /** The network answer is kept in the memory cache. */
    public static final int CACHE_STORE = 0x08;
    /** When the network fails the cached answer is delivered instead, or NoCacheError if there is none. */
    public static final int CACHE_FALLBACK = 0x20;
    /** The network answer is kept on disk as well, so it outlives the process. */
    public static final int CACHE_PERSIST = 0x40;

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private Object tag;
    /**
     * Read by the queue when the request runs, so set it before add().
     */
    private int cachePolicy;
    /**
     * Volatile: set from any thread, read on pool threads and the main looper.
     */
    private volatile boolean canceled;

    public Request(int method, String url, Response.ErrorListener listener) {
        this.method = method;
        this.url = url;
        this.errorListener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public void setCachePolicy(int cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    public int getCachePolicy() {
        return cachePolicy;
    }

    /**
     * A canceled request delivers nothing more.
     */
    public void cancel() {
        // Stops delivery and further fetching only; a fetch already running still completes.
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Read again on every redirect hop; an AuthFailureError becomes the request's delivered error.
     */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * Body sent with a POST; null sends none.
     */
    public byte[] getBody() throws AuthFailureError {
        // Read once per fetch, before the first connection; redirects other than 307 and 308 drop
        // it.
        return null;
    }

    /**
     * Called off the main thread, for network and cached answers alike.
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /**
     * Runs on the main looper, and only while the request is not canceled.
     */
    protected abstract void deliverResponse(T response);

    /**
     * Runs on the main looper; with no error listener the error is dropped.
     */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
