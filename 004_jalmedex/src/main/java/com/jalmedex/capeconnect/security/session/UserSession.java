package com.jalmedex.capeconnect.security.session;

import java.net.InetAddress;
import java.security.Principal;

/**
 * Interface to a session, allowing access to associated session information.
 *
 */
public interface UserSession
{
  /**
   * Returns the unique ID for this <code>UserSession</code>.
   *
   * @return the session ticket for this <code>UserSession</code>.
   */
  public String getSessionTicket();


  /**
   * Returns the IP address associated with this <code>UserSession</code>. The
   * <code>InetAddress</code> returned may correspond to one of the following
   * cases:
   *
   * <ul>
   *   <li>The address was specified when this session was created.
   *   <li>The address of the host from which this session was created.
   *   </li>
   * </ul>
   *
   * @return the IP address of the host for which this session will be valid,
   *     or <code>null</code> if no value was specified when the session was
   *     created.
   */
  public InetAddress getInetAddress();


  /**
   * Returns the principal associated with this <code>UserSession</code>.
   *
   * @return the principal for this <code>UserSession</code>.
   */
  public Principal getPrincipal();


  /**
   * Returns the linear time at which this session will expire.
   *
   * @return the expiry time of this <code>UserSession</code>, in milliseconds.
   */
  public long getExpiryTime();
}
