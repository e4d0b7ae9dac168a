/*
 * IOException that carries an HTTP status code and its text, reported together through getMessage
 * and toString.
 */
package com.jalmedex.capeconnect.message.transport.http;

import java.io.IOException;

/**
 *
 * <p>This class exposes an IOException-extending interface specific to
 * HTTP authentication processing.</p>
 */

public class HttpAuthenticationRequiredException extends IOException {

    private int statusCode;
    private String msg;

    public HttpAuthenticationRequiredException(int statusCode, String msg) {
        this.statusCode = statusCode;
        this.msg = msg;
    }

    public String getMessage() {
        // The superclass is given no message, so the text is built here; for example, 401 and
        // "Unauthorized" give "401 Unauthorized".
        return statusCode + " " + msg;
    }
    
    public String toString() {
        return "HttpAuthenticationRequiredException: " + getMessage();
    }
}
