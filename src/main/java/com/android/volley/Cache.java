package com.android.volley;

/**
 * Response store keyed by request URL.
 */
public interface Cache {
    /**
     * A miss returns null; callers treat it as nothing cached.
     */
    NetworkResponse get(String key);

    /**
     * Keeps the response in memory, and on disk too when persist is true.
     */
    void put(String key, NetworkResponse response, boolean persist);

    void clear();
}
