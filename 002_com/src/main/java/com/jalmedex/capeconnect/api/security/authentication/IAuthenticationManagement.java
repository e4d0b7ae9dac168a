package com.jalmedex.capeconnect.api.security.authentication;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;

import java.net.InetAddress;
import java.security.Principal;

/**
 * <p>Defines methods that can be used to authenticate Transport
 * server requests.</p>
 */
public interface IAuthenticationManagement
{
  /**
   * <p>Performs a Login operation.
   *  Defines a method used to login to the service in order to
   *  obtain a session ID for subsequent requests.</p>
   * @param username
   * @param password
   * @param clientInetAddr
   * @param errorMsg
   *      An error message.
   * @return The session Id.
   */
 public String login( String username,
                      String password,
                      InetAddress clientInetAddr,
                      CCMessage errorMsg )
    throws CCException;

  /**
   * <p>Performs a Logout operation.
   *  Used to log out of the service.</p>
   * @param sessionId
   * @param errorMsg
   *      An error message.
   */
 public void logout( String sessionId,
                     CCMessage errorMsg )
    throws CCException;

	
	/**
	 *  Indicate whether the session is valid or not.
	 * @param sessionId
	 * @param clientInetAddr
	 * @return true if the session is valid.
	 */	
 public boolean sessionIsValid( String sessionId,
			                        InetAddress clientInetAddr );
	
	/**
	 * @param sessionId
	 * @param clientInetAddr
	 * @return The Principal passed into the session.
	 * @throws CCException
	 */
 public Principal getSessionPrincipal( String sessionId,
                                       InetAddress clientInetAddr )
     throws CCException;
  /**
	 * @param serviceName The name of the service being tested.
	 * @return boolean true if authentication is configured for the
   *   service being tested, otherwise false.
   */
  public boolean isAuthenticationRequired( String serviceName );

    /**
     * Close the client.
     */
    public void close();

}
