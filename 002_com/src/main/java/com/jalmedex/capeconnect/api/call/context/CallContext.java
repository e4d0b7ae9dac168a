package com.jalmedex.capeconnect.api.call.context;

import com.jalmedex.ccvalue.CCValue;

import java.security.Principal;
import java.util.Properties;

/**
 * Provides a connection back to the CapeConnect
 * system. Interceptors may optionally receive this
 * <code>CallContext</code> when they are initialized.
 * The interceptor can the perform privileged actions
 * such as managing Application deployment.
 */
public interface CallContext
{
    /**
     * Gets the name of the CapeConnect application which triggered
     * the call.
     *
     * @return the app name
     */
    public String getAppName();

    /**
     * Gets the session ID of the inbound call
     *
     * @return the sessionID
     */
    String getSessionID();

    /**
     * Gets the <code>CallerPrincipal</code> which triggered this call
     *
     * @return the <code>CallerPrincipal</code>
     */
    public Principal getCallerPrincipal();
    
    /**
     * called to check if the requesting Interceptor can perform an action
     * requiring a privileged role (such as invoke a client authentication
     * method on the Application Layer, or deploy a new service on
     * the Application Layer)
     *
     * @param roleName the name of the role
     * @return whether the interceptor has the privileged role
     */
    public boolean isCallerInRole(String roleName);
    
    /**
     * Returns every header of the inbound message; getMessageHeader fetches a single one by name.
     */
    public CCValue[] getMessageHeaders();
    
    public CCValue getMessageHeader(String headerName);
    
    /**
     * Configuration properties of the application that triggered the call, the one named by
     * getAppName.
     */
    public Properties getAppConfigProperties();

}
