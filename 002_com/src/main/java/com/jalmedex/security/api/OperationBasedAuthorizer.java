package com.jalmedex.security.api;

import java.security.Principal;

/** Decides per operation whether a user may call it. */
public interface OperationBasedAuthorizer {

    boolean isUserAuthorized(Principal user, String appName, String interfaceName, String operationName);
}
