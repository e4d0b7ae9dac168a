/*
 * Grants a call when the caller holds at least one of the roles that the policy controller lists
 * for the application, interface and operation. The role authorizer is loaded once per instance
 * during construction: a plugin named under CONFIG_KEY if set, otherwise a
 * FileBasedRoleAuthorizationManager. When the controller lists no roles, the call is allowed for
 * anyone.
 */
package com.jalmedex.capeconnect.call.aclcheck;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.security.api.AuthorizationPolicyController;
import com.jalmedex.security.api.RoleBasedAuthorizer;
import com.jalmedex.security.provider.FileBasedRoleAuthorizationManager;
import com.jalmedex.security.provider.SimpleAclRoleBased;
import com.jalmedex.system.framework.plugin.PluginLoader;
import com.orbware.config.BaseConfigHandler;
import com.orbware.config.Config;

import java.security.Principal;

/**
 * RoleBased interceptor
 */
public class AclCheckerRoleBased extends BaseAclChecker
{
	public static final String CONFIG_KEY =
		"capeconnect/ccx/soapserver/role-authorizer";

	RoleBasedAuthorizer authorizer = loadRoleAuthorizer();

	protected RoleBasedAuthorizer loadRoleAuthorizer()
	{
		BaseConfigHandler cfg = (BaseConfigHandler)Config.getSystemConfig(2);

		// Passing null as the default makes an absent key produce null, which selects the
		// file-based fallback below.
		String authorizerClassname = cfg.getString(CONFIG_KEY, null);

		if( authorizerClassname != null ){

			PluginLoader loader = new PluginLoader(
				RoleBasedAuthorizer.class, "ACL role authorizer");

			RoleBasedAuthorizer authz = (RoleBasedAuthorizer)loader.loadPlugin(authorizerClassname);

			return(authz);
		}
		else{
			// fall back to the file-based authorizer
			return(new FileBasedRoleAuthorizationManager());
		}
	}

	public String getName()
	{
		return "AclCheckerRoleBased";
	}

	protected AuthorizationPolicyController createAclPolicyController()
	{
		return SimpleAclRoleBased.getInstance();
	}

	protected void checkAclPolicy(String appName, String interfaceName, String operationName,
		Principal caller) throws CCException
	{
		if( authorizer == null )
		{
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, "No ACL authorizer found");
		}

		// Comes from the base class; this controller maps each application, interface and
		// operation triple to the role names it requires.
		AuthorizationPolicyController aclPolicyController = getAclPolicyController();

		String roles[] =
			aclPolicyController.getAclCheckDetails(appName, interfaceName, operationName);

		// Both a null and an empty array count as "no roles", so the operation is left open.
		if( roles != null && roles.length > 0 ){

			boolean permitted = false;

			// Stops at the first matching role: for roles {"admin","user"} and a caller in
			// "admin", isUserInRole runs once and "user" is never checked.
			for( int i = 0; i < roles.length && !permitted; i++){

				String roleName = roles[i];
				permitted = authorizer.isUserInRole(caller, appName, roleName);
			}

			// Reached with permitted still false only after every listed role rejected the caller.
			if( !permitted ){

				throw new CCException(CCErrorCodeManager.ERROR_SECURITY_ACL_NOT_PERMITTED,
					"ACL not permitted - appName=" + appName +
					" interface=" + interfaceName + " operation=" + operationName + " caller=" + caller);
			}
		}
		else{
			// no roles setup means that anyone is
			// allowed to run the operation in question
		}
	}
}
