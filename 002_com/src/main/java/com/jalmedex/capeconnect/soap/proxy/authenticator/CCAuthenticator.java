package com.jalmedex.capeconnect.soap.proxy.authenticator;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.security.authentication.CCAuthenticate;
import com.jalmedex.capeconnect.security.authentication.CCAuthenticateException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.rmi.RemoteException;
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
    /**
     * The class is looked up once and cached in ccAuthenticatorClass, so later instances reuse it.
     * A missing class surfaces as NoClassDefFoundError.
     */
    Logger logger = LogControl.getLogger(ccAuthenticatorClass != null? ccAuthenticatorClass: (ccAuthenticatorClass = classForName("com.jalmedex.capeconnect.soap.proxy.authenticator.CCAuthenticator")));

	/**
	 * Namespace, element names and prefix of the SOAP header that carries the session ticket.
	 */
	public final static String CAPE_SECURITY_SCHEMA = "http://www.jalmedex.com/XMLSchemas/security2.0/";
	public final static String SESSION_CONTEXT_NODE_NAME = "sessionContext";
	public final static String SESSION_TICKET_NODE_NAME = "ticket";
	private final static String SECURITY_PREFIX = "ccsec";

	private String username;
	private char password[];
	private CCAuthenticate ccAuthService;
	/**
	 * Null means no session is held. login sets it and logout clears it.
	 */
	private String sessionTicket;

	public CCAuthenticator() 
		{
		}
	
	public CCAuthenticator(CCAuthenticate ccAuthService) 
		{
		this.setAuthenticateService(ccAuthService);
		}
	
	/**
	 * Convenience constructor which initializes the authenticator ready for use.
	 */
	public CCAuthenticator(CCAuthenticate ccAuthService, String username, char[] credentials) 
		{
		this(ccAuthService);	
		// This only stores the credentials. Login is deferred until the first beforeEncodeRequest.
		this.init(username, credentials);
		}

    public void setAuthenticateService(CCAuthenticate ccAuthService) 
        {
       this.ccAuthService = ccAuthService;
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
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#getTransportHeaders()
	 */
	public Properties getTransportHeaders()
		{
		return null;
		}

	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#beforeEncodeRequest(com.jalmedex.capeconnect.wscall.WSCallRequest)
	 */
	public void beforeEncodeRequest(WSCallRequest callRequest) throws CCAuthenticateException
		{
		// Login happens only when a username is set and no ticket is held, so later requests reuse
		// the ticket. With no username, no login is attempted.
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
		ticket.addTextNode(sessionTicket);
		}

	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#beforeDecodeSoap(javax.xml.rpc.handler.soap.SOAPMessageContext)
	 */
	public void beforeDecodeSoap(SOAPMessageContext soapReply)
		{
		}

	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#afterEncodeRequest(com.jalmedex.capeconnect.message.CCMessage)
	 */
	public void afterEncodeRequest(CCMessage requestMsg)
		{
		}

	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#beforeDecodeResponse(com.jalmedex.capeconnect.message.CCMessage)
	 */
	public void beforeDecodeResponse(CCMessage responseMsg)
		{
		}

	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#afterDecodeResponse(com.jalmedex.capeconnect.wscall.WSCallResponse)
	 */
	public void afterDecodeResponse(WSCallResponse callResponse)
		{
		}

	/**
	 * Retrieves the session ticket, if one exists
	 * @return Returns the sessionTicket.
	 */
	protected String getSessionTicket() 
		{
		return sessionTicket;
		}

	/**
	 * Allows the session ticket to be updated
	 * @param sessionTicket The sessionTicket to set.
	 */
	protected void setSessionTicket(String sessionTicket)
		{
		this.sessionTicket = sessionTicket;
		}
	
	/**
	 * Stores the credentials, then logs in with them.
	 * @throws CCAuthenticateException
	 */
	public void login(String username, char credentials[]) throws CCAuthenticateException
	    {
		init(username, credentials);
		login();
	    }

	/**
	 * Logs in and stores the resulting session ticket.
	 * @throws CCAuthenticateException
	 */
	public void login() throws CCAuthenticateException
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
			
			// Any Throwable, including a NullPointerException from an unset service or password,
			// becomes a CCAuthenticateException.
			throw new CCAuthenticateException("login failure", error);
			}
	    }

	/**
	 * Logs out and releases the session ticket.
	 * @throws CCAuthenticateException
	 */
	public void logout() throws CCAuthenticateException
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
                logger.error("Error performing logout: ", error);
            
            throw new CCAuthenticateException("logout failure", error);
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
     * @throws CCAuthenticateException
     * @throws RemoteException
     */
	protected String doLogin() throws RemoteException, CCAuthenticateException
        {
        // Only the ticket carries state between login and logout.
        return ccAuthService.login(username, new String(password));
        }

	/**
	 * Performs the logout process, allowing to be thrown
	 * an exception. 
	 * @throws CCAuthenticateException
	 * @throws RemoteException
	 */
    protected void doLogout() throws RemoteException, CCAuthenticateException
        {
        ccAuthService.logout(sessionTicket);
        }
    
	/**
	 * Loads the named class.
	 * @param className the fully qualified class name
	 * @return the loaded class
	 */
    static Class classForName(String className)
        {
        try
            {
            return Class.forName(className);
            }
        catch (ClassNotFoundException e)
            {
            // Converting to an Error lets this run in a field initializer without a checked
            // exception.
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    
	/**
     * Cached class reference used to obtain the logger.
     */
    static Class ccAuthenticatorClass;
	}
