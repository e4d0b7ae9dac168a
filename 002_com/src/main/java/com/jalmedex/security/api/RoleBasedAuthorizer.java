package com.jalmedex.security.api;

import java.security.Principal;

/** Decides whether a user holds a role in an application. */
public interface RoleBasedAuthorizer {

    boolean isUserInRole(Principal user, String appName, String roleName);
}
