package com.jalmedex.capeconnect.security.session;

import java.net.InetAddress;
import java.security.Principal;

/**
 * A session store for SessionManager. Only one instance is used
 * per Session Manager, i.e the store must be thread safe.
 * <p>
 * The SessionManager will create an instance using the configuration specified
 * class name and reference it thereafter. The following operations of this class
 * may be called concurrently -
 * <ul>
 *  <li>createSession(Principal, InetAddress, long)</li>
 *  <li>getSession(String)</li>
 *  <li>refreshExpiryTime(UserSession, long)</li>
 *  <li>cleanupExpired(long)</li>
 *  <li>getSessionStoreInfo()</li>
 * </ul>
 */
public interface SessionStore {
    /**
     * Create a UserSession instance for a principal.
     *
     * @return A valid UserSession for the given principal with a newly generated session ticket
     * @exception SessionException Any Persistence based exception
     */
    UserSession createSession(Principal principal, InetAddress inetAddress, long expiryTime)
        throws SessionException;

    /**
     * Delete a session if it exists.
     * @param sessionTicket The session identifier
     * @throws SessionException on store error
     */
    void deleteSession(String sessionTicket) throws SessionException;

    /**
     * Retrieve the session.
     *
     * @param ticket The session identifier
     * @return An object representing the user session
     * @throws SessionException on store error
     */
    UserSession getSession(String ticket) throws SessionException;

    /**
     * Get all <code>principal</code> sessions as an array.
     *
     * @param principal The principal for this session
     * @param excludeDisposed if true only return non-disposed sessions
     * @return array of sessions that are qualified
     * @throws SessionException on store error
     */
    UserSession[] getSessionsByPrincipal(Principal principal, boolean excludeDisposed)
        throws SessionException;

    /**
     * Update the expiry time of the session.
     *
     * @param session The UserSession to be updated
     * @param newExpiryTime New expiry time
     * @return UserSession instance with correct expiry time
     * @throws SessionException on the inability to update the session expiry
     */
    UserSession refreshExpiryTime(UserSession session, long newExpiryTime) throws SessionException;

    /**
     * Initialise the store.
     *
     * @param params The parameters for this store
     * @throws SessionException on initialization failure
     */
    void init(SessionManagerParams params) throws SessionException;

    /**
     * Close all connections to the session store.
     */
    void destroy();

    /**
     * Remove sessions that expired before the given time.
     * <p>
     * This method must synchronize with other user session operations.
     * @param expiredBefore the time before which an expired session is removed
     */
    void cleanupExpired(long expiredBefore);

    /**
     * Returns information about sessions in the store in a format suitable
     * for monitoring and display.
     * @return session store information
     * @throws SessionException on failure getting the store information
     */
    SessionStoreInfo getSessionStoreInfo() throws SessionException;
}
