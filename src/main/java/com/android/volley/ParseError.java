package com.android.volley;

/**
 * The response arrived but could not be parsed.
 */
public class ParseError extends VolleyError {
    /**
     * ImageRequest uses this for an undecodable image, naming its URL.
     */
    public ParseError(Throwable cause) {
        super(cause);
    }
}
