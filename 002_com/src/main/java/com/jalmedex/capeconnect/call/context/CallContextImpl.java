package com.jalmedex.capeconnect.call.context;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.context.CallContext;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.debug.DiagnosticBackTrace;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.security.api.RoleBasedAuthorizer;
import com.jalmedex.security.authorization.UserAuthorizationManager;

import java.security.Principal;
import java.util.Properties;

class CallContextImpl implements CallContext
{
	private static final Logger logger = LogControl.getLogger("CallContext");
	
	private static final ThreadLocal callRequestHolder =
		new ThreadLocal(); 
	
	private static final RoleBasedAuthorizer authorizer =
		UserAuthorizationManager.getInstance();
	
	/**
	 * Gets the call context data object holding the current
	 * <code>WSCallRequest</code>, creating it if not yet set
	 * @return the current context data
	 */
	private static final CallContextData getOrCreateCallContextData()
	{
		CallContextData callContextData =
			(CallContextData)callRequestHolder.get();
	
		if( callContextData == null ){
			callContextData = new CallContextData();
			callRequestHolder.set(callContextData);
		}
		
		return(callContextData);
	}
	
	/**
	 * Gets the call context data object holding the current
	 * <code>WSCallRequest</code>
	 * @return the current context data
	 * @exception InternalError if context not set
	 */
	private static final CallContextData getCallContextData()
	{
		CallContextData callContextData =
			(CallContextData)callRequestHolder.get();
	
		if( callContextData == null ){
			DiagnosticBackTrace tracePoint =
				new DiagnosticBackTrace(NO_CONTEXT_ERROR_MESSAGE);
			logger.error(tracePoint.getMessage(), tracePoint);
			throw new InternalError(tracePoint.getMessage());
		}
		
		return(callContextData);
	}
	
	/**
	 * Sets up the call context data. Must be called
	 * <em>before</em> application code is entered.
	 * @param callRequest Request being processed
	 */
	static void setupCallContext(WSCallRequest callRequest)
	{
		CallContextData callContextData =
			getOrCreateCallContextData();
		
		callContextData.callRequest = callRequest;
	}

	/**
	 * Sets up the application configuration properties.
	 * Must be called <em>before</em> application code is entered.
	 * @param appConfigProperties current application properties
	 */
	static void setupAppContext(Properties appConfigProperties)
	{
		CallContextData callContextData =
			getOrCreateCallContextData();

		callContextData.appConfigProperties = appConfigProperties;
	}

	/**
	 * Clears the call context data. 
	 * Must be called <em>immediately after</em> application code is left.
	 * Good idea to put in a <code>finally</code> block
	 */
	static void unsetCallContext()
	{
		callRequestHolder.set(null);
	}
	
	/**
	 * Gets the name of the application attached to this call
	 * @return the name of the application
	 */
	public String getAppName()
	{
		WSCallRequest callRequest = getCallContextData().callRequest;
		String appName = callRequest.getApplicationName();
		
		if( logger.isDebugEnabled() ){
			logger.debug("getAppName returning appName=" +
				appName);
		}

		return(appName);
	}
	
	/**
	 * Gets the session id for the current call
	 * @return the session id for the current call
	 */
	public String getSessionID()
	{
		WSCallRequest callRequest = getCallContextData().callRequest;
		String sessionID = callRequest.getSessionID();
		
		if( logger.isDebugEnabled() ){
			logger.debug("getSessionID appName=" +
				callRequest.getApplicationName() +
				" returning sessionID=" + sessionID);
		}

		return(sessionID);
	}

	/**
	 * Gets the principal for the caller of the current call
	 * @return the principal for the caller of the current call
	 */
	public Principal getCallerPrincipal()
	{
		WSCallRequest callRequest = getCallContextData().callRequest;
		Principal caller = callRequest.getCallerPrincipal();
		
		if( logger.isDebugEnabled() ){
			logger.debug("getCallerPrincipal appName=" +
				callRequest.getApplicationName() +
				" returning caller=" + caller);
		}

		return(caller);
	}
	
	/**
	 * Checks if the caller of the current operation
	 * has been authorized under a specific role
	 * for a specific application
	 * @param role the name of the role to check
	 * @return <code>true</code> if the caller is in
	 *         that role, <code>false</code> if not
	 */
	public boolean isCallerInRole(String role)
	{
		WSCallRequest callRequest = getCallContextData().callRequest;
		String appName = callRequest.getApplicationName();
		Principal caller = callRequest.getCallerPrincipal();
		boolean isInRole = authorizer.isUserInRole(caller, appName, role);

		if( logger.isDebugEnabled() ){
			logger.debug("isCallerInRole appName=" +
				appName +
				" role=" + role +
				" caller=" + caller +
				" returning isInRole=" + isInRole);
		}

		return(isInRole);
	}

	/**
	 * Get the incoming message headers
	 * @return headers associated with a message.
	 */
	public CCValue[] getMessageHeaders()
	{
		WSCallRequest callRequest = getCallContextData().callRequest;
		CCValue[] headers = callRequest.getHeaders();

		if( headers == null ){
			headers = new CCValue[0];
		}

		if( logger.isDebugEnabled() ){
			logger.debug("getMessageHeaders" +
				" returning size=" + headers.length);
			for(int i = 0; i < headers.length; i++ ){
				logger.debug("getMessageHeaders[" + i + "]=" + headers[i]);
			}
		}

		return(headers);
	}

	/**
	 * Get the header for a given QName or null if
     * not found
	 * @param qName qualified name of the header to search for
	 * @return header that matched, can be null if not found
	 */
	
	public CCValue getMessageHeader(String qName)
	{
		WSCallRequest callRequest = getCallContextData().callRequest;
		CCValue header = callRequest.getHeader(qName);
		return(header);
	}
	
	/**
	 * Gets the properties for the application for
	 * the current call context 
	 * @return properties for the application
	 */
	public Properties getAppConfigProperties()
	{
		Properties appConfigProps =
			getCallContextData().appConfigProperties;
		
		if( logger.isDebugEnabled() ){
			logger.debug("getAppConfigProperties returning props=" +
				appConfigProps);
		}

		return(appConfigProps);
	}

	/**
	 * Holds call context data
	 */
	private static final class CallContextData
	{
		WSCallRequest callRequest;
		Properties appConfigProperties;
	}
	
	static final String NO_CONTEXT_ERROR_MESSAGE =
		"CALL CONTEXT DATA NOT SETUP";
}
