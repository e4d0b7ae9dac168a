package com.jalmedex.soapdirect;

import com.jalmedex.security.UserManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Principal;

/**
 * SDLoginManager will be deprecated.  Applications should use a direct use of
 *
 * the UserManager class.
 *
 */

public class SDLoginManager 
	{
	private static final String appName = "cc-authenticate";
	/**
	 * The default transport is read once, when each manager is created. setTransportMechanism or
	 * the constructor may replace it.
	 */
	private SDTransportMechanism transport = SDRequest.getDefaultTransportMechanism();
	

    /**
     * Creates an object to perform authentication operations.
     */

    public SDLoginManager() 
			{
			}

    /**
     * Creates an object to perform authentication operations, using the
     * specified transport mechanism.
     * @param transport the transport mechanism to use
     */

    public SDLoginManager
        (
            SDTransportMechanism transport
        ) 

        {
        this.transport = transport;
        }

	/**
 	 * loginNewSession
     * 
 	 * Negotiate a new session for the username specified, using this
 	 * SoapDirect Transport mechanism
     * 
 	 * If the user authenticates, then this will return a valid session ID 
 	 * (see SDCallerPrincipal)
     * 
 	 * @param String the targetURL for the SOAP Endpoint
 	 * @param String the username
 	 * @param String the passphrase
  	 * 
 	 * @returns a SDCallerPrincipal object for accessing security resources,
 	 * or null if no session id was returned
 	 *
 	 * @throws SDTransportFailureException, SDSecurityException
 	 */

    public Principal loginNewSession(String targetURL, String username, String passphrase) 
				throws SDTransportFailureException, SDSecurityException 
    {
		String sessionId = null;

		// This login call goes to cc-authenticate/AuthenticationManagement/login with username and
		// passphrase as parameters.
		SDUri targetURI = SDUtils.toTargetURI (appName,
					 "AuthenticationManagement",
					 "login");

		SDRequest loginRequest = new SDRequest(targetURI);
		loginRequest.add("username", username);
		loginRequest.add("passphrase", passphrase);

		SDReply loginReply = null;
		SDFault fault = null;

		loginRequest.setTransportMechanism(transport);
		try {
			loginReply = loginRequest.invoke(targetURL);
			fault = loginReply.getFault();
			
		} catch (SDException e) {
			throw (SDSecurityException) new SDSecurityException
				("Security: Bad/Invalid Response from Authentication system: " + e).initCause(e);
		}
		// The fault is checked before reading the result, because reading values from a fault
		// reply throws SDFaultReceivedException.
		if (fault != null) {
			throw new SDSecurityException(fault);
		}
		sessionId = loginReply.getString();
		// A null session id returns null and leaves the caller identity unchanged.
		if ( sessionId == null)
			return null;
	
		Principal principal = new SDCallerPrincipal(sessionId);
		
		// Only a successful login records the new principal as the caller identity.
		UserManager.setCallerIdentity( principal );
		
		return principal; 
    }


	/**
 	 * logoutSession
     * 
 	 * Logout of the session specified, using a SOAP Direct Transport 
 	 * mechanism
     * 
 	 * @param String the targetURL for the SOAP Endpoint
 	 * @param Principal the SOAP Direct Generated Token/String which identifies 
 	 * this session.
 	 *
 	 * @throws SDTransportFailureException, SDSecurityException
 	 */


	
    public void logoutSession(String targetURL, Principal sessionPrincipal) 
				throws SDTransportFailureException, SDSecurityException 
    {
	
		SDUri targetURI = SDUtils.toTargetURI (appName,
					 "AuthenticationManagement" ,
					 "logout");

		SDRequest logoutRequest = new SDRequest(targetURI);
		logoutRequest.setTransportMechanism(transport);
		// The session principal travels with the request rather than as a named parameter.
		logoutRequest.setPrincipal( sessionPrincipal );

		SDReply  logoutReply = null;
 
		try {
			logoutReply = logoutRequest.invoke(targetURL);
			SDFault fault = logoutReply.getFault();
			if (fault != null) {
				throw new SDSecurityException(fault);
			}
			
		} catch (SDInvalidSOAPException e) {
			throw new SDSecurityException
				("Security: Bad/Invalid Response :"+e);
		}
		// The identity is cleared only after the logout returned without a fault; any exception
		// above leaves it set.
		UserManager.setCallerIdentity( null );
		
    }



	/**
 	 * isSessionValid
     * 
 	 * Return a boolean indicator as to whether of not a prior session, 
 	 * identified by the PrincipalToken, is still valid
     * 
 	 * @param String the targetURL for the SOAP Endpoint
 	 * @param Principal the SOAP Direct Generated Token/String which identifies 
 	 * this session.
  	 * 
 	 * @returns boolean, true if the session identifed by the Principal is still
 	 * valid
 	 *
 	 * @throws SDTransportFailureException, SDSecurityException
 	 */

    public boolean isSessionValid( String targetURL, Principal sessionPrincipal
									) 
				throws SDTransportFailureException, SDSecurityException 
    {

		boolean  result = false;
				

		SDUri targetURI = SDUtils.toTargetURI (appName,
					 "AuthenticationManagement",
					 "sessionIsValid");

		SDRequest request = new SDRequest(targetURI);
		request.setTransportMechanism(transport);
		// sessionPrincipal must not be null; its name is sent as the ticket.
		request.add("sessionTicket", sessionPrincipal.getName() );
		InetAddress inAddress;
        try {
            // The local host address is sent alongside the ticket. If it cannot be resolved, this
            // fails as a transport error before any request is sent.
            inAddress = InetAddress.getLocalHost ();
        } catch (UnknownHostException e) {
            throw new SDTransportFailureException("failed to get local host address: " + e.getMessage());
        }
		request.add( "inAddress", inAddress );

		SDReply  reply = null;
 
		try {
			reply = request.invoke(targetURL);
			SDFault fault = reply.getFault();
			if (fault != null) {
				throw new SDSecurityException(fault);
			}
			// A reply that is not boolean throws IllegalArgumentException, which is reported below
			// as a security exception.
			result = reply.getboolean();
		} catch (SDInvalidSOAPException e) {
			throw new SDSecurityException
				("Security: Bad/Invalid Response :"+e);
		} catch (IllegalArgumentException e) {
			throw new SDSecurityException
				("wrong type in reponse: "+e.getMessage());
        }
		
		return result;

    }




	/**
	 * This affects only calls made after it.
	 */
	public void setTransportMechanism (SDTransportMechanism transport) 
		{
	   	this.transport = transport;
		}  
   
}
