/*
 * Holds the outcome of a call: a response built from a request copies the request's application
 * name, interface name, method info and call context and keeps the request, while the string
 * constructor leaves the request null. An error is flagged either by a stored throwable or by the
 * fault flag.
 */
package com.jalmedex.capeconnect.wscall.impl;

import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;

public class WSCallResponseImpl extends WSCallImpl implements WSCallResponse {

    Throwable throwable;
    boolean hasReturnValue;
    boolean fault;
    private WSCallRequest request;

    public WSCallResponseImpl(String applicationName) {
        super(applicationName);
    }

    public WSCallResponseImpl(WSCallRequest aRequest) {
        super(aRequest.getApplicationName(), aRequest.getInterfaceName());
        this.request = aRequest;
        setMethodInfo(aRequest.getMethodInfo());
        setCallContext(aRequest.getCallContext());
    }

    public WSCallRequest getRequest() {
        return request;
    }

    public final boolean isRequest() {
        return false;
    }

    public boolean hasReturnValue() {
        // Needs both the flag and at least one parameter, so a flag set on a response with zero
        // parameters still yields false.
        return hasReturnValue && getParameterCount() > 0;
    }

    public void setHasReturnValue(boolean hasReturn) {
      hasReturnValue = hasReturn;
    }

    public boolean errorOccurred() {
        return throwable != null || fault;
    }
    
    public void setThrowable(Throwable t) {
        throwable = t;
    }
    
    public Throwable getThrowable() {
        return throwable;
    }

    public void setErrorOccurred() {
      fault = true;
    }
}
