package com.jalmedex.capeconnect.security.session.impl;

import com.jalmedex.capeconnect.security.session.SessionException;
import com.jalmedex.capeconnect.security.session.SessionManagerParams;
import com.jalmedex.capeconnect.security.session.SessionStore;
import com.jalmedex.capeconnect.security.session.UserSession;
import com.jalmedex.utils.ClassUtils;

import java.net.InetAddress;
import java.security.Principal;
import java.util.Map;

/**
 * This session store acts as a delegate for another session store.
 *
 */
public class DelegatingSessionStore implements SessionStore
{
	/**
	 * Property for specifying the delegate session store class name.
	 * The session store must have a no-argument constructor to be used as the delegate.
	 */
	public static final String PROP_DELEGATE_CLASS_NAME="session.store.delegate.class";

	/**
	 * Null until set by the constructor or by init. Every SessionStore method except destroy calls
	 * it without a check, so init must run first.
	 */
	private SessionStore delegate;

	/** Creates a new <code>DelegatingSessionStore</code> with no initial delegate. */
	public DelegatingSessionStore()
	{}

	/**
	 * Creates a new <code>DelegatingSessionStore</code> with the given delegate.
	 * @param delegate	the <code>SessionStore</code> which should handle all the work
	 */
	public DelegatingSessionStore(SessionStore delegate)
	{
		this.delegate = delegate;
	}

	public void init(SessionManagerParams aParams) throws SessionException
	{
		Map props = aParams.getProperties();
		// A delegate passed to the constructor takes precedence, and the class-name property is
		// then not read.
		if(delegate==null)
		{
			// attempt to load delegate class
			String delegateName = (String)props.get(PROP_DELEGATE_CLASS_NAME);
			if(delegateName==null)
			{
				throw new SessionException("delegate SessionStore must be set using property '" + PROP_DELEGATE_CLASS_NAME + "'");
			}

			try
			{
				// The class is created through its no-argument constructor. Any failure, including
				// a class that is not a SessionStore, is rethrown as a SessionException with the
				// cause kept.
				delegate = (SessionStore)ClassUtils.loadClass(delegateName).newInstance();
			}
			catch(Exception e)
			{
				throw new SessionException("failed to load delegate class '" + delegateName + "': " + e.getMessage(), e);
			}
		}
		// The same params reach the delegate whether it was passed in or loaded.
		delegate.init(aParams);
	}

    public void destroy()
    {
		// Lets destroy be called on a store whose init never set a delegate.
		if(delegate!=null)
		{
			delegate.destroy();
		}
    }

    public UserSession createSession(Principal aPrincipal, InetAddress anAddress, long aExpiryTime) throws SessionException
    {
		return delegate.createSession(aPrincipal,anAddress,aExpiryTime);
    }

    public void deleteSession(String aSessionTicket) throws SessionException
    {
	    delegate.deleteSession(aSessionTicket);
    }

    public UserSession getSession(String aSessionTicket) throws SessionException
    {
	    return delegate.getSession(aSessionTicket);
    }

    public UserSession[] getSessionsByPrincipal(Principal aPrincipal, boolean includeExpired) throws SessionException
    {
		return delegate.getSessionsByPrincipal(aPrincipal,includeExpired);
    }

    public UserSession refreshExpiryTime(UserSession aSession, long expiryTime) throws SessionException
    {
		return delegate.refreshExpiryTime(aSession,expiryTime);
    }

    public void cleanupExpired(long maxExpiredTime)
    {
        delegate.cleanupExpired(maxExpiredTime);
    }

}
