package com.jalmedex.capeconnect.security;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageDecoder;
import com.jalmedex.capeconnect.api.message.CCMessageEncoder;
import com.jalmedex.capeconnect.api.message.EncoderDecoderFactory;
import com.jalmedex.capeconnect.api.security.authentication.IAuthenticationManagement;
import com.jalmedex.capeconnect.api.uri.WSCallUri;
import com.jalmedex.capeconnect.cccall.CCCallRequestImpl;
import com.jalmedex.capeconnect.cccall.CCCallResponseImpl;
import com.jalmedex.capeconnect.message.SecurityHeader;
import com.jalmedex.capeconnect.uri.CCCallUriImpl;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.net.InetAddress;
import java.security.Principal;

/**
 *
 *  <b>Description :</b><br>
 *		The standard "Business Application" to handle authentication
 *      requests.
 *		<BR>
 *  <b>Notes :</b><br>
 *      This class is not persistent.
 *		<BR>
 *
 */
public class SecurityApplication
{
    /**
     *
     *  Constructor (public)
     *
     *  @param  authManager The authentication manager
     */
	public SecurityApplication (IAuthenticationManagement authManager)
	{
		// Every authentication decision except this application's own exemption is delegated to
		// this manager.
		mAuthenticationManagement = authManager;
	}

    /**
     *
     *  Process a request to the security application.
     *
     *  @param  request The CCMessage providing the request.
     *  @param  callersAddress The IP address of the calling process.
     *  @return A CCMessage containing the response (or an exception.)
     */
    public CCMessage processSecurityRequest (CCMessage request,
                                             InetAddress callersAddress)
    {
        // Make fields for the request
        WSCallRequest ccRequest = null;
        CCMessageDecoder decoder = null;
        CCMessage response = null;

        // The guard avoids building the request string when debug logging is off.
        if (logger.isDebugEnabled())
            logger.debug( "Processing Security request: " + request);

        // Get the request decoder
        try {
            decoder = getMessageDecoder();
        } catch (CCException ccExc) {
            logger.error( "could not instantiate decoder", ccExc);
        }


        // Decode the request
        try {
            // If decoding fails, no operation is dispatched. The failure is returned as a fault
            // built from the raw request.
            ccRequest = decoder.decodeRequest(request);
        } catch (Exception exc) {
            logger.debug(
            "Exception decoding security app request: " + exc);
            response = generateResponse(request, ccRequest, exc);
            return response;
        }

        // Get the operation from the request (method name). Determine what action
        // to perform on the basis of this. Generate the response.
        String methodName = ((InvocationRequest) ccRequest).getMethodName();


        // Authentication manager management operations
        if (methodName.compareTo(LOGIN_OPERATION) == 0) {
            // Method names must match exactly, and case matters. Login and validate receive the
            // caller's address so the session can be tied to it. Logout identifies the session
            // only by the header ticket.
            response = processLoginRequest(request, ccRequest, callersAddress);
        } else if (methodName.compareTo (LOGOUT_OPERATION) == 0) {
            response = processLogoutRequest (request, ccRequest);
        } else if (VALIDATE_OPERATION.compareTo(methodName) == 0) {
            response = processValidateRequest (request, ccRequest, callersAddress);
        } else {
            // Any other name, including a known name in different case, gets a fault response
            // rather than a thrown exception.
            response = processUnsupportedRequest (
                        request, ccRequest, methodName);
        }


        // Return the Response
        return response;
    }


	/**
	*  See com.jalmedex.capeconnect.api.security.authentication.IAuthenticationManagement
	*  interface for details.
	*/
	public boolean isAuthenticationRequired(String applicationName)
	{
        // This application is exempt, because a client could not otherwise reach login to obtain a
        // ticket. The match is exact on "cc-authenticate". Any other name, including null, goes to
        // the manager.
        if (SECURITY_APPLICATION_NAME.equals(applicationName))
            return false;   // Must be accessible
        else
            return mAuthenticationManagement.isAuthenticationRequired(applicationName);
	}


	/**
	*  See com.jalmedex.capeconnect.api.security.authentication.IAuthenticationManagement
	*  interface for details.
	*/
	public boolean sessionIsValid(String sessionTicket, InetAddress callersAddress)
	{
		// Pure delegation; the validate operation reaches the manager through here.
		return mAuthenticationManagement.sessionIsValid(sessionTicket, callersAddress);
	}


	/***************************************************
	 * Instance variables
	 */

    private IAuthenticationManagement mAuthenticationManagement;


	/***************************************************
	 * Constants
	 */

	private static final String MODULE =
		"capeconnect.security.SecurityApplication";

	protected static final Logger logger = LogControl.getLogger (MODULE);


    /**
     * Cached SOAP message decoder.
     */
	private static CCMessageDecoder mCCMessageDecoder;

    /**
     * Cached SOAP message encoder.
     */
	private static CCMessageEncoder mCCMessageEncoder;

    /**
     * Index of the username parameter in a login request.
     */
	private final static int LOGIN_USERNAME_PARAMETER_INDEX = 0;

    /**
     * Index of the passphrase parameter in a login request.
     */
	private final static int LOGIN_PASSWORD_PARAMETER_INDEX = 1;

    /**
     *  The connect interface scope
     *
     */
    public static final String CAPECONNECT_SCOPE = "capeconnect:";

    /**
     *  The name of the security application
     *
     */
    public static final String SECURITY_APPLICATION_NAME = "cc-authenticate";

    /**
     *  The URI of the Security application
     *
     */
    public static final String SECURITY_APPLICATION_URI = CAPECONNECT_SCOPE + SECURITY_APPLICATION_NAME;

    /**
     *  The name of the security interface
     *
     */
	public static final String AUTHENTICATION_INTERFACE = "AuthenticationManagement";

    /**
     *  The URI of the security interface
     *
     */
    public static final String AUTHENTICATION_INTERFACE_URI = SECURITY_APPLICATION_URI + ":" + AUTHENTICATION_INTERFACE;


    /**
     *  Name of security operation: Login
     *
     */
	public static final String LOGIN_OPERATION = "login";

    /**
     *  URI of security operation: Login
     *
     */
    public static final String LOGIN_OPERATION_URI = AUTHENTICATION_INTERFACE_URI + "#" + LOGIN_OPERATION;

    /**
     *  Name of Security operation: Logout
     *
     */
    public static final String LOGOUT_OPERATION = "logout";

    /**
     *  URI of Security operation: Logout
     *
     */
    public static final String LOGOUT_OPERATION_URI = AUTHENTICATION_INTERFACE_URI + "#" + LOGOUT_OPERATION;

    /**
     *  Name of Security operation: Validate
     *
     */
	public static final String VALIDATE_OPERATION = "sessionIsValid";

    /**
     *  URI of Security operation: Validate
     *
     */
    public static final String VALIDATE_OPERATION_URI = AUTHENTICATION_INTERFACE_URI + "#" + VALIDATE_OPERATION;


    /**
     *  Default error details to be used when the request contains 
     *  invalid data.
     *
     */
	private static final WSCallUri DEFAULT_ERROR_URI;
    /**
     * Built from a fixed literal in the same scope:app:interface#method shape as the operation
     * URIs. For example, LOGIN_OPERATION_URI is
     * "capeconnect:cc-authenticate:AuthenticationManagement#login".
     */
    static
    {
        try
        {
            DEFAULT_ERROR_URI = new CCCallUriImpl("capeconnect:noapp:nointf#nomethod");
        } catch (Exception e)
        {
            // A parse failure leaves the class unusable, so it is raised as an Error during class
            // initialisation.
            throw (new InternalError(
                    "failed to get DEFAULT_ERROR_URI: " +
                     e.getMessage()));
        }
    }

    /**
     *  Default error details to be used when the request contains 
     *  invalid data.
     *
     */
	private static final String DEFAULT_ERROR_ENCODING =
		"http://schemas.xmlsoap.org/soap/encoding/";


	/**************************************************
	 * Private methods
	 */


    /**
     *
     *  Private method to process user login (or "authentication") requests.
     *
     *  @param  request The CCMessage providing the request.
     *  @param  callersAddress The IP address of the calling process.
	 *  @return A CCMessage containing the response (or an exception.)
     */
    private CCMessage processLoginRequest (CCMessage request,
                                           WSCallRequest ccRequest,
                                           InetAddress callersAddress)
    {
        // Make a response for processing the operation to
        CCMessage response = null;
		if (logger.isDebugEnabled())
			logger.debug("Processing login request");

		String sessionTicket = null;

		//
		// if bad number of parameters - throw exception
		if (((InvocationRequest) ccRequest).getParameterCount() != 2) {
            // Exactly two parameters are accepted: index 0 is the username and index 1 is the
            // passphrase. Extra parameters are rejected just like missing ones.
            response = generateResponse (request, ccRequest,
                new CCException (CCErrorCodeManager.ERROR_SECURITY_OPERATION,
                "Badly formed login request -" +
                " missing username/passphrase parameter(s)"));
            return response;
		}

        // The manager throws for malformed input (ERROR_SECURITY_OPERATION) and returns null for
        // rejected credentials. The null case is turned into ERROR_SECURITY_AUTH_FAILED below.
        try {
            // Use the managers to authenticate the user
            sessionTicket =
                mAuthenticationManagement.login (
                    ((InvocationRequest) ccRequest).getStringParameter(LOGIN_USERNAME_PARAMETER_INDEX),
                    ((InvocationRequest) ccRequest).getStringParameter(LOGIN_PASSWORD_PARAMETER_INDEX),
                    callersAddress,
                    request );
        } catch (CCException ccExc) {
            response = generateResponse (request, ccRequest, ccExc);
            return response;
        }

		if (logger.isDebugEnabled())
			logger.debug("Session ticket returned: " + sessionTicket);


		// Create the return message based on whether authentication was
        // successful
		if (sessionTicket != null) {

            // Authentication was successful, so return the session ticket
            try {
                // The ticket must be wrapped as a CCValue so that generateResponse builds a normal
                // return rather than a fault.
                CCValue returnValue =
                    CCValueFactory.getCCValue (sessionTicket);

                response = generateResponse (request, ccRequest,
                    returnValue);
            } catch (CCValueException e) {
                // A conversion failure is unchecked and escapes processSecurityRequest instead of
                // becoming a fault response.
                throw (new IllegalArgumentException (e.getMessage()));
            }

        } else {

            // Authentication was unsuccessful, so throw an exception
            response = generateResponse (request, ccRequest,
                new CCException (CCErrorCodeManager.ERROR_SECURITY_AUTH_FAILED,
                "Login incorrect - authentication failed"));
        }

        return response;
    }


    /**
     *
     *  Private method to process user logout requests.
     *
     *  @param  request The CCMessage providing the request.
     *  @return A CCMessage containing the response (or an exception.)
     */
    private CCMessage processLogoutRequest (CCMessage request,
                                            WSCallRequest ccRequest)
    {
        // Get the session ticket from the message Header
        String ticket = SecurityHeader
                        .getSessionTicketFromMessage(request);

		if (logger.isDebugEnabled())
			logger.debug("Processing logout request (ticket: " + ticket + ")");

        // Send the session ticket and a message object to the 
        // authorization manager. The logout() method will get the
        // session ticket from the message if the session management
        // is pushed down to the end points.
        try {
		    // The ticket comes from the message header, not from a parameter. Manager errors
		    // become a fault, and the session stays as the manager left it.
		    mAuthenticationManagement.logout(ticket , request);
        } catch (CCException ccExc) {
            return generateResponse (request, ccRequest, ccExc);
        }

        CCValue returnValue;
        try {
            // On success the ticket that was logged out is echoed back as the return value.
            returnValue = CCValueFactory.getCCValue (ticket);
        } catch (CCValueException e) {
            throw (new IllegalArgumentException (e.getMessage()));
        }

        CCMessage response = generateResponse (request,
                ccRequest, returnValue);
        return response;
    }


    /**
     *
     *  Private method to process user session validation requests.
     *
     *  @param  msgRequest The CCMessage providing the request.
     *  @return A CCMessage containing the response (or an exception.)
     */
	private CCMessage processValidateRequest (
        CCMessage msgRequest, WSCallRequest callRequest, InetAddress callerAddress)
    {
        // Get the session ticket from the message Header
        String ticket = SecurityHeader
                        .getSessionTicketFromMessage(msgRequest);

		if (logger.isDebugEnabled())
			logger.debug("Processing sessionIsValid request (ticket: " +
						  ticket + ")");

		// A missing or unknown ticket yields a false result, never a fault.
		boolean isValid = sessionIsValid(ticket, callerAddress);

        CCValue returnValue;
        try {
            returnValue = CCValueFactory.getCCValue (
                new Boolean (isValid));
        } catch (CCValueException e) {
            throw (new IllegalArgumentException (e.getMessage()));
        }

        CCMessage response = generateResponse (msgRequest,
                callRequest, returnValue);
        return response;
    }


    /**
     *
     *  Private method to process an invalid operation request.
     *
     *  @param  request The CCMessage providing the request.
	 *  @param  ccRequest The request object
	 *  @param  method The method being invoked
	 *  @return A CCMessage containing the response (or an exception.)
     */
	private CCMessage processUnsupportedRequest (
            CCMessage request, WSCallRequest ccRequest, String method)
    {
        // Make a response for processing the operation to
		CCMessage response = null;
        // Logged at error level because only login, logout and sessionIsValid are served.
        logger.error("Received security request for an unsupported operation: " +
                            method);
        response = generateResponse (request, ccRequest,
            new CCException (
            CCErrorCodeManager.ERROR_SECURITY_OPERATION,
            "Unsupported operation: " + method));

        return response;
	}


    /**
     *
     *  Private method to return the message decoder.
     *
     *  @return A CCMessageDecoder.
     */
	private final static CCMessageDecoder getMessageDecoder ()
        throws CCException
	{
		// Created on first use and then shared by all instances; only the "soap" format is used.
		if (mCCMessageDecoder == null)
			mCCMessageDecoder = EncoderDecoderFactory.getDecoderForFormat("soap");
		return mCCMessageDecoder;
	}

    /**
     *
     *  Private method to return the message encoder.
     *
     *  @return A CCMessageEncoder.
     */
	private final static CCMessageEncoder getMessageEncoder ()
        throws CCException
	{
		// Same lazy, shared caching as the decoder.
		if (mCCMessageEncoder == null)
			mCCMessageEncoder = EncoderDecoderFactory.getEncoderForFormat("soap");
		return mCCMessageEncoder;
	}


    /**
     *
     *  Public method to return a response to the security application
     *  request.
     *
     *  @param  request The CCMessage providing the request.
     *  @return A CCMessage containing the response (or an exception.)
     */
	public final CCMessage generateResponse (CCMessage request,
                                             WSCallRequest ccRequest,
                                             Object obj)
    {
        // obj must be a CCValue (normal return) or an Exception (fault). Any other type fails the
        // cast below with a ClassCastException.
        WSCallResponse ccResponse = null;

        // If the response is an exception, use another constructor
        if (obj instanceof CCValue)
        {
            // Successful, so make the return value
            ccResponse = (CCCallResponseImpl) ((InvocationRequest) ccRequest).createResponse();
            ccResponse.setReturnValue (obj);
        }
        else
        {
            // Unsuccessful, so make exception
            ccResponse = new CCCallResponseImpl (ccRequest,
			(Exception)obj);
        }

        // Make the response message
        CCMessage response = null;
        try {
            // If encoding fails, the error is logged and null is returned, so every caller may
            // receive a null message.
            response = getMessageEncoder().encodeResponse(ccResponse,
                        request);
        } catch (CCException ccExc) {
            logger.error( "could not encode response message ", ccExc);
        }

        return response;
    }


	/**
	 * Builds a fault response for the given request carrying the given
	 * exception. If the request cannot be decoded, a default request
	 * is used instead.
	 */
	public final CCMessage generateExceptionResponse(CCMessage request,
			CCException aCCException)
	{
        // Make fields for the request
        WSCallRequest ccRequest = null;
        CCMessageDecoder decoder = null;
        CCMessage response = null;

        // Get the request decoder
        try
        {
            // Without a decoder no fault can be built, so null is returned. The original exception
            // text is kept in the log.
            decoder = getMessageDecoder();
        } catch (CCException exc)
        {
            logger.error (
				"could not generate Fault response - unable to instantiate decoder - error=[" +
				aCCException.getMessage() +
				"]",
				exc);
			return null;
        }


        // Decode the request
        try
        {
            // An undecodable request is replaced by a placeholder request on DEFAULT_ERROR_URI
            // with zero parameters, so the fault can still be encoded.
            ccRequest = decoder.decodeRequest(request);
        } catch (Exception exc)
        {
            // consume the error
     	     ccRequest = new CCCallRequestImpl(DEFAULT_ERROR_URI,
                                              DEFAULT_ERROR_ENCODING,
                                              0);
		}

        response = generateResponse (request, ccRequest, aCCException);

		return response;

	}


	/*
	 * (non-Javadoc)
	 *
	 * @see com.jalmedex.capeconnect.api.security.authentication.IAuthenticationManagement#getSessionPrincipal(java.lang.String, java.net.InetAddress)
	 */
	public Principal getSessionPrincipal(String aSessionTicket,
										 InetAddress aCallersAddress) throws CCException
	{
		// Pure delegation to the manager.
		return mAuthenticationManagement.getSessionPrincipal(aSessionTicket, aCallersAddress);

	}
}
