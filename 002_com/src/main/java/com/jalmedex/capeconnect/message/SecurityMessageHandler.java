package com.jalmedex.capeconnect.message;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.api.message.CCMessageHandler;
import com.jalmedex.capeconnect.api.security.authentication.IAuthenticationManagement;
import com.jalmedex.capeconnect.api.uri.WSURI;
import com.jalmedex.capeconnect.security.SecurityApplication;
import com.jalmedex.capeconnect.security.authentication.AuthenticationManager;
import com.jalmedex.capeconnect.security.authentication.AuthenticationProxy;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.orbware.config.BaseConfigHandler;
import com.orbware.config.Config;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Principal;
import java.util.Properties;

/**
 *  this will act as a CCMessageHandler, interposed between the transports.
 */
public class SecurityMessageHandler implements CCMessageHandler {
    
    private static final String MODULE = "capeconnect.security.SecurityMessageHandler";

    private static final int ONE_SECOND_IN_MILLISECONDS = 1000;

    private static final int ONE_MINUTE_IN_MILLISECONDS = 60*ONE_SECOND_IN_MILLISECONDS;

    private static final String CONFIG_SECURITY_SCOPE = "capeconnect/security/";

    // config settings for user settings (username/passwords)
    private static final String CONFIG_USER_SECURITY_FILE = CONFIG_SECURITY_SCOPE + "authentication/user_passwords";
    private static final String DEFAULT_USER_SECURITY_FILE = "conf/users.xml";

    // config settings for number of sessions and timeout
    private static final String CONFIG_MAX_USER_SESSIONS = CONFIG_SECURITY_SCOPE + "sessions/maximum";
    private static final int DEFAULT_MAX_USER_SESSIONS = 20000;

    private static final String CONFIG_SESSION_TIMEOUT = CONFIG_SECURITY_SCOPE + "sessions/timeout";
    private static final int DEFAULT_SESSION_TIMEOUT = 10 * ONE_MINUTE_IN_MILLISECONDS;

    // config settings for authentication provider
    private static final String CONFIG_USER_AUTHENTICATION_PROVIDER = CONFIG_SECURITY_SCOPE + "authentication/provider";
    private static final String DEFAULT_USER_AUTHENTICATION_PROVIDER = "com.jalmedex.security.ccauthenticate.CCAuthenticate";
    private static final String CONFIG_AUTHENTICATION_PROVIDER_LOCATION = CONFIG_SECURITY_SCOPE + "authentication/location";
    private static final String DEFAULT_AUTHENTICATION_PROVIDER_LOCATION = null;

    // config setting for file policy file check
    private static final int DEFAULT_POLICY_FILE_CHECK_INTERVAL = 60000;

    private static final String CONFIG_REMOTE_AUTHENTICATION = CONFIG_SECURITY_SCOPE + "authentication/remote";
    private static final boolean DEFAULT_REMOTE_AUTHENTICATION = false;
    
    private static final String REMOTE_ADDRESS = "REMOTE_ADDRESS";

    protected static final Logger logger = LogControl.getLogger(MODULE);
    
    private SecurityApplication mSecurityApplication;
    private CCMessageHandler mCCMessageHandler;
    
    // for experimenting with the fault details element
    private static final boolean generateOwnFaultResponses = true;

    private static final boolean useAppNameFromMessage = false;
    
    static final String FEATURE_REQUIRES_APPNAME_IN_URI = "feature/" + MODULE + ".requiresAppNameInUri";
    
    private static final DebugFlag requiresAppNameInUri = DebugControl.getDebugFlag(FEATURE_REQUIRES_APPNAME_IN_URI);

    /**
     *  Alternative constructor, allowing for creation of authentication/security functionality
     *  (although CC-managed instances will use the below constructor, loading data from
     *  config files)
     * @param handler
     * @param authManager
     */
    public SecurityMessageHandler(CCMessageHandler handler, IAuthenticationManagement authManager) {
        mCCMessageHandler = handler;
        mSecurityApplication = new SecurityApplication(authManager);
    }
    
    public SecurityMessageHandler(CCMessageHandler handler, Config config) throws CCException {
        mCCMessageHandler = handler;
        
        boolean verboseFlag = logger.isDebugEnabled();
        
        String userSecurityFile = ((BaseConfigHandler) config).getString(CONFIG_USER_SECURITY_FILE, DEFAULT_USER_SECURITY_FILE);
        
        int maxUserSessions = ((BaseConfigHandler) config).getInteger(CONFIG_MAX_USER_SESSIONS, DEFAULT_MAX_USER_SESSIONS);
        
        int sessionTimeout = ((BaseConfigHandler) config).getInteger(CONFIG_SESSION_TIMEOUT, DEFAULT_SESSION_TIMEOUT);

        String userAuthenticationProvider = ((BaseConfigHandler) config).getString(CONFIG_USER_AUTHENTICATION_PROVIDER,
                                                                                   DEFAULT_USER_AUTHENTICATION_PROVIDER);
        
        String authenticationProviderLocation = ((BaseConfigHandler) config).getString(CONFIG_AUTHENTICATION_PROVIDER_LOCATION,
                                                                                       DEFAULT_AUTHENTICATION_PROVIDER_LOCATION);
        
        int policyCheckInterval = DEFAULT_POLICY_FILE_CHECK_INTERVAL;

        boolean useRemoteAuthentication = ((BaseConfigHandler) config).getBoolean(CONFIG_REMOTE_AUTHENTICATION,
                                                                                  DEFAULT_REMOTE_AUTHENTICATION);

        if (verboseFlag) {
            logger.debug(": constructing AuthenticationManagement object:");
            logger.debug("User File: " +  userSecurityFile + ", maxUserSessions: " +
                         maxUserSessions + ", sessionTimeout: " + sessionTimeout +
                         ", class: " + userAuthenticationProvider);
            logger.debug("provider location: " + authenticationProviderLocation + ", policyCheckInterval: " +
                        DEFAULT_POLICY_FILE_CHECK_INTERVAL);
            logger.debug("userRemoteAuthentication: " + useRemoteAuthentication);
        }

        // Authentication provider expects a property bag, so construct
        // one
        Properties userProperties = new Properties();
        userProperties.setProperty("com.jalmedex.security.authentication.data.path", userSecurityFile);
        
        // create the authentication management object
        IAuthenticationManagement authManager = null;
        
        try {
            if (useRemoteAuthentication) {
                // create a proxy for the IAuthenticationManagement ...
                authManager = new AuthenticationProxy(maxUserSessions, sessionTimeout,
                                                      userAuthenticationProvider,
                                                      authenticationProviderLocation,
                                                      userProperties,
                                                      null,
                                                      DEFAULT_POLICY_FILE_CHECK_INTERVAL,
                                                      handler);
            }
            else {
                authManager = 
                    new AuthenticationManager(maxUserSessions,
                                              sessionTimeout,
                                              userAuthenticationProvider,
                                              authenticationProviderLocation,
                                              userProperties,
                                              null,
                                              DEFAULT_POLICY_FILE_CHECK_INTERVAL);  /* one minute polling */
            }
        } catch (ClassNotFoundException cnfExc) {
            logger.error("could not find class for user authentication provider: " + userAuthenticationProvider);
            
            // no point starting up if the user authentication provider is unavailable!
            throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
                                  "could not find class for user authentication provider: " + 
                                  userAuthenticationProvider, cnfExc);
        }
        
        mSecurityApplication = new SecurityApplication(authManager);
    }
    
    /**
     * @see com.jalmedex.capeconnect.api.message.CCMessageHandler#getHandlerType()
     */
    public String getHandlerType() {
        return "*";
    }

    /**
     * @see com.jalmedex.capeconnect.api.message.CCMessageHandler#processRequest(com.jalmedex.capeconnect.api.message.CCMessage)
     */
    public CCMessage processRequest(CCMessage request) throws CCException {
        WSURI uri = null;
        
        uri = request.getTargetURI();
        
        if (logger.isDebugEnabled())
            logger.debug("processRequest() - processing request with target URI: " + uri);
        
        try {
            CCMessage response = null;
            
            String applicationName = decodeApplicationFromRequest(request);

            if (logger.isDebugEnabled())
                logger.debug("processRequest() - processing request for app=["
                             + applicationName + "] address=["
                             + getInetAddress(request) + "]");

            if (applicationName.equals("cc-authenticate")) {
                // this is fun - conflict between a request carrying session ids, and the request(s) for
                // maintaining/generating them.  A request to 'create a session' (ie, log in) does not
                // have a session ticket, so it is valid.  Any other operations on a session *must*
                // have a session ticket.
                response = mSecurityApplication.processSecurityRequest(request, getInetAddress(request));
            } else if (mSecurityApplication.isAuthenticationRequired(applicationName)) {
                // retrieve session, check correct, throw error into the payload if there is a problem
                response = processRequestRequiringAuthentication(request, getInetAddress(request));
            } else {
                
                // should be a valid application.  Doesn't require authentication/authorization, so do not
                // throw any errors (cannot see any need for using encryption if this level of service is
                // good enough)
                response = processRequestWithoutAuthentication(request);
            }
            
            return response;
        } catch (Throwable error) {
            CCException ccException;
            
            if (error instanceof CCException) {
                // rethrow
                ccException = (CCException)error;
            }
            else {
                // map to CCException
                ccException = new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                                              "Unable to map URI " + uri + 
                                              " to application - " + error.getMessage());
            }
            
            return mSecurityApplication.generateExceptionResponse(request, ccException);
        }
    }

    private String decodeApplicationFromRequest(CCMessage request) throws CCException {
        String applicationName = null;
        
        if ( requiresAppNameInUri.isExplicit() ) {
        	if ( requiresAppNameInUri.isActive() ) {
        		// the app name must be present in the uri ...
        		String targetAppName = request.getTargetAppName();
        		
        		if ( targetAppName == null || "".equals(targetAppName) ) {
        			throw new CCException(CCErrorCodeManager.ERROR_SECURITY_AUTH, "Authentication error - missing application name for URI: " + request.getTargetURI());
        		}
        		
        	}
        }
        
        if ( applicationName == null ) {
        	applicationName = MessageUtils.getApplicationNameForMessage(request);
        }
        
        if ((applicationName == null) || (applicationName.trim().length() == 0)) {
            CCException ccException = new CCException(CCErrorCodeManager.ERROR_SECURITY_AUTH, 
            											"Authentication error - unable to obtain application name for URI: " + request.getTargetURI());
            throw ccException;
        }
        
        return applicationName;
    }

    /**
     * @see com.jalmedex.capeconnect.api.message.CCMessageHandler#handleError(com.jalmedex.capeconnect.api.message.CCMessage, com.jalmedex.capeconnect.api.message.CCMessage, java.lang.Throwable)
     */
    public CCMessage handleError(CCMessage request,
                                 CCMessage response,
                                 Throwable exception)
        throws CCException {
        
        return mCCMessageHandler.handleError(request,
                                             response,
                                             exception);
    }

    /**
     *  Chain back to the previous handler to process the request - our work here is done as this request
     *  does not require it
     * @param request
     * @return response message
     */
    private CCMessage processRequestWithoutAuthentication(CCMessage request) throws CCException {
        try {
            return mCCMessageHandler.processRequest(request);
        } catch (CCException ccExc) {
            // return a tailored SOAP error back to the client
            return mSecurityApplication.generateExceptionResponse(request, ccExc);
        }
    }
    
    private CCMessage processRequestRequiringAuthentication(CCMessage request, InetAddress callersAddress)
        throws CCException
    {
        CCMessage response = null;

        // retrieve the session ticket
        String sessionTicket = SecurityHeader.getSessionTicketFromMessage(request);

        if (logger.isDebugEnabled())
            logger.debug("Processing request requiring authentication (ticket: " + sessionTicket + ")");

        // if we don't have a session, or it's incorrect, we need to throw an error back to the caller
        if ((sessionTicket != null) && 
            mSecurityApplication.sessionIsValid(sessionTicket, callersAddress)) {
            // happy days - this is a genuine request, pass it on
            Principal caller = mSecurityApplication.getSessionPrincipal(sessionTicket, callersAddress);
            request.setCallerPrincipal(caller);
            
            response = processRequestWithoutAuthentication(request);
        } else {
            CCException ccException = new CCException(CCErrorCodeManager.ERROR_SECURITY_ACCESS_DENIED,
                                                      "Authentication error - access denied");

            // generate the fault response in the SOAP payload, based on the request
            response = mSecurityApplication.generateExceptionResponse(request, ccException);
        }
        
        return response;
    }

    /**
     *  Can get remote address from request object, retrieve from message context
     * @param request
     * @return the remote address of the caller - or null if this is not available
     */
    private InetAddress getInetAddress(CCMessage request) {
        CCMessageContext context = request.getContext();
        String addr = (String)context.get(REMOTE_ADDRESS);

        InetAddress remoteInetAddress = null;

        try {
            remoteInetAddress = InetAddress.getByName(addr);
        } catch (UnknownHostException unkhExc) {
            // address not resolvable - caller address stays null
        }
        
        return remoteInetAddress;
    }
}
