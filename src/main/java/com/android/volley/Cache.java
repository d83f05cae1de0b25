package com.android.volley;

import java.util.Map;

/**
 * Response store keyed by request URL.
 */
public interface Cache {
    Entry get(String key);

    /**
     * Keeps the entry in memory, and on disk too when persist is true.
     */
    void put(String key, Entry entry, boolean persist);

    void clear();

    class Entry {
        public final byte[] data;
        public final Map<String, String> responseHeaders;

        public Entry(byte[] data, Map<String, String> responseHeaders) {
            this.data = data;
            this.responseHeaders = responseHeaders;
        }
    }
}
