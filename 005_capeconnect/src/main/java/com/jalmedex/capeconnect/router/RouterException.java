/*
 * Exception thrown by TraceLogDestinationInterceptor when tracing a request or response fails,
 * carrying the original cause alongside a localized message.
 */
package com.jalmedex.capeconnect.router;

import com.jalmedex.utils.exception.NestingException;

public class RouterException  extends NestingException {

	public RouterException() {
		super();
	}
	
    public RouterException(String msg) {
    	super(msg);
    }
    
   public RouterException(String msg, Throwable t) {
    	super(msg,t);
    }
}
