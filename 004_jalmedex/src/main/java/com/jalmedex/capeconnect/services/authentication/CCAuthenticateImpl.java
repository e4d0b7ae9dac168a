/*
 * Authenticates web service callers and manages their sessions. init must run first: it builds the
 * JAAS realm from the "jaas.realm" init parameter, with "File" as the default, and fetches the
 * session manager module named by "session.manager.module.name", failing if either the name or the
 * module is missing. login checks credentials against the realm and creates a session bound to the
 * caller's host address, returning its ticket. logout, sessionIsValid and callerInAdminRole all
 * take that ticket back and resolve it through the same session manager.
 */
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
import com.jalmedex.utils.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import javax.security.auth.login.LoginException;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;

/**
 * This class implements the CCAuthenticate service and can be used to provide
 * authentication and session management for web service invocations.
 *
 */
public class CCAuthenticateImpl implements CCAuthenticate, ServiceLifecycle {

    private static final Logger logger =
            LogControl.getLogger(CCAuthenticateImpl.class);
    private static final I18NHelper resources =
            I18NHelper.getInstance(CCAuthenticateImpl.class);

    /**
     * Init parameter naming the registry module that supplies the SessionManager; init throws
     * ServiceException when it is absent.
     */
    private static final String PROP_SESSION_MANAGER_NAME =
            "session.manager.module.name";
    private static final String PROP_JAAS_REALM_NAME = "jaas.realm";
    private static final String DEFAULT_JAAS_REALM = "File";

    /** JAAS realm used to authenticate callers. */
    private JAASRealm jaasRealm;
    /**
     * Set only by init; login, logout and both session checks call it, so they depend on init
     * having completed.
     */
    private SessionManager sessionManager;
    private ModuleRegistry registry;


    public String login(String aUsername, String aPassword)
            throws CCAuthenticateException {

        // Rejects a missing name before any realm call, so it never reaches JAAS; the message
        // joins the generic failure text with the no-username text.
        if (StringUtils.isNullOrEmpty(aUsername, true)) {
            String msg = resources.msg("ccauthenticate.error.auth_failed") +
                    " - " + resources.msg("ccauthenticate.error.nousername");
            if (logger.isDebugEnabled()) {
                logger.debug(msg);
            }
            throw new CCAuthenticateException(msg);
        }

        try {
            // A LoginException on bad credentials becomes CCAuthenticateException with the cause
            // kept, and no session is created.
            jaasRealm.authenticate(aUsername, aPassword);
        } catch (LoginException fle) {
            String msg = resources.msg(
                    "ccauthenticate.error.auth_failed", fle.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug(msg);
            }
            throw new CCAuthenticateException(msg, fle);
        }

        // bind the new session to the caller's host address
        CallContext _callContext = CallContextFactory.getCurrentContext();
        // The caller's host is read from the "_h_" property of the current call context, not
        // passed in by the client.
        String host = (String) _callContext.getProperty("_h_");
        // If the host cannot be resolved, getInetAddress returns null, and that null is what
        // createSession receives.
        InetAddress inetAddress = getInetAddress(host);
        UserSession _session = null;
        try {
            _session = sessionManager.createSession(
                    new CallerIdentity(aUsername), inetAddress);
        } catch (SessionException e) {
            throw new CCAuthenticateException(
                    resources.msg("ccauthenticate.error.auth_failed",
                            e.getMessage()), e);
        }
        // The client must pass this ticket back to logout, sessionIsValid and callerInAdminRole.
        return _session.getSessionTicket();
    }

    public void logout(String aSessionTicket)
            throws CCAuthenticateException {
        // A null or empty ticket fails here before the session manager is touched.
        if (aSessionTicket == null || aSessionTicket.length() == 0) {
            throw new CCAuthenticateException(
                    resources.msg("ccauthenticate.error.invalid_ticket"));
        }
        try {
            // The session is removed before the realm logout, so a failure in removal skips the
            // realm logout; errors from either step are reported with the ticket in the message.
            sessionManager.removeSession(aSessionTicket);
            // The principal comes from the current call context, not from the session just
            // removed.
            jaasRealm.logout(
                    CallContextFactory.getCurrentContext().getCallerPrincipal());
        } catch (Exception e) {
            throw new CCAuthenticateException(
                    resources.msg(
                            "ccauthenticate.error.destroy.session", aSessionTicket), e);
        }
    }

    public boolean sessionIsValid(String sessionTicket,
                                  InetAddress inAddress) throws CCAuthenticateException {
        if (inAddress == null || sessionTicket == null) {
            throw new CCAuthenticateException(resources.msg("ccauthenticate.error.sessionticketrequired"));
        }

        // An unknown ticket gives false rather than an exception.
        UserSession session = sessionManager.getSession(sessionTicket);
        if (session == null) {
            return false;
        }
        // The session manager decides validity for this session and address.
        return sessionManager.isValidSession(session, inAddress, true);
    }

    public boolean callerInAdminRole(String aSessionTicket,
                                     InetAddress aAddress) throws CCAuthenticateException {
        if (aAddress == null || aSessionTicket == null) {
            throw new CCAuthenticateException(resources.msg("ccauthenticate.error.sessionticketrequired"));
        }
        UserSession session = sessionManager.getSession(aSessionTicket);
        // An unknown ticket returns false, but a known session that fails validation throws below,
        // so callers can tell the two cases apart.
        if (session == null) {
            return false;
        }
        if (!sessionManager.isValidSession(session, aAddress, true)) {
            throw new CCAuthenticateException();
        }
        String _caller = session.getPrincipal().getName();
        // Admin membership rests only on the principal name equalling "admin" exactly,
        // case-sensitive; any other name is logged and gets false.
        if (!"admin".equals(_caller)) {
            logger.info(resources.msg(
                    "ccauthenticate.error.notinadminrole", _caller));
            return false;
        }
        return true;
    }

    public void init(Object context) throws ServiceException {
        ServerApplicationContext _serverContext =
                (ServerApplicationContext) context;
        Map _params = _serverContext.getInitParams();

        String _jaasRealm = (String) _params.get(PROP_JAAS_REALM_NAME);
        if (_jaasRealm == null) {
            _jaasRealm = DEFAULT_JAAS_REALM;
        }
        // The realm name falls back to "File" when the parameter is absent.
        jaasRealm = new JAASRealm(_jaasRealm);

        registry = _serverContext.getModuleRegistry();
        String _sessMgr = (String) _params.get(PROP_SESSION_MANAGER_NAME);
        if (_sessMgr == null) {
            throw new ServiceException(resources.msg(
                    "ccauthenticate.error.init.property",
                    PROP_SESSION_MANAGER_NAME));
        }

        // The module is looked up by name and cast; a name the registry does not know gives null
        // and init fails.
        sessionManager = (SessionManager) registry.getModule(_sessMgr);
        if (sessionManager == null) {
            throw new ServiceException(resources.msg(
                    "ccauthenticate.error.init.sessionmanager"));
        }
    }

    public void destroy() {
        // Only the realm reference is cleared; the session manager and registry are kept.
        jaasRealm = null;
    }

    /**
     * Accepts a host name or a literal address; on UnknownHostException the exception is dropped
     * and null is returned.
     */
    private InetAddress getInetAddress(String addr) {
        InetAddress remoteInetAddress = null;
        try {
            remoteInetAddress = InetAddress.getByName(addr);
        }
        catch (UnknownHostException unkhExc) {
            // Ignore

        }
        return remoteInetAddress;
    }

}
