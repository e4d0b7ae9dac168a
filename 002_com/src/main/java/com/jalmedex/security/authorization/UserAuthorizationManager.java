package com.jalmedex.security.authorization;

import com.jalmedex.security.api.RoleBasedAuthorizer;
import com.jalmedex.security.provider.FileBasedRoleAuthorizationManager;

/**
 * Gives the role authorizer services ask whether their caller is in a role.
 */
public final class UserAuthorizationManager {

    private static RoleBasedAuthorizer instance;

    private UserAuthorizationManager() {
    }

    public static synchronized RoleBasedAuthorizer getInstance() {
        if (instance == null) {
            instance = new FileBasedRoleAuthorizationManager();
        }
        return instance;
    }
}
