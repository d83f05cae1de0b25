// Stand-in for Facebook SDK 3.x com.facebook.FacebookServiceException (an error answered by the service).
package com.facebook;

public class FacebookServiceException extends FacebookException {

    private final FacebookRequestError error;

    public FacebookServiceException(FacebookRequestError error, String errorMessage) {
        super(errorMessage);
        this.error = error;
    }

    public final FacebookRequestError getRequestError() {
        return error;
    }
}
