package com.jalmedex.capeconnect.console.server;

/**
 * The security manager the console and log servers install so that RMI may load classes from
 * their clients. It refuses nothing: the servers run with the permissions of the user that
 * starts them.
 */
public class CCServerSecurityManager extends SecurityManager {

    public void checkPermission(java.security.Permission perm) {
    }

    public void checkPermission(java.security.Permission perm, Object context) {
    }
}
