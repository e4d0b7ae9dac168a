package com.jalmedex.capeconnect;

import java.io.InputStream;

/**
 * Holds some static methods that are useful for a runtime environment
 * independent (server vs. client) processing.
 * 
 */
public class CCRuntime  {

    /**
     * Cached indicator to indicate whether we are running in server mode or not.
     */
    private static boolean isServer;

    static {
        // check for the availability of the "Manifest-client.mf" file.
        InputStream is = (CCRuntime.runtimeClass == null ? CCRuntime.runtimeClass = loadClass ("com.jalmedex.capeconnect.CCRuntime") : CCRuntime.runtimeClass)
            .getResourceAsStream("/META-INF/Manifest-client.mf");
        // Server mode is assumed when the client manifest resource is absent. When it is present,
        // isServer stays false.
        if (is == null) {
            isServer = true;
        } else {
            try {
                // Only the resource's existence matters, so the stream is closed unread.
                is.close();
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    /**
     * Returns true if we are running in server mode; false if running on
     * a client (or anywhere else!).
     */
    public static boolean isServer() {
        // Fixed once at class load and never changes afterwards.
        return isServer;
    }

    /**
     * Load class or throw the appropriate unchecked exception
     */
    static Class loadClass(String name) {
        try {
            // Checked failure is turned into an Error so the static initializer can use this
            // method.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Cached class reference used for the resource lookup.
     */
    static Class runtimeClass;
}
