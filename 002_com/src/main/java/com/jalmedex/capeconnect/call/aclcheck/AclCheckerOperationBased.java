/*
 * Decides whether a caller may invoke an operation by asking an operation-based authorizer, which
 * is loaded as a plugin from the class name stored under CONFIG_KEY. The authorizer is resolved
 * once per instance, while the object is being built, and checkAclPolicy then hands it the
 * application, interface, operation and caller. A refused call, or a missing authorizer, ends with
 * a CCException carrying the matching error code.
 */
package com.jalmedex.capeconnect.call.aclcheck;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.security.api.AuthorizationPolicyController;
import com.jalmedex.security.api.OperationBasedAuthorizer;
import com.jalmedex.security.provider.SimpleAclOperationBased;
import com.jalmedex.system.framework.plugin.PluginLoader;
import com.orbware.config.BaseConfigHandler;
import com.orbware.config.Config;

import java.security.Principal;

public class AclCheckerOperationBased extends BaseAclChecker
{
	public static final String CONFIG_KEY =
		"capeconnect/ccx/soapserver/operation-authorizer";
		
	/**
	 * Runs during construction, so a missing class name aborts object creation with
	 * IllegalArgumentException instead of failing later at call time.
	 */
	OperationBasedAuthorizer authorizer = loadOperationAuthorizer();

	public String getName()
	{
		return "AclCheckerOperationBased";
	}
	
	protected OperationBasedAuthorizer loadOperationAuthorizer()
	{
		BaseConfigHandler cfg = (BaseConfigHandler)Config.getSystemConfig(2);
		String authorizerClassname = 
			cfg.getString(CONFIG_KEY);
		
		// Unlike the role-based checker there is no fallback: without a configured class name no
		// checker can be built.
		if( authorizerClassname != null ){
			
			PluginLoader loader = new PluginLoader(
				OperationBasedAuthorizer.class, "ACL operation authorizer");

			OperationBasedAuthorizer authz = (OperationBasedAuthorizer)loader.loadPlugin(authorizerClassname);

			return(authz);
		}
		else{
			throw new IllegalArgumentException("No ACL authorizer classname specified");
		}
		
	}

	protected AuthorizationPolicyController createAclPolicyController()
	{
		return SimpleAclOperationBased.getInstance();
	}
	protected void checkAclPolicy(String appName, String interfaceName, String operationName,
		Principal caller) throws CCException
	{
		// Still reachable if the plugin load yields null or a subclass override returns null.
		if( authorizer  == null ){
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, "No ACL authorizer found");
		}

		boolean permitted =
			authorizer.isUserAuthorized(caller, appName, interfaceName, operationName);
		
		// The message names the application, interface, operation and caller so a refusal can be
		// traced.
		if( !permitted ){
			throw new CCException(CCErrorCodeManager.ERROR_SECURITY_ACL_NOT_PERMITTED,
				"ACL not permitted - appName=" + appName + 
				" interface=" + interfaceName + " operation=" + operationName + " caller=" + caller);
		}

	}
}
