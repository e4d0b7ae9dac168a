package com.jalmedex.security.provider;

import com.jalmedex.security.api.RoleBasedAuthorizer;

import java.security.Principal;

/**
 * Role membership read from "user-roles.properties" in the configuration folder: a key
 * "app/role" ("*" for any application) lists the users in the role.
 */
public class FileBasedRoleAuthorizationManager implements RoleBasedAuthorizer {

    public static final String ROLES_FILE = "user-roles.properties";

    private final AclPolicyFile roles;

    public FileBasedRoleAuthorizationManager() {
        roles = new AclPolicyFile(ROLES_FILE);
    }

    public boolean isUserInRole(Principal user, String appName, String roleName) {
        if (user == null) {
            return false;
        }
        String[] users = roles.lookup(new String[] {appName, roleName});
        if (users != null) {
            for (int i = 0; i < users.length; i++) {
                if (users[i].equals(user.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
