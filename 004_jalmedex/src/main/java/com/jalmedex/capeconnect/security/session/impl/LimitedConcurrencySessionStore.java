package com.jalmedex.capeconnect.security.session.impl;

import com.jalmedex.capeconnect.security.session.SessionException;
import com.jalmedex.capeconnect.security.session.SessionManagerParams;
import com.jalmedex.capeconnect.security.session.SessionStore;
import com.jalmedex.capeconnect.security.session.UserSession;
import com.jalmedex.utils.StringUtils;

import java.net.InetAddress;
import java.security.Principal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A session store which wraps another store to limit the number of concurrent sessions.
 * For example, if the limit is set to 1, only one session may be active per user
 * at any one time. The default limit is 1.
 *
 * There are two optional properties to control which users are subject to this policy.
 * The <code>session.concurrent.include</code> property lists the usernames to which
 * the policy applies. The <code>session.concurrent.exclude</code> property is a list of usernames
 * to which the policy does not apply. If the include list contains values then the exclude list
 * is ignored.
 *
 *
 */
public class LimitedConcurrencySessionStore extends DelegatingSessionStore
{
	public static final String PROP_CONCURRENT_SESSION_LIMIT = "session.concurrent.limit";
	public static final String PROP_CONCURRENT_SESSION_INCLUDE = "session.concurrent.include";
	public static final String PROP_CONCURRENT_SESSION_EXCLUDE = "session.concurrent.exclude";
	private static final int DEFAULT_LIMIT = 1;

	/**
	 * Kept if init finds no limit property. A value of 0 or below refuses every new session for
	 * users under the policy.
	 */
	private int limit = DEFAULT_LIMIT;
	private Set includes;
	private Set excludes;

	/**
	 * Creates a new <code>LimitedConcurrencySessionStore</code> with the default limit.
	 */
	public LimitedConcurrencySessionStore()
	{
	}

	/**
	 * Creates a new <code>LimitedConcurrencySessionStore</code>.
	 * The configuration can consist of either an include or exclude list.
	 * If includes is set then excludes will be ignored.
	 *
	 * @param delegate	the remainder of the store stack
	 * @param limit		the number of concurrent sessions per user
	 */
	public LimitedConcurrencySessionStore(SessionStore delegate, int limit)
	{
		// The delegate both stores and counts the sessions this class limits.
		super(delegate);
		this.limit = limit;
	}

	public void init(SessionManagerParams aParams) throws SessionException
	{
		// The delegate is initialized first, so a missing or failing delegate stops init before
		// any limit property is read.
		super.init(aParams);

		// parse out limit and includes/excludes
		Map props = aParams.getProperties();

		// limit
		String limitStr = (String)props.get(PROP_CONCURRENT_SESSION_LIMIT);
		if(limitStr!=null)
		{
			try
			{
				limit = Integer.parseInt(limitStr);
			}
			catch (NumberFormatException e)
			{
				throw new SessionException("invalid numeric value '" + limitStr + "' for session property " + PROP_CONCURRENT_SESSION_LIMIT + ": " + e.getMessage(), e);
			}
		}

		// includes
		includes = createList(PROP_CONCURRENT_SESSION_INCLUDE,props);

		// excludes
		if(includes==null)
		{
			// Read only when no include list is given, so excludes stays null otherwise.
			excludes = createList(PROP_CONCURRENT_SESSION_EXCLUDE,props);
		}
	}

	private Set createList(String propName, Map props)
	{
		String propValue = (String)props.get(propName);
		if(propValue==null)
		{
			return null;
		}

		propValue = propValue.trim();
		// A blank value counts as unset and gives null, as a missing property does.
		if(propValue.length()==0)
		{
			return null;
		}

		String[] list = StringUtils.stringListToArray(propValue,',',true);
		return new HashSet(Arrays.asList(list));
	}

	public UserSession createSession(Principal aPrincipal, InetAddress anAddress, long aExpiryTime) throws SessionException
	{
		// Names are matched by Principal.getName(). A null set means no include or exclude
		// restriction.
		if(    (includes==null || includes.contains(aPrincipal.getName()))
			&& (excludes==null || !excludes.contains(aPrincipal.getName())) )
		{
			// limit check
			UserSession[] sessions = getSessionsByPrincipal(aPrincipal,false);
			// Only unexpired sessions count. With a limit of 2, a user holding two live sessions
			// is refused a third.
			if(sessions.length>=limit)
			{
				throw new SessionException("cannot create new session as user may only have " + limit + " active sessions and has already reached this limit");
			}
		}

		return super.createSession(aPrincipal,anAddress,aExpiryTime);
	}
}
