package com.android.volley;

import java.util.Map;

/**
 * Raw body and headers of a response, from the network or from the cache.
 */
public class NetworkResponse {
    public final byte[] data;
    public final Map<String, String> headers;

    /**
     * From the network, headers keep only each field's first value.
     */
    public NetworkResponse(byte[] data, Map<String, String> headers) {
        this.data = data;
        this.headers = headers;
    }
}
