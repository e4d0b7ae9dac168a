package com.jalmedex.capeconnect.wscall.impl;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;

/**
 * Inbound or outbound WSCallRequestImpl.
 *
 * <p>Since requests and responses exist in pairs, this class provides a
 *      <code>createResponse()</code>  method.
 *
 */
public class WSCallRequestImpl extends WSCallImpl implements WSCallRequest {
    boolean isOneWay;

    public WSCallRequestImpl(String appName) {
        // Defaults to a two-way request with no call context, interface name or method info.
        this(appName, false, null, null, null);
    }

    public WSCallRequestImpl(String appName, boolean aOneWay, CallContext aCallContext) {
        this(appName, aOneWay, aCallContext, null, null);
    }

    /**
     * The interface name is applied after super(appName), so null stays allowed here, as the
     * setter permits.
     */
    public WSCallRequestImpl(String appName, boolean aOneWay, CallContext aCallContext,
                             String anInterfaceName, MethodInfo aMethodInfo) {
        super(appName);
        setOneWay(aOneWay);
        setCallContext(aCallContext);
        setInterfaceName(anInterfaceName);
        setMethodInfo(aMethodInfo);
    }
    /**
     * Always returns true.
     */
    public final boolean isRequest() {
       return true;
    }

    /**
     * Create a WSCallResponse instance that pairs with this request.
     */
    public WSCallResponse createResponse() {
        // The response takes the application name, interface name, method info and call context
        // the request holds right now. Later setter calls on the request do not reach it, and its
        // parameters start empty.
        return new WSCallResponseImpl(this);
    }

    /**
     * Set the one-way flag.
     */
    public void setOneWay(boolean isOneWay) {
        this.isOneWay = isOneWay;
    }

    /**
     * Determine whether this is a one-way request or not.
     */
    public boolean isOneWay() {
        return isOneWay;
    }

}
