package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;

import java.util.Map;

public class HttpHeaderParser {

    /**
     * The charset named in Content-Type, else UTF-8.
     */
    public static String parseCharset(Map<String, String> headers) {
        // The header name matches case-insensitively; the first charset parameter wins.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if ("Content-Type".equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
                    for (String param : header.getValue().split(";")) {
                        String[] pair = param.trim().split("=", 2);
                        if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                            // Quotes are stripped: text/html; charset="ISO-8859-1" gives
                            // ISO-8859-1.
                            return pair[1].trim().replace("\"", "");
                        }
                    }
                }
            }
        }
        // Also the answer for null headers or a Content-Type without a charset.
        return "UTF-8";
    }

    /**
     * What the cache keeps of this response: the response itself. HTTP cache headers are not
     * consulted: a request's cache policy alone decides when a cached answer is used.
     */
    public static NetworkResponse parseCacheHeaders(NetworkResponse response) {
        // Returns the same object, so every successful response is cacheable as it is.
        return response;
    }
}
