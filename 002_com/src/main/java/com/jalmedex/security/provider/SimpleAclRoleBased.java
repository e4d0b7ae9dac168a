package com.jalmedex.security.provider;

import com.jalmedex.security.api.AuthorizationPolicyController;

/**
 * Role access policy read from "acl-roles.properties" in the configuration folder: a key
 * "app/interface/operation" (parts may be "*") lists the roles allowed to call the operation.
 * An operation with no entry needs no check.
 */
public class SimpleAclRoleBased implements AuthorizationPolicyController {

    public static final String POLICY_FILE = "acl-roles.properties";

    private static SimpleAclRoleBased instance;

    private final AclPolicyFile policy;

    protected SimpleAclRoleBased(String fileName) {
        policy = new AclPolicyFile(fileName);
    }

    public static synchronized SimpleAclRoleBased getInstance() {
        if (instance == null) {
            instance = new SimpleAclRoleBased(POLICY_FILE);
        }
        return instance;
    }

    public boolean isAclCheckRequired(String appName, String interfaceName, String operationName) {
        return policy.lookup(new String[] {appName, interfaceName, operationName}) != null;
    }

    public String[] getAclCheckDetails(String appName, String interfaceName, String operationName) {
        String[] roles = policy.lookup(new String[] {appName, interfaceName, operationName});
        return (roles == null) ? new String[0] : roles;
    }
}
