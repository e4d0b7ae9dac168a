package com.jalmedex.capeconnect.security.session;

/**
 * Sessions store information suitable for monitoring and display.
 *
 */
public interface SessionStoreInfo {
    /**
    * Returns the number of sessions.
    * @return the number of sessions.
    * @throws SessionException on failure getting the session count
    */
   int getSessionCount() throws SessionException;

   /**
    * Returns an array of principals with sessions.
    * @return an array of principals with sessions
    * @throws SessionException on failure getting the principals
    */
   String[] getSessionPrincipals() throws SessionException;
}
