package com.jalmedex.capeconnect.security.session;

import java.net.InetAddress;
import java.security.Principal;

/**
 * Interface for classes which somehow persist UserSessions.
 */
public interface SessionStore
{

  /**
   * Creates and stores a new session.
   * @param principal session principal.
   * @param inAddress origin client IP address
   * @param expiryTime when the session expires
   * @return The created session.
   * @throws SessionException if something bad happens.
   */
  public UserSession createSession(Principal principal, InetAddress inAddress, long expiryTime)
      throws SessionException;


  /**
   * Removes the session (if found) with the given session ticket.
   * @param sessionTicket session key.
   * @throws SessionException if something bad happens.
   */
  public void deleteSession(String sessionTicket)
      throws SessionException;


  /**
   * Retrieves the session with the given session ticket.
   * @param sessionTicket session ticket (a.k.a session key)
   * @return the session (if found), or <code>null</code> otherwise.
   * @throws SessionException if something bad happens.
   */
  public UserSession getSession(String sessionTicket)
      throws SessionException;


  /**
   * Retrieves the sessions belonging to the given principal.
   * @param principal the session principal
   * @param includeExpired whether expired sessions are included
   * @return the matching sessions
   * @throws SessionException if something bad happens.
   */
  public UserSession[] getSessionsByPrincipal(Principal principal,
                                              boolean includeExpired)
      throws SessionException;


  /**
   * Refreshes the given session's expiration time.
   * @param session the session to set the expiry time for
   * @param expiryTime the new expiry time
   * @return the session
   * @throws SessionException
   */
  public UserSession refreshExpiryTime(UserSession session, long expiryTime)
     throws SessionException;


  /**
   * Initialises state for this store.
   * @param params initialisation parameters.
   * @throws SessionException
   */
  public void init(SessionManagerParams params)
      throws SessionException;


  /**
   * Frees up resources.
   */
  public void destroy();


  /**
   * Deletes any sessions expired before (now - cleanupDelay).
   * @param cleanupCutoffTime time beyond which expired sessions should be deleted
   */
  public void cleanupExpired(long cleanupCutoffTime);
}
