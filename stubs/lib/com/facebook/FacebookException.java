// Stand-in for the Facebook SDK 3 (FacebookException: error of a sign-in, request or dialog).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
