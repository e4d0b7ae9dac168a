package com.jalmedex.security.api;

/**
 * The access policy of the operations of an application's interfaces.
 */
public interface AuthorizationPolicyController {

    /** @return whether a call of the operation must pass an access check */
    boolean isAclCheckRequired(String appName, String interfaceName, String operationName);

    /** @return the roles (or other entries) the policy names for the operation; empty when none */
    String[] getAclCheckDetails(String appName, String interfaceName, String operationName);
}
