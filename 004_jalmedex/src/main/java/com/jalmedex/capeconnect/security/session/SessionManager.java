package com.jalmedex.capeconnect.security.session;

import com.jalmedex.capeconnect.module.Module;
import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.net.NetUtils;

import java.net.InetAddress;
import java.security.Principal;

/**
 * Centralised controller for managing user <code>UserSession</code>s.
 *
 */
public class SessionManager
  implements Module
{
  /**
   * I18N stuff.
   */
  private static final I18NHelper resources = I18NHelper.getInstance(SessionManager.class);
  /**
   * Logger named after this session manager.
   */
  private final Logger logger;
  /**
   * Default cleanup frequency (ms).
   */
  private static final long DEFAULT_CLEANUP_FREQUENCY = 120000; //millisecs
  /**
   * HouseKeeper thread.
   */
  private HouseKeeper reaperThread;
  /**
   * Session Manager properties
   */
  private String name;
  private SessionManagerParams params;
  private SessionStore sessionStore;
  /**
   * Starts true, so every checked call fails through checkIfStopped() until start() completes, and
   * again after stop().
   */
  private boolean stopped = true;


  /**
   * Constructor
   *
   */
  public SessionManager(String theName)
  {
    this.name = theName;
    this.logger = LogControl.getLogger(theName);
  }


  public String getName()
  {
    return this.name;
  }


  /**
   * Creates a new session store instance, and initialises it.  If configured,
   * will start the HouseKeeper background listener thread to periodically check
   * and cleanup expired sessions.
   */
  public void start(ModuleRegistry aRegistry, Object theModuleParms)
    throws ModuleException
  {
    // The module parameters must be a SessionManagerParams. Any other type fails here with
    // ClassCastException before a store is built.
    this.params = (SessionManagerParams) theModuleParms;
    this.sessionStore = createSessionStore(params.getSessionStoreClass());
    try {
      sessionStore.init(params);
    }
    catch (SessionException e) {
      throw new ModuleException(resources.msg("sessionmgr.error.init.sessionstore",
                                              sessionStore.getClass().getName(),
                                              e.getMessage()),
                                e);
    }

    // If cleanup frequency is set to zero then use a default value.
    long cleanupFrequency = params.getCleanupFrequency();
    if (cleanupFrequency == 0) {
      cleanupFrequency = DEFAULT_CLEANUP_FREQUENCY;
    }
    // -ve frequency value means don't start the session reaper.
    if (cleanupFrequency > 0) {
      // start the 'reaper' thread
      this.reaperThread = new HouseKeeper(cleanupFrequency,
                                          params.getCleanupDelay(),
                                          sessionStore);
      reaperThread.start();
    }

    // Cleared only after the store initialised. If init fails the manager stays stopped, and a
    // later stop() returns early without destroying the store.
    this.stopped = false;
  }


  public void stop()
  {
    // Repeat calls do nothing, because the flag is set before any teardown runs.
    if (this.stopped) {
      return;
    }
    this.stopped = true;
    if (logger.isDebugEnabled()) {
      logger.debug("Closing SessionManager " + this);
    }

    if (reaperThread != null) {
      // This ends the housekeeper while it sleeps, or at its next loop check. The thread is not
      // waited for before the store is destroyed.
      this.reaperThread.interrupt();
    }

    sessionStore.destroy();
  }


  /**
   * Creates a new <code>UserSession</code> for the supplied `user'.
   *
   * @param aPrincipal the `user' for which the session is being created.
   * @param inAddress the IP address of the host for which the session will be
   *    valid.
   * @return the new session
   * @throws SessionException if the supplied `user' is <code>null</code>
   */
  public UserSession createSession(Principal aPrincipal,
                                   InetAddress inAddress)
      throws SessionException
  {
    checkIfStopped();

    if (aPrincipal == null) {
      throw new SessionException(resources.msg("sessionmgr.error.session.create"));
    }

    final long now = System.currentTimeMillis();
    // With the default 300000 ms timeout, a session created at now=1000 expires at 301000.
    long expiryTime = now + params.getSessionTimeout();
    UserSession session = sessionStore.createSession(aPrincipal, inAddress, expiryTime);

    if (logger.isDebugEnabled()) {
      logger.debug("Created new session at " + now +": " + session);
    }

    return session;
  }


  /**
   * Retrieves a <code>UserSession</code> by its ID.
   *
   * @param aSessionTicket the session ID by which to search.
   * @return the <code>UserSession</code> matching the supplied ID, or
   *    <code>null</code> if no such <code>UserSession</code> exists.
   */
  public UserSession getSession(String aSessionTicket)
  {
    // Store failures are logged, and null means either an unknown ticket or a failed lookup. The
    // stopped flag is not checked here.
    UserSession session = null;

    try {
      session = sessionStore.getSession(aSessionTicket);
    }
    catch (SessionException e) {
      logger.warning("Error retrieving session: " + e.getLocalizedMessage(), e);
    }

    return session;
  }


  /**
   * Checks the validity of the supplied session.  <p>
   *
   * A session is considered valid if
   *
   * <ul>
   *   <li>the session is <code>UserSession</code> instance is not <code>null</code>
   *   <li>the session has not expired
   *   <li>the client IP address equals the address associated with the session,
   *       <em>iff</em> checking of the client address is enabled.
   * </ul>
   *
   * @param session the session to check
   * @param inAddress the IP address of the client host
   * @param refreshExpiry whether to refresh the session's expiry time
   * @return <code>true</code> if the session is valid, or <code>false</code> otherwise.
   */
  public boolean isValidSession(UserSession session, InetAddress inAddress, boolean refreshExpiry)
  {
    final boolean debugEnabled = logger.isDebugEnabled();

    checkIfStopped();
    if (session == null) {
      // there's no session by that name!
      if (debugEnabled) {
        logger.debug("isValidSession(): NO - null session");
      }
      return false;
    }

    // An expiry equal to the current time already counts as expired.
    if (session.getExpiryTime() <= System.currentTimeMillis()) {
      if (debugEnabled) {
        logger.debug("Session has expired, expiry time: " + session.getExpiryTime()
                       + ", time now: " + System.currentTimeMillis());
      }
      return false;
    }

    // This applies only when enabled. An unset setting reads as true.
    if (this.params.getCheckClientAddress()) {
      if (!addressesMatch(session.getInetAddress(), inAddress)) {
        // the session ticket matches but the IP address of the client is different
        if (debugEnabled) {
          logger.debug("Session mismatch - " +
                       "IP addresses: expected=" + session.getInetAddress() + " received=" + inAddress);
        }
        return false;
      }
    }

    // The refresh runs only after every check has passed, so an invalid session is never extended.
    // A failed refresh makes the session invalid.
    if (refreshExpiry) {
      // update the session timeout.
      try {
        refreshSessionExpiry(session);
      }
      catch (SessionException e) {
        if (debugEnabled) {
          logger.debug("Error attempting to refresh session expiration time: " + e.getLocalizedMessage(), e);
        }
        return false;
      }
    }

    return true;
  }


  /**
   * Sets a new expiry time on an existing session.
   *
   * @param session the session for which to set the new expiry time.
   * @throws SessionException
   */
  public UserSession refreshSessionExpiry(UserSession session)
      throws SessionException
  {
    checkIfStopped();
    long now = System.currentTimeMillis();
    // The new expiry is measured from now, not from the old expiry. With a 300000 ms timeout, a
    // refresh at 50000 sets 350000.
    return sessionStore.refreshExpiryTime(session,
                                          now + this.params.getSessionTimeout());
  }


  /** Removes the specified <code>UserSession</code> from the session
   * store.
   *
   * @param sessionTicket specifies the session to remove.
   * @throws SessionException if there is a problem removing the session.
   */
  public void removeSession(String sessionTicket)
      throws SessionException
  {
    checkIfStopped();
    // A null ticket is rejected here and never reaches the store.
    if (sessionTicket == null) {
      throw new SessionException(resources.msg("sessionmgr.error.session.destroy"));
    }
    sessionStore.deleteSession(sessionTicket);
  }


  /**
   * Compares the stored client address with the current client address.  <p>
   * <code>true</code> is returned if the addresses are the same, or if they're
   * both local addresses.
   *
   */
  private boolean addressesMatch(InetAddress sessionAddr, InetAddress clientAddr)
  {
    // Reference equality covers both being null, which counts as a match. Exactly one null never
    // matches.
    if (clientAddr == sessionAddr) {
      return true;
    }
    if ((clientAddr == null) || (sessionAddr == null)) {
      return false;
    }
    if (sessionAddr.equals(clientAddr)) {
      return true;
    }
    // Unequal addresses still match if NetUtils.isLocalAddress holds for both. Any failure in that
    // check is logged and treated as a mismatch.
    try {
      return NetUtils.isLocalAddress(sessionAddr)
            && NetUtils.isLocalAddress(clientAddr);
    }
    catch (Exception e) {
      logger.warning(resources.msg("sessionmgr.warn.address"), e);
      return false;
    }
  }


  private SessionStore createSessionStore(String sessionStoreClass)
      throws ModuleException
  {
    // The class is loaded and initialised through the thread's context class loader. Any
    // Throwable, including linkage errors, becomes a ModuleException naming the class.
    try {
      return (SessionStore)
                Class.forName(sessionStoreClass,
                              true,
                              Thread.currentThread().getContextClassLoader())
                         .newInstance();
    }
    catch (Throwable t) {
      throw new ModuleException("failed to create SessionStore instance with class "
                                  + sessionStoreClass, t);
    }
  }


  /**
   * This is unchecked, so callers such as isValidSession need not declare it.
   */
  private void checkIfStopped() throws IllegalStateException
  {
    if (stopped) {
      throw new IllegalStateException(resources.msg("sessionmgr.error.stopped"));
    }
  }


  /**
   * Background task which periodically checks the session store for any expired
   * sessions.  <p>
   */
  private static final class HouseKeeper
    extends Thread
  {
    private long checkInterval;
    private long cleanupDelay;
    private SessionStore sessionStore;

    HouseKeeper(long checkInterval, long cleanupDelay, SessionStore sessionStore)
    {
      super("SessionManager HouseKeeper");
      this.checkInterval = checkInterval;
      this.cleanupDelay = cleanupDelay;
      this.sessionStore = sessionStore;
      // As a daemon, the housekeeper never keeps the JVM alive on its own.
      setDaemon(true);
    }


    public void run()
    {
      while (!isInterrupted()) {
        try {
          // The first cleanup runs one full interval after start, not immediately.
          sleep(this.checkInterval);
        }
        catch (InterruptedException iExc) {
          // the Session Manager is stopping so quit quietly
          return;
        }
        // Any failure is dropped so that one bad pass does not end the thread. The next pass comes
        // after another interval.
        try {
          // Only sessions that expired at least cleanupDelay ms ago go. With a delay of 60000 at
          // time 500000, the cutoff is 440000.
          sessionStore.cleanupExpired(System.currentTimeMillis() - this.cleanupDelay);
        }
        catch (Throwable t) {
          // squash
        }
      }
    }
  }
}
