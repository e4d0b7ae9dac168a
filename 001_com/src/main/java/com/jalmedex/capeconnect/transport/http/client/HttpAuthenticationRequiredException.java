package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.capeconnect.transport.TransportException;

/**
 * An HttpAuthenticationRequiredException signifies that the response sent
 * back from the server requires client authentication.
 */
public class HttpAuthenticationRequiredException extends TransportException
{
    private int statusCode;
    /**
     * Kept separately because getMessage is overridden: status 401 with "Unauthorized" gives "401
     * Unauthorized".
     */
    private String msg;

    /**
     * Construct a new exception with the HTTP status code and message
     */
    public HttpAuthenticationRequiredException(int statusCode, String msg) {
        super(msg);
        this.statusCode = statusCode;
        this.msg = msg;
    }

    /**
     * @return exception message
     */
    public String getMessage() {
        return statusCode + " " + msg;
    }

    /**
     * @return exception text
     */
    public String toString() {
        return "HttpAuthenticationRequiredException: " + getMessage();
    }
}
