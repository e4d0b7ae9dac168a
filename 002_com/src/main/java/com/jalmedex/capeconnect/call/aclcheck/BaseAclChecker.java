/*
 * Acts as a call interceptor that, for each inbound request, asks the policy controller whether
 * the application, interface and operation need an ACL check. If so, it hands the caller to the
 * subclass's checkAclPolicy. A denial is logged and the CCException is returned as the interceptor
 * result instead of being thrown, while other failures propagate. Outbound responses pass through
 * unchanged.
 */
package com.jalmedex.capeconnect.call.aclcheck;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.interceptor.CallInterceptor;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.security.api.AuthorizationPolicyController;

import java.security.Principal;

/**
 * Interceptor to check the ACL policy
 */
public abstract class BaseAclChecker implements CallInterceptor
{
	protected Logger logger = LogControl.getLogger(getClass());

	/**
	 * Filled during superclass construction by calling the subclass override, before any subclass
	 * fields are initialized.
	 */
	AuthorizationPolicyController aclPolicy = createAclPolicyController();

	protected final AuthorizationPolicyController getAclPolicyController()
	{
		if( aclPolicy == null ){
			aclPolicy = createAclPolicyController();
		}
		return(aclPolicy);
	}

	protected abstract AuthorizationPolicyController createAclPolicyController();
	
	protected abstract void checkAclPolicy(String appName, String interfaceName, String operationName,
		Principal caller) throws CCException;

	public abstract String getName();

	public Object inbound(String appName, WSCallRequest callRequest) throws CCException
	{
		final String intfName = callRequest.getInterfaceName();
		// The request must also be an InvocationRequest, or this cast throws ClassCastException.
		final String opName = ((InvocationRequest)callRequest).getMethodName();

		if( aclPolicy.isAclCheckRequired(appName, intfName, opName) ){

			Principal caller = callRequest.getCallerPrincipal();

			try{

				checkAclPolicy(appName, intfName, opName, caller);
			}
			catch(CCException cce){

				if( CCErrorCodeManager.ERROR_SECURITY_ACL_NOT_PERMITTED.equals(cce.getErrorCode()) ){

					logger.error("Operation not permitted by app security policy:"
						+ " appName=" + appName
						+ " interface=" + intfName
						+ " operation=" + opName
						+ " caller=" + (caller != null ? caller.getName() : "null" ));

					return(cce);
				}
				else{
					// some other error, re-throw
					throw cce;		
				}
			}
			// don't hide runtime exceptions behind a CCException
			catch(RuntimeException error){
				
				throw error;
			}
			catch(Throwable error){

				throw new CCException(CCErrorCodeManager.ERROR_GENERAL,
					"Unexpected error during ACL policy check: " + error, error);
			}
		}

		// Reached when no check is required or when the check passed, and the request is returned
		// as is.
		return(callRequest);
	}

	public WSCallResponse outbound(String appName, WSCallRequest callRequest, WSCallResponse callResponse)
		throws CCException
	{
		return(callResponse);
	}
}
