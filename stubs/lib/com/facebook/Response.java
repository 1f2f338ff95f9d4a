// Stand-in for the Facebook SDK 3 (Response: outcome of a request).
package com.facebook;

public class Response {

    private final FacebookException error;

    Response(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
