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
        InputStream is = CCRuntime.class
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
}
