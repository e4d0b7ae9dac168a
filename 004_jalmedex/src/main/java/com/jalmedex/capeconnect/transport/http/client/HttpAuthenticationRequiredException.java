/*
 * Exception for an HTTP reply that asks for authentication; it keeps the status code and text so
 * getMessage and toString report them together, for example "401 Unauthorized".
 */
package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.capeconnect.transport.TransportException;

public class HttpAuthenticationRequiredException extends TransportException {

    private int statusCode;
    private String msg;



    public HttpAuthenticationRequiredException(int statusCode, String msg) {
        super(msg);
        this.statusCode = statusCode;
        this.msg = msg;
    }



    public String getMessage() {
        return statusCode + " " + msg;
    }



	public String toString() {
		return "HttpAuthenticationRequiredException: " + getMessage();
	}
}
