// Stand-in for the Facebook SDK 3 (Response: outcome of a request, handed to its callback).
package com.facebook;

public class Response {

    Response() {
    }
}
