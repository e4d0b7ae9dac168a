/*
 * Endpoint for the in-process transport, whose URIs are built by the two static helpers. Because
 * getServerName always returns the empty string, getClientTransport resolves to the injector
 * registered under the empty name, which is the first one initialised.
 */
package com.jalmedex.capeconnect.transport.inproc;

import com.jalmedex.capeconnect.transport.AbstractEndpoint;
import com.jalmedex.capeconnect.transport.ClientTransport;

public class InProcEndpoint extends AbstractEndpoint
{
    public InProcEndpoint(String aUri)
    {
        super(aUri);
    }

    /**
     * @see com.jalmedex.capeconnect.transport.Endpoint#getClientTransport()
     */
    public ClientTransport getClientTransport()
    {
        return CCMessageInjector.getInstanceFor(this);
    }

    /**
     * @see com.jalmedex.capeconnect.transport.Endpoint#getServerName()
     */
    public String getServerName()
    {
        return "";
    }

    public static String createBaseEndpoint(String aName)
    {
        return "inproc:///" + aName;
    }

    public static String createAppEndpoint(String aBaseEndpoint, String anAppName)
    {
        return aBaseEndpoint + "/" + anAppName;
    }
}
