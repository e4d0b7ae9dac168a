package com.jalmedex.capeconnect.security.session;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.module.Module;
import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.security.principal.CallerIdentity;
import com.jalmedex.capeconnect.security.session.impl.InMemorySessionStore;
import com.jalmedex.capeconnect.security.session.impl.UserSessionImpl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.net.NetUtils;

import java.net.InetAddress;
import java.security.Principal;

/**
 * Implementation of the session manager module. Mediates access to the
 * configured session store.
 *
 * <p>The session management has separate store and access phases, allowing
 * applications to plug in different backend stores.</p>
 *
 * <p>The following configuration properties are used -
 *  <table border=1>
 *      <tr><td>session store class</td><td>The fully qualified class name for storing session information. The instance is created using <code>Class.forName(name, true, Thread.currentThread().getContextClassLoader())</code>. The class must have a visible no arg constructor.</td></tr>
 *      <tr><td>session timeout</td><td>The session expiry duration. A session will be considered invalid if there has been no access within this time.</td></tr>
 *      <tr><td>cleanup frequency</td><td>The duration in milliseconds between cleanups of expired sessions. If zero, the default value of 2 minutes is used. Set this value to a negative number to disable cleanup.</td></tr>
 *      <tr><td>cleanup delay</td><td>Delay in milliseconds before a stale session is cleaned up. A session is stale when the expiry date is older than <em>current system time - cleanup delay</em></td></tr>
 *      <tr><td>check client address</td><td>If true, the ip address of the session client is checked when a session is validated.</td></tr>
 *  </table>
 *  </p>
 *
 */
public class SessionManager implements Module {
    /**
     * Resources for I18N access
     */
    private final static I18NHelper resources =
        I18NHelper.getInstance(SessionManager.class);

    /** Module logger */
    private final Logger logger;

    /**
     * Default session cleanup frequency. By default set to 2 minutes.
     */
    private final static long DEFAULT_CLEANUP_FREQUENCY = 120000;

    /** Used to provide a manageable interface to the session store */
    private SessionManagerInfo sessionManagerInfo;

    private HouseKeeper reaperThread;

    /** the name of this module */
    private String name;

    /** The configuration parameters */
    private SessionManagerParams params;

    /** The session store to use */
    private SessionStore sessionStore;

    /** Indicates that the module is stopped, only used within this class. */
    private boolean stopped = true;

    /**
     * Create a new SessionManager.
     *
     * @param theName Logger name for this module.
     */
    public SessionManager(String theName) {
        name = theName;
        logger = LogControl.getLogger(theName);
    }

    /** Name of the session managers made with the limits of the older server */
    private static final String MODULE = "capeconnect.security.SessionManager";

    /** Minimum interval between background scans for expired session tickets */
    private final static long minHousekeepingScanFreq = 10;

    /** Maximum interval between background scans for expired session tickets */
    private final static long maxHousekeepingScanFreq = 30000;

    /**
     * Creates a new SessionManager with the specified timeout period, started at once on a
     * session store of its own in memory that holds at most inMaxSessions sessions.
     */
    public SessionManager(int inMaxSessions, long inSessionTimeOutMs) {
        this(MODULE);
        try {
            start(null, new SessionManagerParams(inSessionTimeOutMs, inMaxSessions,
                calculateHousekeepingScanFreq(inSessionTimeOutMs), 0,
                InMemorySessionStore.class.getName(), true, null));
        } catch (ModuleException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Calculate the interval between scans of the session table
     */
    private static long calculateHousekeepingScanFreq(long sessionTimeoutMillis) {
        // Scanning at half the timeout keeps an expired entry in the table for at most about half
        // a timeout. Example: a 15 ms timeout gives 7, which is raised to 10.
        long scanFreq = sessionTimeoutMillis / 2;

        if (scanFreq < minHousekeepingScanFreq) scanFreq = minHousekeepingScanFreq;
        if (scanFreq > maxHousekeepingScanFreq) scanFreq = maxHousekeepingScanFreq;

        return scanFreq;
    }

    /**
     * Return the name of this module.
     *
     * @return the name of this module
     */
    public String getName() {
        return name;
    }

    /**
     * Start the SessionManager module. This creates and initialises the session
     * store and starts the cleanup thread if cleanup is enabled.
     *
     * @param aRegistry The ModuleRegistry in use
     * @param theModuleParms The configuration object
     * @throws ModuleException on any startup failure
     */
    public void start(ModuleRegistry aRegistry, Object theModuleParms)
            throws ModuleException {
        params = (SessionManagerParams)theModuleParms;

        // Create the session store class and setup
        sessionStore = createSessionStore(params.getSessionStoreClass());

        try {
            sessionStore.init(params);
        } catch (SessionException e) {
            throw new ModuleException(resources
                    .msg("sessionmgr.error.init.sessionstore",
                            sessionStore.getClass().getName(), e.getMessage()),
                    e);
        }

        long cleanupFrequency = params.getCleanupFrequency();

        if (cleanupFrequency == 0) {
            cleanupFrequency = DEFAULT_CLEANUP_FREQUENCY;
        }

        if (cleanupFrequency > 0) {
            reaperThread =
                new HouseKeeper(cleanupFrequency, params.getCleanupDelay(),
                        sessionStore);
            reaperThread.start();
        }

        // Initialise session store monitoring
        sessionManagerInfo = new SessionManagerInfo(sessionStore);

        // Module is now active
        stopped = false;
    }

    /**
     * Stops the SessionManager module. Does nothing if the module is already
     * stopped.
     */
    public void stop() {
        if (stopped) {
            return;
        }

        stopped = true;

        if (logger.isDebugEnabled()) {
            logger.debug("Closing SessionManager " + this);
        }

        if (reaperThread != null) {
            reaperThread.interrupt();
        }

        sessionStore.destroy();
    }

    /**
     * Create a UserSession for the given principal and the inet address of client. The supplied principal
     * MUST NOT BE NULL. If the inet address is not known, a null value may be supplied.
     *
     *
     * @param aPrincipal The principal for this session
     * @param inAddress The inet address of the user agent
     * @return An object representing the user session
     *
     */
    public UserSession createSession(Principal aPrincipal, InetAddress inAddress)
    throws SessionException {
        checkIfStopped();

        if (aPrincipal == null) {
            throw new SessionException(resources.msg("sessionmgr.error.session.create"));
        }

        // Remember when we were created to calculate expiry times
        long now = System.currentTimeMillis();

        // Find out when we expire
        long expiryTime = now + (params.getSessionTimeout());

        // Create the UserSession in the session store
        UserSession session = sessionStore.createSession(aPrincipal, inAddress, expiryTime);

        if (logger.isDebugEnabled()) {
            logger.debug("Created new session at " + now + ": " + session);
        }

        return session;
    }

    /**
     * Return the UserSession for the given session ID, or <code>null</code> if
     * the store reports an error.
     *
     * @param aSessionTicket The session ticket id for the session
     * @return The session for the indicated ticket
     */
    public UserSession getSession(String aSessionTicket) {
        try {
            return sessionStore.getSession(aSessionTicket);
        } catch (SessionException e) {
            logger.warning("Error retrieving session: " + e.getLocalizedMessage(), e);
            return null;
        }
    }

    /**
     * Checks whether the given session is valid.
     *
     * For interactive http clients, the expirery time should be updated.
     *
     * For web service clients, typically don't want the expirery time to be
     * refreshed.
     *
     * The user agent IP address is only validated if checking of the client
     * address is configured.
     *
     * @param session the session object
     * @param inAddress inAddress.
     * @param refreshExpiry refreshExpiry.
     * @return boolean indicating validity of session
     */
    public boolean isValidSession(UserSession session, InetAddress inAddress, boolean refreshExpiry) {
        boolean debugEnabled = logger.isDebugEnabled();

        checkIfStopped();

        if (session == null) {
        	if (debugEnabled)
                logger.debug("isValidSession(): NO - null session");

            return false;
        }

        // Check if the session has expired
        if (session.getExpiryTime() <= System.currentTimeMillis()) {
        	if (debugEnabled) {
            	logger.debug("Session has expired, expiry time: "
                   + session.getExpiryTime() + ", time now: " + System.currentTimeMillis());
        	}

            return false;
        }

        // Compare the client address with the session address if configured
        if (params.getCheckClientAddress()
                && !addressesMatch(session.getInetAddress(), inAddress)) {
        	if (debugEnabled) {
	            logger.debug(
	                "Session mismatch - IP addresses: expected="
	                + session.getInetAddress() + " received=" + inAddress);
        	}

            return false;
        }

        // Update the refresh time
        if (refreshExpiry) {
	        try {
	            this.refreshSessionExpiry(session);
	        } catch (SessionException e) {
	            if (debugEnabled) {
	                logger.debug("Error attempting to refresh session expiration time: " + e.getLocalizedMessage(), e);
	            }

	            // A failed refresh makes the session invalid
	            return false;
	        }
        }

        return true;
    }

    /**
     * Can be used to refresh the session expirery time.
     *
     * @param session session object
     * @return UserSession refreshed session
     * @throws SessionException on any error communicating with the underlying store
     */
    public UserSession refreshSessionExpiry(UserSession session) throws SessionException {
        checkIfStopped();

        return sessionStore.refreshExpiryTime(session, System.currentTimeMillis() + params.getSessionTimeout());
    }

    /**
     * Removes a session from the session store.
     */
    public void removeSession(String sessionTicket)
            throws SessionException {
        checkIfStopped();

        if (sessionTicket == null) {
            throw new SessionException(resources.msg("sessionmgr.error.session.destroy"));
        }

        sessionStore.deleteSession(sessionTicket);
    }

    /**
     * Creates a new session.
     *
     * @param inUserName String containing username for this session.
     * @param inAddress InetAddress of the remote client.
     * @return String a session ticket.
     */
    public synchronized String createNewSession(String inUserName, InetAddress inAddress)
    throws UnableToCreateSessionException {
        // check this is a valid user name and address
        if ((inUserName == null) || (inAddress == null)) {
            logger.error("SessionManager.createNewSession( " + inUserName + " ) : UserName or InetAddress is null." );
            throw new UnableToCreateSessionException("UserName or InetAddress is null.");
        }

        try {
            return createSession(new CallerIdentity(inUserName), inAddress).getSessionTicket();
        } catch (SessionException e) {
            // the store refuses a session past its maximum number of sessions
            logger.error("SessionManager.createNewSession( " + inUserName + " ) : " + e.getMessage());
            throw new UnableToCreateSessionException(e.getMessage());
        }
    }

    /**
     * Checks to see if a session is valid based on it's ticket and the
     * clients IP address, and if so resets its expiry time.
     *
     * @return	<code>true</code> If the session is still valid
     *		    <code>false</code> otherwise
     */
    public boolean sessionIsValid(String inSessionTicket, InetAddress inAddress) {
        // Null input means an invalid session rather than an exception.
        if ((inAddress == null) || (inSessionTicket == null))
            return false;

        return isValidSession(getSession(inSessionTicket), inAddress, true);
    }

    /**
     * Return the security Principal for the supplied session ticket.
     *
     * @param sessionTicket The session ticket to validate.
     * @param inetAddr IP address to use in validation.
     */
    public Principal getSessionPrincipal(String sessionTicket, InetAddress inetAddr)
        throws CCException {
        // Validating also refreshes the session's expiry.
        if (!sessionIsValid(sessionTicket, inetAddr)) {
            throw new CCException(CCErrorCodeManager.ERROR_SECURITY_UNKOWN_MESSAGE_DIGEST,
                                  "session has expired or is invalid.");
        }

        UserSession theSession = getSession(sessionTicket);

        return (theSession == null) ? null : theSession.getPrincipal();
    }

    /**
     * Explicitly terminate a session. The session is taken out of service immediately.
     *
     * @param sessionTicket
     */
    public void destroySession(final String sessionTicket) throws CCException {
        if (sessionTicket == null) {
            throw new CCException(CCErrorCodeManager.ERROR_SECURITY_OPERATION,
                                  "Invalid session ticket for logout request");
        }

        // a second logout with the same ticket finds nothing and throws
        if (getSession(sessionTicket) == null) {
            throw new CCException(CCErrorCodeManager.ERROR_SECURITY_OPERATION,
                                  "User not logged in");
        }

        try {
            removeSession(sessionTicket);
        } catch (SessionException e) {
            throw new CCException(CCErrorCodeManager.ERROR_SECURITY_OPERATION, e.getMessage(), e);
        }
    }

    /**
     * Replace the existing session ticket with a new one; the session keeps its principal,
     * address and expiry time.
     *
     * @param oldSessionTicket
     * @param newSessionTicket
     * @throws CCException
     */
    public void replaceSessionTicket(final String oldSessionTicket, final String newSessionTicket)
        throws CCException {
        if (oldSessionTicket == null) {
            throw new CCException(CCErrorCodeManager.ERROR_SECURITY_OPERATION, "Invalid session ticket");
        }

        UserSession session = getSession(oldSessionTicket);
        if (session == null) {
            throw new CCException(CCErrorCodeManager.ERROR_SECURITY_OPERATION, "Invalid session ticket");
        }
        try {
            // the store keeps a refreshed session under the ticket that session carries
            sessionStore.refreshExpiryTime(new UserSessionImpl(session.getPrincipal(), session.getExpiryTime(),
                session.getInetAddress(), newSessionTicket), session.getExpiryTime());
            sessionStore.deleteSession(oldSessionTicket);
        } catch (SessionException e) {
            throw new CCException(CCErrorCodeManager.ERROR_SECURITY_OPERATION, e.getMessage(), e);
        }
    }

    /**
     * Return the number of sessions that have not expired.
     */
    public int getActiveSessionCount() {
        try {
            return sessionManagerInfo.getSessionCount();
        } catch (SessionException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Return status of housekeeping thread.
     */
    public boolean isHousekeepingScanInProgress() {
        return (reaperThread != null) && reaperThread.scanInProgress;
    }

    /**
     * Cleanup
     */
    public void close() {
        stop();
    }

    /**
     * Checks whether the session address and the client address match.
     */
    private boolean addressesMatch(InetAddress sessionAddr,
            InetAddress clientAddr) {
        // Test for two nulls, that is ok
        if (clientAddr == sessionAddr) {
            return true;
        }

        // For other condition of nulls, we fail
        if ((clientAddr == null) || (sessionAddr == null)) {
            return false;
        }

        // For equality, this is true
        if (sessionAddr.equals(clientAddr)) {
            return true;
        }

        try {
            if (NetUtils.isLocalAddress(sessionAddr)
                && NetUtils.isLocalAddress(clientAddr)) {
                return true; // both addresses are local
            }

            return false;
        } catch (Exception e) {
            logger.warning(resources.msg("sessionmgr.warn.address"), e);

            return false;
        }
    }

    private SessionStore createSessionStore(String sessionStoreClass) throws ModuleException {
        try {
            return (SessionStore)Class.forName(sessionStoreClass, true, Thread.currentThread().getContextClassLoader()).newInstance();
        } catch (Throwable t) {
            throw new ModuleException("failed to create SessionStore instance with class " + sessionStoreClass, t);
        }
    }

    private void checkIfStopped() throws IllegalStateException {
        if (stopped) {
            throw new IllegalStateException(resources.msg("sessionmgr.error.stopped"));
        }
    }

    private static final class HouseKeeper extends Thread {
        private long checkInterval;
        private long cleanupDelay;
        private SessionStore sessionStore;
        /** Is the thread in the middle of a cleanup of the store? */
        private volatile boolean scanInProgress;

        HouseKeeper(long checkInterval, long cleanupDelay, SessionStore sessionStore) {
            super("SessionManager HouseKeeper");
            this.checkInterval = checkInterval;
            this.cleanupDelay = cleanupDelay;
            this.sessionStore = sessionStore;
            this.setDaemon(true);
        }

        public void run() {
            while (!isInterrupted()) {
                try {
                    sleep(checkInterval);
                } catch (InterruptedException iExc) {
                    return;
                }

                scanInProgress = true;
                try {
                    sessionStore.cleanupExpired(System.currentTimeMillis() - cleanupDelay);
                } catch (Throwable t) {
                    // Cleanup failures are ignored
                }
                scanInProgress = false;
            }
        }
    }
}
