package com.jalmedex.capeconnect.security.session;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.Assert;
import com.jalmedex.utils.net.NetUtilities;

import java.io.IOException;
import java.net.InetAddress;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A class that used to contain authentication tickets.
 *
 * A periodic scan of expired entries occurs on a background thread.
 *
 *
 */
public class SessionManager {

	/** Module name */
	private static final String MODULE = "capeconnect.security.SessionManager";
	/** Logging category */
	private static final Logger logger = LogControl.getLogger(MODULE);

	/**
	 * createNewSession refuses a new session once the table holds this many entries, so zero means
	 * no session can ever be created.
	 */
	private int myMaxSessions = 0;

	/** Contains session tickets */
	private Hashtable mSessionTable = null;

	/** Contains the timeout period for a session */
	private long mySessionTimeOutMs = 300000;//default is 300 seconds == 5 minutes

	/** Minimum interval between background scans for expired session tickets */
	private final long minHousekeepingScanFreq = 10;

	/** Maximum interval between background scans for expired session tickets */
	private final long maxHousekeepingScanFreq = 30000;

	/** Reference to the first instance of this class created in this JVM */
	private static SessionManager instance;

	/** Is the background thread in the middle of a housekeeping scan? */
	private boolean housekeepingScanInProgress = false;

	/** Generates random, time-stamped session ticket strings */
	private static final SessionTicketGenerator ticketGenerator = new SessionTicketGenerator();

	/**
	 * HouseKeeper implements a simple thread to remove UserSession instances from the session
	 * table of its SessionManager when their timeout period has passed.
	 */
	private static class HouseKeeper extends Thread {

		volatile boolean mRunFlag;
		long mCheckInterval;

		private final SessionManager sessionManager;

		/**
		 * Constructs the tickets removing thread, providing what objects hold the session
		 * table.
		 */
		HouseKeeper(
					SessionManager sessionManager,
					long checkInterval)
		{
			// The thread is named so it can be picked out in thread dumps.
			super("SessionManager HouseKeeper");

			this.sessionManager = sessionManager;

			mRunFlag = true;

			mCheckInterval = checkInterval;

			// Daemon, so this thread never keeps the JVM alive; it starts from inside the
			// constructor, once the manager it scans has its table.
			setDaemon(true);
			start();
		}

		/**
		 * Sets the Run status flag. When this is set to false the
		 * thread will die.
		 *
		 * @param inFlag		The new run status
		 */
		public void setRunFlag(boolean inFlag)
		{
			mRunFlag = inFlag;
		}


		/**
		 * The execution method of the Housekeeping Thread.  Will loop until
		 * the RunFlag gets set to false or the application stops.  During
		 * this time it will call the sessionManager to get it to remove old
		 * entries in the mSessionTable and sleep for the defined time
		 * otherwise.
		 */
		public void run()
		{
			// The flag is read only after each sleep and scan, so clearing it stops the loop
			// within about one interval.
			while (mRunFlag) {
				try {
					// Sleeps before scanning, so a new manager does no scan during its first
					// interval.
					sleep(mCheckInterval);
				}
				catch (InterruptedException iExc) {
					// should never happen but let's not panic. Just do the
					// cleanup as normal
				}
				// Also reached after an interrupt, so an interrupt forces an early scan rather
				// than ending the thread.
				sessionManager.removeExpiredSessions();
			}
		}

	}


	/** Class that removes old entries from the SessionTables */
	private HouseKeeper mReaper = null;

	/**
	 * Creates a new SessionManager with the specified timeout period
	 */
	public SessionManager(int inMaxSessions, long inSessionTimeOutMs) {

		myMaxSessions = inMaxSessions;

		// Keeps a record of the Timeout period for an authentication request.
		mySessionTimeOutMs = inSessionTimeOutMs;

		// create new HashTables to hold session values.
		mSessionTable = new Hashtable(inMaxSessions);

		// The table must exist before the reaper starts, since every scan reads it. Example: a
		// 300000 ms timeout halves to 150000 and is capped at 30000 ms.
		long housekeepingScanFreq = calculateHousekeepingScanFreq(inSessionTimeOutMs);

		// start up the House Keeping thread.
		mReaper = new HouseKeeper(this, housekeepingScanFreq);

		// Only the first manager built in the JVM is returned by getInstance; later ones are never
		// published there.
		if (instance == null) instance = this;
	}

	/**
	 * Calculate the interval between scans of the session table
	 */
	private long calculateHousekeepingScanFreq(long sessionTimeoutMillis) {

		// Scanning at half the timeout keeps an expired entry in the table for at most about half
		// a timeout. Example: a 15 ms timeout gives 7, which is raised to 10.
		long scanFreq = sessionTimeoutMillis / 2;

		if (scanFreq < minHousekeepingScanFreq) scanFreq = minHousekeepingScanFreq;
		if (scanFreq > maxHousekeepingScanFreq) scanFreq = maxHousekeepingScanFreq;

		return scanFreq;
	}

	/**
	 * If a SessionManager instance exists in this JVM, return the reference
	 * to it otherwise null is returned.
	 *
	 * @return Returns the instance of SessionManager.
	 */
	public static SessionManager getInstance() {
		return instance;
	}

	/**
	 * Creates a new session.
	 *
	 * @param inUserName String containing username for this session.
	 * @param inAddress InetAddress of the remote client.
	 * @return String a session ticket.
	 */
	public synchronized
	String createNewSession(
							String inUserName,
							InetAddress inAddress)
	throws UnableToCreateSessionException {

		// Runs under this manager's lock, so the limit check and insert below act as one step for
		// callers of this method.
		String sessionTicket = ticketGenerator.generateSessionTicket();

		return createNewSession(inUserName, inAddress, sessionTicket);
	}

	/**
	 * Creates a new session with the specified session ticket
	 * @param inUserName
	 * @param inAddress
	 * @param sessionTicket
	 * @return String a session ticket.
	 * @throws UnableToCreateSessionException
	 */
	protected
	String createNewSession(
							String inUserName,
							InetAddress inAddress,
							String sessionTicket)
	throws UnableToCreateSessionException {

		// Checked before the user name and address, so a null ticket never reaches the table as a
		// key.
		Assert.PreCondition((sessionTicket != null), "session ticket cannot be null");

		// check this is a valid user name and address
		if ((inUserName == null) ||
			(inAddress == null))
		{
			logger.error("SessionManager.createNewSession( " + inUserName + " ) : UserName or InetAddress is null." );
			throw new UnableToCreateSessionException("UserName or InetAddress is null.");
		}

		// check if the maximum number of sessions already exists
		if (mSessionTable.size() >= myMaxSessions) {
			// Expired sessions still count here until a scan or lookup removes them, so the limit
			// can be hit by sessions that have already timed out.
			logger.error("SessionManager.createNewSession( " + inUserName + " ) : Maximum number of concurrent sessions (" + myMaxSessions + ") reached." );
			throw new UnableToCreateSessionException("Maximum number of concurrent sessions reached.");
		}

		// create a new session
		UserSession theNewSession = new UserSession(inUserName, mySessionTimeOutMs, inAddress, sessionTicket);

		// add the session to the session list.
		mSessionTable.put(theNewSession.getSessionTicket(), theNewSession);

		if (logger.isDebugEnabled()) {
			logger.debug("Created new session at " + System.currentTimeMillis() + ": " + theNewSession);
		}

		// This is the ticket that was passed in, returned as stored in the session.
		return theNewSession.getSessionTicket();
	}


	/**
	 * Checks to see if a session is valid based on it's ticket and the
	 * clients IP address.  If successful <code>true</code> is returned,
	 * otherwise <code>false</code> is returned.
	 *
	 * @param inSessionTicket String containing a unique session ticket
	 * @param inAddress InetAddress object containing the client's Internet
	 * Address
	 *
	 * @return	<code>true</code> If the session is still valid
	 *		    <code>false</code> otherwise
	 */
	public boolean sessionIsValid(String inSessionTicket, InetAddress inAddress) {
		// Null input means an invalid session rather than an exception.
		if ((inAddress == null) || (inSessionTicket == null))
			return false;

		UserSession theSession;

		// look for the session in the table
		synchronized (mSessionTable) {
			// Hashtable locks on itself, so this block shares its lock with the table's own
			// methods and with replaceSessionTicket.
			theSession = (UserSession) mSessionTable.get(inSessionTicket);

			if (theSession == null)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("Session not found: ticket="
								 + inSessionTicket);
				}
				return false;
			}

			// An expired session found here is removed at once instead of waiting for the next
			// background scan.
			if (theSession.sessionHasExpired())
			{
				theSession.invalidate();
				mSessionTable.remove(inSessionTicket);

				if (logger.isDebugEnabled())
				{
					logger.debug("Session has expired: " + theSession);
				}
				return false;
			}
		}

		// retrieve the session InetAddress from the session object
		InetAddress sessionInetAddress = theSession.getInetAddress();

		// The address is compared outside the table lock. A different address passes only when
		// both addresses are local by NetUtilities.
		if (!sessionInetAddress.equals(inAddress)) {
			try {
				if (!NetUtilities.isLocalAddress(sessionInetAddress) ||
					!NetUtilities.isLocalAddress(inAddress) ) {


					if (logger.isDebugEnabled())
					{
						logger.debug("Session mismatch"
									 + " - IP addresses:"
									 + " expected=" + theSession.getInetAddress()
									 + " received=" + inAddress
									 );
					}
					return false;
				}
			}

			catch (IOException ioExc) {
				// return false if there is a problem here
				return false;
			}
		}

		// reset the sessions expiry time.
		theSession.refreshExpiryTime();

		// Reached only for a known, unexpired ticket that passed the address check; its expiry has
		// just moved a full timeout ahead, so the timeout measures inactivity.
		return true;
	}


	/**
	 * Return the security Principal for the supplied session ticket.
	 *
	 * @param sessionTicket The session ticket to validate.
	 * @param inetAddr IP address to use in validation.
	 *
	 */
    public Principal getSessionPrincipal(String sessionTicket,
										 InetAddress inetAddr)
		throws CCException
	{
		// Validating also refreshes the session's expiry.
		boolean valid = sessionIsValid(sessionTicket, inetAddr);

		if (!valid) {
			throw new CCException(
								  CCErrorCodeManager.ERROR_SECURITY_UNKOWN_MESSAGE_DIGEST,
								  "session has expired or is invalid."
								  );
		}

		// Looked up again without holding the table lock, so the session may already be gone; that
		// gives a null result rather than an exception.
		UserSession theSession = (UserSession)mSessionTable.get(sessionTicket);

		if (theSession == null) {
			return null;
		}

		return theSession.getPrincipal();

	}


    /**
     * Explicitly terminate a session. The session is taken out of service immediately.
     *
     * @param sessionTicket
     */
    public void destroySession(final String sessionTicket)
		throws CCException
	{
	    if (sessionTicket == null) {
	        throw new CCException(CCErrorCodeManager.ERROR_SECURITY_OPERATION, 
	                              "Invalid session ticket for logout request");
	    }
	    
	    // Removed before it is invalidated, so a second logout with the same ticket finds nothing
	    // and throws.
	    UserSession userSession = (UserSession)mSessionTable.remove(sessionTicket);
	    
	    if (userSession == null) {
	        throw new CCException(CCErrorCodeManager.ERROR_SECURITY_OPERATION, 
	                              "User not logged in");
	    }
	    
	    userSession.invalidate();
	}

	/**
	 * Return the current session inactivity timeout value in milliseconds.
	 */
	public long getSessionTimeoutMillis() {
		return mySessionTimeOutMs;
	}
	
	/**
	 * Replace the existing session ticket with a new one. The session is retrieved untouched - any
	 * changes to its state are preserved.
	 * 
	 * @param oldSessionTicket
	 * @param newSessionTicket
	 * @throws CCException
	 */
	public void replaceSessionTicket(final String oldSessionTicket, final String newSessionTicket) 
		throws CCException 
		{
		if (oldSessionTicket == null) {
	        throw new CCException(CCErrorCodeManager.ERROR_SECURITY_OPERATION, "Invalid session ticket");
	    }
	    
		// Holding the table lock means no other table operation sees the session under neither
		// ticket or under both.
		synchronized (mSessionTable) {
			UserSession userSession = (UserSession)mSessionTable.get(oldSessionTicket);
			if (userSession == null) {
				throw new CCException(CCErrorCodeManager.ERROR_SECURITY_OPERATION, "User not logged in");
			}
			// The session's own ticket is changed before re-keying so the stored key and the
			// ticket always match.
			userSession.setSessionTicket(newSessionTicket);
			mSessionTable.remove(oldSessionTicket);
			mSessionTable.put(newSessionTicket, userSession);
		}
	}

	/** 
	 * Return the number of sessions currently in the session table.
	 * Note that we don't know if any single session has expired at any one point
	 * in time so this value will generally be out of date almost immediately.
	 */
	public int getActiveSessionCount() {
		return mSessionTable.size();
	}

	/**
	 * Return status of housekeeping thread.
	 */
	public boolean isHousekeepingScanInProgress() {
		return housekeepingScanInProgress;
	}

	/**
	 * Cleanup
	 */
	public void close() {

		if (logger.isDebugEnabled()) {
			logger.debug("Closing SessionManager " + this);
		}

		stopHousekeepingThread();
	}

	/**
	 * Force the housekeeping thread to exit and wait for it to do so.
	 */
	private void stopHousekeepingThread() {

		if (mReaper != null) {

			mReaper.mRunFlag = false;

			try {
				// Waits out the reaper's current sleep, up to one scan interval (at most 30000
				// ms).
				mReaper.join();
			}
			catch (InterruptedException ie) {
				logger.warning("Ignoring interruption", ie);
			}
		}
	}

	/**
	 * CapeConnect's internal user sessions have a timeout after which they are no longer valid.
	 * This method runs as the background thread to keep the sessionTable tidy.
	 * It scans all entires in the table looking for timeout-ed entries
	 * and then removes them.
	 */
	private void removeExpiredSessions() {

		// Written by the reaper thread; read by isHousekeepingScanInProgress from other threads.
		housekeepingScanInProgress = true;

		long startTime = System.currentTimeMillis();

		if (logger.isDebugEnabled())
		{
			logger.debug(this
						 + " : Scanning session table for expired tickets"
						 + " - startTime=" + startTime
						 );
		}

		int numSessionsRemoved = 0;

		// A Hashtable key Enumeration does not throw when entries are removed during the walk, so
		// removal inside the loop is allowed.
		Enumeration theSessionTickets = mSessionTable.keys();

		while (theSessionTickets.hasMoreElements()) {

			String theKey = (String)theSessionTickets.nextElement();

			// Another thread may have removed this key after the keys were listed, giving null.
			UserSession userSession = (UserSession)mSessionTable.get(theKey);

			if (logger.isDebugEnabled()) {
				logger.debug("Checking session ticket: " + userSession);
			}

			// check that the object we found actually exists

			if (userSession == null) {

				if (logger.isDebugEnabled())
				{
					logger.debug("Ignoring session ticket: " + theKey
								 + " no longer in table");
				}

				continue;
			}

			// Invalidated before removal, the same order sessionIsValid uses.
			if (userSession.sessionHasExpired()) {
				userSession.invalidate();
				mSessionTable.remove(theKey);
				numSessionsRemoved++;

				if (logger.isDebugEnabled())
				{
					logger.debug("Removed session ticket: " + theKey
								 + " remaining=" + mSessionTable.size()
								 );
				}
			}
		}

		if (logger.isDebugEnabled()) {
			int numRemainingSessions = mSessionTable.size();
			long now = System.currentTimeMillis();
			long scanTime = (now - startTime);
			logger.debug(this
						 + " : Finished scanning session table for expired tickets"
						 + " - removed " + numSessionsRemoved + " session tickets"
						 + " in " + scanTime + " milliseconds"
						 + " - remaining sessions = " + numRemainingSessions
						 );
		}

		housekeepingScanInProgress = false;
	}
}
