package com.jalmedex.capeconnect.services.authentication;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.security.authentication.CCAuthenticate;
import com.jalmedex.capeconnect.security.authentication.CCAuthenticateException;
import com.jalmedex.capeconnect.security.authentication.JAASRealm;
import com.jalmedex.capeconnect.security.principal.CallerIdentity;
import com.jalmedex.capeconnect.security.session.SessionException;
import com.jalmedex.capeconnect.security.session.SessionManager;
import com.jalmedex.capeconnect.security.session.UserSession;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.PropertyUtils;
import com.jalmedex.utils.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import javax.security.auth.login.LoginException;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;

/**
 * The principal function of the CCAuthenticate class / web service is to 
 * authenticate a user through the use of the login method.  The login
 * method checks whether the UserName/Password combination passed to it is
 * valid based on a given JAAS realm configuration.  If the details are 
 * invalid the login method throws a CCAuthenticateException. If they're valid
 * a new user session is created by the configured session manager and the 
 * session ticket associated with that session is returned<p>
 * 
 * This session ticket can be passed in future SOAP header requests to 
 * demonstrate that the user has been logged in and authenticated.<p>
 * 
 * Followup authentication checks can be done through the sessionIsValid method.<p>
 * 
 */
public class CCAuthenticateImpl implements CCAuthenticate, ServiceLifecycle {

    private static final Logger logger          = LogControl.getLogger(CCAuthenticateImpl.class);
    private static final I18NHelper resources   = I18NHelper.getInstance(CCAuthenticateImpl.class);

    /**
     * System or init property that controls whether successful logins should be logged
     * via logger.info().
     */
    public static final String PROP_LOG_SUCCESS = "cc.auth.log.success";
    private static final String DEFAULT_LOG_SUCCESS = "false";

    public static final String PROP_SESSION_MANAGER_NAME = "session.manager.module.name";

    /**
     * Init parameter naming the JAAS Realm in use.
     */
    public static final String PROP_JAAS_REALM_NAME = "jaas.realm";

    /**
     * Default JAAS realm name in use.
     */
    public static final String DEFAULT_JAAS_REALM = "File";

    /**
     * JAASRealm instance for this authentication object.
     */
    private JAASRealm jaasRealm;

    /**
     * Manages the user sessions.
     */
    private SessionManager sessionManager;

    private ModuleRegistry registry;

    /**
     * Set to <code>true</code> to have this
     * module log all successful login requests. The property used to set this
     * value is <code>cc.auth.log.success</code>, defaulting to <code>false</code>.
     */
    private boolean logSuccess;

    /**
     * Constructor.
     */
    public CCAuthenticateImpl() {
        super();
    }

    public String login(String aUsername, String aPassword) throws CCAuthenticateException {
        CallContext _callContext = CallContextFactory.getCurrentContext();

        // The "_h_" call property carries the client host. If it is absent, the host is logged as
        // "(unknown)" and the session gets a null address.
        String host = (String)_callContext.getProperty("_h_");
        InetAddress inetAddress = null;

        if (host == null) {
            host = "(unknown)";
        } else {
            // The host may need a DNS lookup, and an unresolvable name yields null.
            inetAddress = getInetAddress(host);
        }

        // check to see if valid username passed
        if (StringUtils.isNullOrEmpty(aUsername, true)) {
            String msg = resources.msg("ccauthenticate.error.auth_failed", aUsername, host, 
                    resources.msg("ccauthenticate.error.nousername"));
            if (logger.isDebugEnabled()) {   logger.debug(msg); }
            throw new CCAuthenticateException(msg);
        }

        // check to see if valid password passed
        if (aPassword == null) {
            String msg = resources.msg("ccauthenticate.error.auth_failed", 
                    aUsername, 
                    host, 
                    resources.msg("ccauthenticate.error.no_password"));
            if (logger.isDebugEnabled()) { logger.debug(msg); }
            throw new CCAuthenticateException(msg);
        }

        // attempt to authenticate username against password in JAAS realm
        try {
           jaasRealm.authenticate(aUsername, aPassword);
        } catch (LoginException fle) {
            String msg = resources.msg("ccauthenticate.error.auth_failed", aUsername, host, fle.getMessage());
            // The stack trace is logged only at debug level.
            if (logger.isDebugEnabled()) { logger.warning(msg, fle); } else { logger.warning(msg); }
            throw new CCAuthenticateException(msg, fle);
        }

        // getHostName may do a reverse lookup, so it runs only when debug is enabled.
        if (logger.isDebugEnabled()) { logger.debug("Login attempt for user " + aUsername + " from client " + host + " (" + (inetAddress == null ? null : inetAddress.getHostName()) + ")"); }

        // create a new session for the user

        UserSession _session;

        try {
            // The session is bound to the client address, which may be null.
            _session = sessionManager.createSession(new CallerIdentity(aUsername), inetAddress);
        } catch (SessionException e) {
            throw new CCAuthenticateException(resources.msg("ccauthenticate.error.auth_failed", aUsername, host, e.getMessage()), e);
        }

        // return the created session ticket.
        if (logSuccess) { logger.info(resources.msg("ccauthenticate.login.success", aUsername, host)); }
        return _session.getSessionTicket();
    }

    public void logout(String aSessionTicket) throws CCAuthenticateException {

        // check to see if any valid session ticket was passed.
        if (aSessionTicket == null || aSessionTicket.length() == 0) {
            throw new CCAuthenticateException(resources.msg("ccauthenticate.error.invalid_ticket"));
        }

        // attempt to remove the session associated with this ticket.
        try {

            // get the user session
            String username = null;
            String host = null;

            // The session details must be read before removal, and only when they will be logged.
            if (logSuccess) {
                UserSession session = sessionManager.getSession(aSessionTicket);
                if (session != null) {
                    username = session.getPrincipal().getName();
                    host = session.getInetAddress() == null ? "(unknown)" : session.getInetAddress().getHostName();
                }
            }

            // remove the current session and start a new one on re-login
            sessionManager.removeSession(aSessionTicket);
            // The realm logout uses the current caller's principal, not the user stored in the
            // removed session.
            jaasRealm.logout(CallContextFactory.getCurrentContext().getCallerPrincipal());

            if (logSuccess && username != null) { logger.info(resources.msg("ccauthenticate.logout.success", username, host)); }

        } catch (Exception e) {
            // Any failure, including one from the realm logout, becomes a CCAuthenticateException.
            throw new CCAuthenticateException(resources.msg("ccauthenticate.error.destroy.session", aSessionTicket), e);
        }
    }

    public boolean sessionIsValid(String sessionTicket, InetAddress inAddress) throws CCAuthenticateException {

        // check to see if any valid session ticket was passed.
        if (inAddress == null || sessionTicket == null) {
            // A missing ticket or address is an error, while an unknown ticket just returns false.
            throw new CCAuthenticateException(resources.msg("ccauthenticate.error.sessionticketrequired"));
        }

        UserSession session = sessionManager.getSession(sessionTicket);

        if (session == null) {
            return false;
        }

        // check if the session is ok to continue to use
        return sessionManager.isValidSession(session, inAddress, true);
    }

    public boolean callerInAdminRole(String aSessionTicket, InetAddress aAddress) throws CCAuthenticateException {
        // check to see if any valid session ticket was passed.
        if (aAddress == null || aSessionTicket == null) {
            throw new CCAuthenticateException(resources.msg("ccauthenticate.error.sessionticketrequired"));
        }

        UserSession session = sessionManager.getSession(aSessionTicket);

        if (session == null) {
            return false;
        }

        // check if the session is ok to continue to use
        if (!sessionManager.isValidSession(session, aAddress, true)) {
            // Unlike an unknown ticket, an existing but invalid session is reported by throwing.
            throw new CCAuthenticateException();
        }

        // get the user's name
        String _caller = session.getPrincipal().getName();

        // Admin rights depend only on the exact, case-sensitive user name "admin".
        if (!"admin".equals(_caller)) {
            logger.info(resources.msg("ccauthenticate.error.notinadminrole", _caller));
            return false;
        }

        return true;
    }

    /* (non-Javadoc)
     * @see javax.xml.rpc.server.ServiceLifecycle#init(java.lang.Object)
     */
    public void init(Object context) throws ServiceException {
        ServerApplicationContext _serverContext = (ServerApplicationContext)context;
        Map _params = _serverContext.getInitParams();

        // The realm name comes from init parameters only and defaults to "File".
        String _jaasRealm = (String)_params.get(PROP_JAAS_REALM_NAME);

        if (_jaasRealm == null) {
            _jaasRealm = DEFAULT_JAAS_REALM;
        }

        jaasRealm = new JAASRealm(_jaasRealm);

        registry = _serverContext.getModuleRegistry();

        String _sessMgr = (String)_params.get(PROP_SESSION_MANAGER_NAME);

        if (_sessMgr == null) {
            // The session manager module name has no default, so init fails without it.
            throw new ServiceException(resources.msg("ccauthenticate.error.init.property", PROP_SESSION_MANAGER_NAME));
        }

        sessionManager = (SessionManager)registry.getModule(_sessMgr);

        if (sessionManager == null) {
            // The name must refer to a module that is already registered.
            throw new ServiceException(resources.msg("ccauthenticate.error.init.sessionmanager"));
        }

        // The system property is checked before the init parameter. Any value other than "true"
        // (in any case) gives false.
        logSuccess = Boolean.valueOf(PropertyUtils.getSystemOrLocalProperty(PROP_LOG_SUCCESS, _params, DEFAULT_LOG_SUCCESS)).booleanValue();
    }

    /* (non-Javadoc)
     * @see javax.xml.rpc.server.ServiceLifecycle#destroy()
     */
    public void destroy() {
        jaasRealm = null;
    }

    /**
     * Retrieves an <code>InetAddress</code> based on a string IP address or
     * a DNS hostname.
     * 
     * @param addr - IP address or DNS hostname.
     * @return The <code>InetAddress</code> or <code>null</code>.
     */
    private InetAddress getInetAddress(String addr) {
        // Returns null instead of throwing when the name cannot be resolved.
        InetAddress remoteInetAddress = null;

        try {
            remoteInetAddress  = InetAddress.getByName(addr);
        } catch (UnknownHostException unkhExc) {
            // unresolvable address yields null
        }

        return remoteInetAddress;
    }


}
