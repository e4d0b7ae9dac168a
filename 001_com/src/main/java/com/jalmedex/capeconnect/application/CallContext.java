package com.jalmedex.capeconnect.application;

import com.jalmedex.utils.api.IDisposable;

import java.security.Principal;

import javax.xml.rpc.handler.MessageContext;

/**
 * The <code>CallContext</code> object is There
 * So we don't fill up our regular context with stuff that
 * pertains to only one call. <br>
 *
 */

public interface CallContext 
	extends MessageContext, Cloneable 
{

    /**
     * Keys for per-call values in the MessageContext properties. Each must stay distinct from the
     * others, since they all share that one property namespace.
     */
    final static String PROP_SOAP_ROLES         = "_s_r_";
	final static String PROP_CONSTANTS          = "_c_";
	final static String PROP_MESSAGE            = "_m_";
	final static String PROP_REQUEST_MESSAGE    = "_m_r_";
	final static String PROP_REQUEST_MESSAGE_ID = "_m_r_i_";
	final static String PROP_SESSION_ID         = "_s_i_";
	final static String PROP_APP_CTX            = "_a_c_";
	final static String PROP_CALLER_ID          = "_c_i_";
	final static String PROP_HOST               = "_h_";
	final static String PROP_REQUEST_URI        = "_r_u_";
	final static String PROP_EXTRA_PATH_INFO    = "_p_i_";
	/**
	 * These keys have no trailing underscore, so "_c_p" is a different key from "_c_".
	 */
	final static String PROP_CALL_PROCESSOR     = "_c_p";
	final static String PROP_RECEIVE_ENDPOINT    = "_r_e";
	final static String PROP_DESTINATION_ENDPOINT    = "_d_e";
    /**
     * The attachment keys use a longer form but the same property namespace as the short keys.
     */
    final static String PROP_REQUEST_ATTACHMENTS = "_ac_req_attachs";
	final static String PROP_RESPONSE_ATTACHMENTS = "_ac_res_attachs";
	final static String PROP_OPERATION = "_op_";

    /**
     * Port value for the call, stored under the same property namespace.
     */
    final static String PROP_PORT               = "_port";
    
 	String getAppName();
    
    /**
     * Return the current application context or null if this call
     * has not been targeted for any specific application.
     */
    ApplicationContext getApplicationContext ();
    
	/**
     * Return the unique identifier of this session
     * @return the unique identifier of this session
     */
	String getSessionID();

	/**
     * Set the unique identifier of this session
     * @param id
     */
	void setSessionID(String id);

	/**
     * Return the principal of the original caller.
     */
	Principal getCallerPrincipal();

	/**
     * Set the caller principal
     * @param principal
     */
    void setCallerPrincipal(Principal principal);

    /**
	 * Return the named application configuration property.
     * @param name Name of the property.
     * @return the named application configuration property.
     */
	String getAppConfigProperty(String name);

	/**
     * Reset the context to it's initial state.
     */
	void reset();
    
    /**
     * Add an object to the list of disposables managed by the
     * <code>CallContext</code>.
	 * If the object is already held in the context, this method
     * does nothing.
     * <p>
     * 
     * @param disposable        The object to be managed by the context.
     */
    void addDisposable(IDisposable disposable);

}
