package com.jalmedex.capeconnect.wscall.impl;

import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;

/**
 * Inbound or outbound WSCallResponse, corresponding to a WSCallRequest.
 *
 * <p>Since responses are related to requests (and vice-versa), this class
 *    provides one constructor that passes in the corresponding request.
 */
public class WSCallResponseImpl extends WSCallImpl implements WSCallResponse {
    private WSCallRequest request;
    Throwable  throwable;
    boolean hasReturnValue;

    // published constructors: only allow those following WSCallRequestImpl
    public WSCallResponseImpl(String appName) {
        // With this constructor there is no paired request, so getRequest() returns null.
        super(appName);
	}
    public WSCallResponseImpl(WSCallRequest aRequest) {
        // A null request fails here with NullPointerException before any field is set.
        super(aRequest.getApplicationName(), aRequest.getInterfaceName());
        this.request = aRequest;
        setMethodInfo(aRequest.getMethodInfo());
        setCallContext(aRequest.getCallContext());
    }

    /**
     * Get the request that leads to this response.
     */
    public WSCallRequest getRequest() {
        return request;
    }

    /**
     * Always returns false.
     */
    public final boolean isRequest() {
       return false;
    }

    /**
     * Determine whether this has a return value.
     * <br>Defined as:
     * <li> if the hasReturnValue flag is true and there is at least one
     *      parameter, returns true, else returns false</li>
     */
    public boolean hasReturnValue() {
        // The flag alone is not enough. A true flag with zero parameters still reports false.
        return hasReturnValue && getParameterCount() > 0;
    }

    public void setHasReturnValue(boolean hasReturn) {
        this.hasReturnValue = hasReturn;
    }
    /**
     * Determine if there was an error during invocation.
     */
    public boolean errorOccurred() {
        // The error state is derived only from the throwable, so setThrowable(null) clears it.
        return throwable != null;
    }
        
     /**
     * Set the throwable associated with this response.
     */
    public void setThrowable(Throwable t) {
        this.throwable = t;
    }

    /**
     * Get the error associated with if errorOccurred.
     */
    public Throwable getThrowable() {
        return throwable;
    }
}
