package com.jalmedex.capeconnect.security.authentication;

import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageDecoder;
import com.jalmedex.capeconnect.api.message.CCMessageHandler;
import com.jalmedex.capeconnect.api.message.EncoderDecoderFactory;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.net.InetAddress;
import java.util.Properties;

/**
 *
 *  The authentication manager class.
 *  <BR>
 *  <B>Description: </B><BR>
 *
 *		IAuthenticationManagement implementation.
 *
 *<br>
 */
public class AuthenticationProxy
	extends AuthenticationManager
{
	/**
	 *
	 *  Constructor (public)
	 *
	 *  @param  inMaxSessions The maximum number of sessions.
     * @param  inSessionTimeoutMs The inactive session timeout in milliseconds.
     */
   	public AuthenticationProxy (int    inMaxSessions,
								int  inSessionTimeoutMs,
								  String inAuthProviderClassName,
								  String inAuthProviderClassPath,
								  Properties inAuthProviderParams,
                                                                  String inWebAppFileName,
                                                                  int inWebAppFileRefreshPeriodMs,
								CCMessageHandler theHandler)
			throws ClassNotFoundException
	{
		// Loads the provider and creates the local session manager exactly as the base class does.
		super (inMaxSessions, inSessionTimeoutMs,
	               inAuthProviderClassName, inAuthProviderClassPath,
		       inAuthProviderParams,
                       inWebAppFileName, inWebAppFileRefreshPeriodMs);

		// Used to forward login and logout messages to the remote authentication service.
		mCCMessageHandler = theHandler;

	}

	/**
	*  See com.jalmedex.capeconnect.api.security.authentication.IAuthenticationManagement
	*  interface for details.
	*/
	public String login(String username,
						String passphrase,
						InetAddress callersAddress,
						CCMessage request)
			throws CCException
	{
		// Same input checks as the base class. The local provider is never consulted; the remote
		// service decides.
		if ((username == null) ||
		    (passphrase == null) ||
			(username.length() == 0))
			throw (new CCException (
				CCErrorCodeManager.ERROR_SECURITY_OPERATION,
			    "Invalid username/password for login request"));

		String remoteSessionTicket = null;
		// A local session is created first, then either destroyed or re-keyed to the remote
		// ticket. The result is that local and remote tickets match.
		String localSessionTicket =
			sessionManager.createNewSession (username, callersAddress);

 		try {

			// The original login request is forwarded unchanged.
			remoteSessionTicket = remoteLogin (request);
			if (remoteSessionTicket == null)
			{
				// remote authentication failed - destroy session
				sessionManager.destroySession(localSessionTicket);
				return (null);
			}

			// the local session ticket needs to relate to the
			// session created on the remote server
			//	so replace the session ticket
			sessionManager.replaceSessionTicket (localSessionTicket, remoteSessionTicket);


		} catch (CCException ccExc) {
			// Remote authentication failed, so destroy local session
			sessionManager.destroySession(localSessionTicket);
		}

		// If remoteLogin threw, the ticket is still null, so callers see a rejected login rather
		// than an exception.
		return (remoteSessionTicket);
	}

	/**
	*  See com.jalmedex.capeconnect.api.security.authentication.IAuthenticationManagement
	*  interface for details.
	*/
	public void logout(String sessionTicket, CCMessage request)
			throws CCException
	{
		// Unlike the base class, an empty ticket is silently ignored, and nothing is sent to the
		// remote service.
		if ((sessionTicket == null) ||
			(sessionTicket.length() == 0))
			return;

		// The local session is removed before forwarding. If the remote call throws, the local
		// session is already gone.
		sessionManager.destroySession(sessionTicket);
		remoteLogout (request);

	}


	private String remoteLogin (CCMessage request) throws CCException
	{
		// Only the return value is read. A fault or missing return value yields a null ticket.
		CCMessage response = mCCMessageHandler.processRequest (request);

		// make the parser to decode the response and to create the fault, if needed
		CCMessageDecoder decoder = null;
		try {
			decoder = getMessageDecoder();
		} catch (CCException ccExc) {
			logger.error("could not instantiate decoder ", ccExc);
			throw(ccExc);
		}

		WSCallResponse ccResponse = decoder.decodeResponse(response);

		String sessionTicket = null;
		CCValue returnValue = ccResponse.getReturnValue ();
		if (returnValue != null)
		{
			try
			{
				// A return value that cannot be converted to String is logged and treated as a
				// failed login.
				sessionTicket =
					(String)returnValue.getValueAs(String.class);
			}
			catch (CCValueException ex)
			{
				logger.warning ("invalid session key: " + returnValue);
			}
		}

		return sessionTicket;

	}

	/**
	 * Synchronized so that concurrent logins share a single cached decoder.
	 */
	private static final synchronized CCMessageDecoder getMessageDecoder ()
	    throws CCException
	{
		if (mCCMessageDecoder == null)
			mCCMessageDecoder = EncoderDecoderFactory.getDecoderForFormat("soap");
		return mCCMessageDecoder;
	}

	private void remoteLogout (CCMessage request) throws CCException
	{
		// The remote response is ignored; only a thrown CCException reaches the caller.
		mCCMessageHandler.processRequest (request);

	}

	/***************************************************
	 * Instance variables
	 */

	private static final String MODULE =
		"capeconnect.security.AuthenticationProxy";

	private final static Logger logger = LogControl.getLogger(MODULE);

	// handler used to access remote authentication service
	private CCMessageHandler mCCMessageHandler = null;

    /**
     * Cached SOAP message decoder.
     */
	private static CCMessageDecoder mCCMessageDecoder;
}
