package com.jalmedex.capeconnect.wscall.impl;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;

/**
 * Class to implement the request.
 */
public class WSCallRequestImpl extends WSCallImpl implements WSCallRequest {

    /** Flag to indicate if this call is one-way (message only - no response). */
    boolean isOneWay;


    /**
     * Construct a new WSCallRequest.
     * @param appName the name of the application name.
     */
    WSCallRequestImpl(String appName) {
        // Package-private. Builds a two-way request with no call context, interface name or method
        // info.
        this(appName, false, null, null, null);
    }

    /**
     * Construct a new WSCallRequest.
     * @param appName the name of the application name.
     * @param aOneWay flag to set whether this is a one-way or two-way call.
     * @param aCallContext the call context for this call.
     */
    public WSCallRequestImpl(String appName,
                             boolean aOneWay, CallContext aCallContext)
    {
        this(appName, aOneWay, aCallContext, null, null);
    }

    /**
     * Construct a new WSCallRequest.
     * @param appName the name of the application name.
     * @param aOneWay flag to set whether this is a one-way or two-way call.
     * @param aCallContext the call context for this call.
     * @param anInterfaceName the name of the interface being accessed.
     * @param aMethodInfo the method meta data associated with this call.
     */
    public WSCallRequestImpl(String appName,
                             boolean aOneWay, CallContext aCallContext,
                             String anInterfaceName, MethodInfo aMethodInfo)
    {
        // Null context, interface name and method info are stored as given; nothing here checks
        // them.
        super(appName);
        setOneWay(aOneWay);
        setCallContext(aCallContext);
        setInterfaceName(anInterfaceName);
        setMethodInfo(aMethodInfo);
    }


    /**
     * {@inheritDoc}
     */
    public final boolean isRequest()
    {
        // Final, so no subclass can pass as a response. CallController uses isRequest to tell
        // whether an interceptor has already answered.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public WSCallResponse createResponse() {
        // The response takes its application name, interface name, method info and call context
        // from this request and keeps a reference back to it.
        return new WSCallResponseImpl(this);
    }

    /**
     * {@inheritDoc}
     */
   public void setOneWay(boolean isOneWay) {
      this.isOneWay = isOneWay;
   }

    /**
     * {@inheritDoc}
     */
   public boolean isOneWay() {
      return isOneWay;
   }
}
