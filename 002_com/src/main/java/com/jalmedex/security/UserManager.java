package com.jalmedex.security;

import java.security.Principal;

/**
 * Holds the identity a client thread calls as: set at login, cleared at logout, read by the
 * request code that puts it into outgoing calls. Threads a logged-in thread starts inherit it.
 */
public final class UserManager {

    private static final InheritableThreadLocal callerIdentity = new InheritableThreadLocal();

    private UserManager() {
    }

    /** @return the identity this thread calls as, or null when none is set */
    public static Principal getCallerIdentity() {
        return (Principal) callerIdentity.get();
    }

    /** Sets the identity this thread calls as; null clears it. */
    public static void setCallerIdentity(Principal principal) {
        if (principal == null) {
            callerIdentity.remove();
        } else {
            callerIdentity.set(principal);
        }
    }
}
