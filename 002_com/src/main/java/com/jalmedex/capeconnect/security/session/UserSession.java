package com.jalmedex.capeconnect.security.session;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.security.principal.CallerIdentity;

import java.net.InetAddress;
import java.security.Principal;

/**
 * <p>Simple class for storing the details about a session Within CapeConnect.
 * This class implements a number of properties used to identify a client.
 * Session information is stored in this class during each authentication
 * request.
 *
 */
public class UserSession {

	/** Module name */
	private static final String MODULE = "capeconnect.security.UserSession";
	/** Logging category */
	protected static final Logger logger = LogControl.getLogger(MODULE);

	/** Variable holding the user name */
	protected String mUserName = null;
	/** Variable holding the Session ticket */
	protected String mSessionTicket = null;
	/** Variable holding the expiry time of a session */
	protected long mExpiryTime = 0;
	/** Variable holding the time out period of a session */
	protected long mTimeOutMs = 0;
	/** Variable holding the Inet Address of the remote client */
	protected InetAddress mInetAddress;

	/**
	 * Built from the user name once; invalidate does not clear it, so getPrincipal still returns
	 * it afterwards.
	 */
	private Principal userPrincipal;

	private boolean mIsValid = false;


    /** Creates new UserSession.
	 *
	 * @param	inUserName		Username of requesting client.
	 * @param	inTimeOutMs	Timeout period for this UserSession
	 * @param 	inAddress		Internet Address of remote client.
	 * @param	sessionTicket	Unique ticket identifying this session.
     */
    public UserSession(
					   String inUserName,
					   long inTimeOutMs,
					   InetAddress inAddress,
					   String sessionTicket)
	{
		mSessionTicket = sessionTicket;
		mUserName = inUserName;
		userPrincipal = new CallerIdentity(inUserName);
		mTimeOutMs = inTimeOutMs;
		mInetAddress = inAddress;

		// Marked valid before the expiry is set; only invalidate clears the flag.
		setIsValid(true);
		// Reads mTimeOutMs, so it must follow that assignment. Example: a 300000 ms timeout at
		// time T gives an expiry of T+300000.
		mExpiryTime = calculateNewExpiryTime();
	}


	/** Sets the validity of this session
	 */
	public void setIsValid(boolean valid) {
		mIsValid = valid;
	}
    
	/** Gets the validity of this session
	 */
	public boolean isValid() {
		return mIsValid;
	}

	/** Clears the session details and marks this instance as invalid so that it is of no use.
	 */
	protected void invalidate() {

		// set all private references to null
		mUserName = null;
		// Clearing the ticket does not remove the table entry; the manager removes the entry by
		// the key it already holds.
		mSessionTicket = null;
		// Zero lies in the past, so sessionHasExpired reports true from here on.
		mExpiryTime = 0;
		mTimeOutMs = 0;
		mInetAddress = null;
		setIsValid(false);
	}


	/** Returns the unique session ticket of this session
	 */
	public String getSessionTicket() {
		return mSessionTicket;
	}

	/** 
	 * Sets this sessions unique ticket. This may be necessary if it must be migrated
	 * from one tickets to another without losing its state.
	 */
	protected void setSessionTicket(String sessionTicket) {
		// Changes only the field; SessionManager re-keys its table to match.
		mSessionTicket = sessionTicket;
	}

	/** Returns the Inet Address of the remote client
	 */
	public InetAddress getInetAddress() {
		return mInetAddress;
	}

	/** Resets the expiry time of this session to the current time plus
	 * its timeout period. */
	public void refreshExpiryTime() {

		// increase the expiry time by the millisecond time out value
		mExpiryTime = calculateNewExpiryTime();

		if (logger.isDebugEnabled())
			logger.debug("Updated expiry time to "
						 + mExpiryTime
						 + " on " + this
						 );
	}

	/**
	 * Returns the new expiry time of this session based on the current time plus
	 * it's defined timeout period
	 */
	private long calculateNewExpiryTime() {
		return System.currentTimeMillis() + mTimeOutMs;
	}

	/**
	 * Indicates if this session has expired based on the value returned
	 * by System.currentTimeMillis()
	 */
	public boolean sessionHasExpired() {
		long now = System.currentTimeMillis();
		// Strict comparison: a session is still live during its exact expiry millisecond.
		boolean hasExpired = (mExpiryTime < now);

		if (logger.isDebugEnabled())
			logger.debug("Session expiry check: hasExpired=" + hasExpired
						 + " at " + now + " on " + this
						 );
		
		return hasExpired;
	}

	/**
	 * Return the security Principal for this session.
	 *
	 */
	public Principal getPrincipal() {
		return userPrincipal;
	}

	public long getExpiryTime() {
		return mExpiryTime;
	}

	public String toString() {
		return "UserSession[ ticket=" + mSessionTicket +
			   " username=" + mUserName +
			   " timeout=" + mTimeOutMs +
			   " expiry=" + mExpiryTime +
			   " address=" + mInetAddress + " ]";
	}
}
