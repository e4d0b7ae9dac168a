package com.jalmedex.security.provider;

import com.jalmedex.security.api.AuthorizationPolicyController;

/**
 * Operation access policy read from "acl-operations.properties" in the configuration folder: a
 * key "app/interface/operation" (parts may be "*") lists the users allowed to call the
 * operation; the operation-based authorizer decides with it. An operation with no entry needs
 * no check.
 */
public class SimpleAclOperationBased implements AuthorizationPolicyController {

    public static final String POLICY_FILE = "acl-operations.properties";

    private static SimpleAclOperationBased instance;

    private final AclPolicyFile policy;

    protected SimpleAclOperationBased(String fileName) {
        policy = new AclPolicyFile(fileName);
    }

    public static synchronized SimpleAclOperationBased getInstance() {
        if (instance == null) {
            instance = new SimpleAclOperationBased(POLICY_FILE);
        }
        return instance;
    }

    public boolean isAclCheckRequired(String appName, String interfaceName, String operationName) {
        return policy.lookup(new String[] {appName, interfaceName, operationName}) != null;
    }

    public String[] getAclCheckDetails(String appName, String interfaceName, String operationName) {
        String[] users = policy.lookup(new String[] {appName, interfaceName, operationName});
        return (users == null) ? new String[0] : users;
    }
}
