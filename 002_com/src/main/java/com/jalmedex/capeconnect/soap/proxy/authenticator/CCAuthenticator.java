package com.jalmedex.capeconnect.soap.proxy.authenticator;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.security.authentication.CCAuthenticate;
import com.jalmedex.capeconnect.security.authentication.CCAuthenticateException;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.soapdirect.SDCallerPrincipal;
import com.jalmedex.soapdirect.SDException;
import com.jalmedex.soapdirect.SDLoginManager;
import com.jalmedex.soapdirect.SDSOAPHTTPSTransport;

import java.net.URL;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Properties;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

/**
 * This class is an authenticator for the SOAP client for the CapeConnect<sup>TM</sup> runtime.
 * 
 */
public class CCAuthenticator implements Authenticator
    {
    Logger logger = LogControl.getLogger(CCAuthenticator.class);

	/**
	 * Namespace, element names and prefix of the SOAP header that carries the session ticket.
	 */
	public final static String CAPE_SECURITY_SCHEMA = "http://www.jalmedex.com/XMLSchemas/security2.0/";
	public final static String SESSION_CONTEXT_NODE_NAME = "sessionContext";
	public final static String SESSION_TICKET_NODE_NAME = "ticket";
	private final static String SECURITY_PREFIX = "ccsec";

	private String username;
	private char password[];
	private URL ccAuthServiceUrl;
	/**
	 * The authentication service the proxies of the newer call core log in through; when set, it
	 * is used in place of the login at ccAuthServiceUrl.
	 */
	private CCAuthenticate ccAuthService;
	/**
	 * Null means no session is held. login sets it and logout clears it.
	 */
	private Principal sessionTicket;

	public CCAuthenticator() 
		{
		}
	
	public CCAuthenticator(URL ccAuthServiceUrl) 
		{
		this.setServerUrl(ccAuthServiceUrl);
		}
	
	public CCAuthenticator(CCAuthenticate ccAuthService) 
		{
		this.ccAuthService = ccAuthService;
		}
	
	/**
	 * Convenience constructor which initializes the authenticator ready for use.
	 */
	public CCAuthenticator(URL ccAuthServiceUrl, String username, char[] credentials) 
		{
		this(ccAuthServiceUrl);	
		// This only stores the credentials. Login is deferred until the first beforeEncodeRequest.
		this.init(username, credentials);
		}

    public void setServerUrl(URL ccAuthServiceUrl) 
        {
       this.ccAuthServiceUrl = ccAuthServiceUrl;
        }

    /**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#init(java.lang.String, char[])
	 */
    public void init(String username, char credentials[]) 
		{
		this.username = username;
		// The array is kept as given, not copied, so changes the caller makes to it before login
		// change the password sent.
		password = credentials;
		}

	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#getSoapHeaders()
	 */
    public CCValue[] getSoapHeaders() throws CCValueException 
		{
		return null;
		}
	
	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#getTransportHeaders()
	 */
	public Properties getTransportHeaders() throws CCException
		{
		return null;
		}

	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#beforeEncodeRequest(com.jalmedex.capeconnect.api.call.WSCallRequest)
	 */
	public void beforeEncodeRequest(WSCallRequest callRequest) throws CCException
		{
		// Login happens only when a username is set and no ticket is held, so later requests reuse
		// the ticket. With no username, no login is attempted.
		if (username != null && sessionTicket == null)
			login();

		// Without a ticket the request goes out with no caller principal set.
		if (sessionTicket != null) callRequest.setCallerPrincipal(sessionTicket);
		}

	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#afterEncodeRequest(com.jalmedex.capeconnect.api.message.CCMessage)
	 */
	public void afterEncodeRequest(CCMessage requestMsg) throws CCException
		{
		}

	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#beforeDecodeResponse(com.jalmedex.capeconnect.api.message.CCMessage)
	 */
	public void beforeDecodeResponse(CCMessage responseMsg) throws CCException
		{
		}

	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#afterDecodeResponse(com.jalmedex.capeconnect.api.call.WSCallResponse)
	 */
	public void afterDecodeResponse(WSCallResponse callResponse) throws CCException
		{
		}

	/**
	 * Logs in before the first request of the newer call core, as beforeEncodeRequest above.
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#beforeEncodeRequest(com.jalmedex.capeconnect.wscall.WSCallRequest)
	 */
	public void beforeEncodeRequest(com.jalmedex.capeconnect.wscall.WSCallRequest callRequest) throws CCException
		{
		if (username != null && sessionTicket == null)
			login();
		}

	/**
	 * Adds the session ticket to the SOAP header of the request, as a ccsec:sessionContext
	 * element holding a ticket child. Without a ticket the request goes out unchanged.
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#afterEncodeSoap(javax.xml.rpc.handler.soap.SOAPMessageContext)
	 */
	public void afterEncodeSoap(SOAPMessageContext soapRequest) throws Exception
		{
		if (sessionTicket == null)
			return;

		SOAPEnvelope soapEnvelope = soapRequest.getMessage().getSOAPPart().getEnvelope();
		SOAPHeader soapHeader = soapEnvelope.getHeader();
		if (soapHeader == null)
			soapHeader = soapEnvelope.addHeader();

		Name sessionContextName = soapEnvelope.createName(SESSION_CONTEXT_NODE_NAME, SECURITY_PREFIX, CAPE_SECURITY_SCHEMA);
		SOAPHeaderElement sessionContext = soapHeader.addHeaderElement(sessionContextName);
		sessionContext.addNamespaceDeclaration(SECURITY_PREFIX, CAPE_SECURITY_SCHEMA);
		SOAPElement ticket = sessionContext.addChildElement(SESSION_TICKET_NODE_NAME);
		ticket.addTextNode(sessionTicket.getName());
		}

	public void afterEncodeRequest(com.jalmedex.capeconnect.message.CCMessage requestMsg)
		{
		}

	public void beforeDecodeResponse(com.jalmedex.capeconnect.message.CCMessage responseMsg)
		{
		}

	public void beforeDecodeSoap(SOAPMessageContext soapReply)
		{
		}

	public void afterDecodeResponse(com.jalmedex.capeconnect.wscall.WSCallResponse callResponse)
		{
		}

	/**
	 * Retrieves the session ticket, if one exists
	 * @return Returns the sessionTicket.
	 */
	protected Principal getSessionTicket() 
		{
		return sessionTicket;
		}

	/**
	 * Allows the session ticket to be updated
	 * @param sessionTicket The sessionTicket to set.
	 */
	protected void setSessionTicket(Principal sessionTicket)
		{
		this.sessionTicket = sessionTicket;
		}
	
	/**
	 * Stores the credentials, then logs in with them; a refusal is thrown as the authentication
	 * service reports it.
	 * @throws Exception
	 */
	public void login(String username, char credentials[]) throws Exception
	    {
		init(username, credentials);
		sessionTicket = doLogin();
	    }

	/**
	 * Logs in and stores the resulting session ticket.
	 * @throws CCException
	 */
	public void login() throws CCException
	    {
		try
			{
			// The ticket is replaced only if doLogin returns, so on failure the previous value
			// stays.
			sessionTicket = doLogin();
			}
		catch (Throwable error)
			{
			if (logger.isDebugEnabled())
				logger.error("Error performing login: ", error);
			
			// Any Throwable, including a NullPointerException from an unset URL or password,
			// becomes a CCException with the security auth code.
			throw new CCException(CCErrorCodeManager.ERROR_SECURITY_AUTH, "login failure", error);
			}
	    }

	/**
	 * Logs out and releases the session ticket.
	 * @throws CCException
	 */
	public void logout() throws CCException
	    {
        try
            {
            // doLogout sends the current ticket, so it must run before the finally block clears
            // it.
            doLogout();
            }
        catch (Throwable error)
            {
            if (logger.isDebugEnabled())
                logger.error("Error performing login: ", error);
            
            throw new CCException(CCErrorCodeManager.ERROR_SECURITY_AUTH, "login failure", error);
            }
        finally
            {
            // The ticket is cleared even when logout fails, so the next request logs in again if a
            // username is set.
            sessionTicket = null; //release session ticket
            }
	    }

    /**
     * Performs the login process, returning the session ticket, or being 
     * allowed to throw an exception.
     * @return Returns the session ticket.
     * @throws SDException
     * @throws RemoteException
     */
	protected Principal doLogin() throws RemoteException, SDException, CCAuthenticateException
        {
        if (ccAuthService != null)
            return new SDCallerPrincipal(ccAuthService.login(username, new String(password)));

        // A new transport and login manager are built for each call. Only the ticket carries state
        // between login and logout.
        SDSOAPHTTPSTransport sslTransport = new SDSOAPHTTPSTransport();
        SDLoginManager loginManager = new SDLoginManager(sslTransport);
        return loginManager.loginNewSession(ccAuthServiceUrl.toExternalForm(), username, new String(password));
        }

	/**
	 * Performs the logout process, allowing to be thrown
	 * an exception. 
	 * @throws SDException
	 * @throws RemoteException
	 */
    protected void doLogout() throws RemoteException, SDException, CCAuthenticateException
        {
        if (sessionTicket == null)
            return;

        if (ccAuthService != null)
            {
            ccAuthService.logout(sessionTicket.getName());
            return;
            }

        SDSOAPHTTPSTransport sslTransport = new SDSOAPHTTPSTransport();
        SDLoginManager loginManager = new SDLoginManager(sslTransport);
        loginManager.logoutSession(ccAuthServiceUrl.toExternalForm(), sessionTicket);
        }
    
	}
