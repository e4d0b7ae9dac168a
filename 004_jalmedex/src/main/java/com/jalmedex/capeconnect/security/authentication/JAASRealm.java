/*
 * Authenticates users through a JAAS LoginContext built for the realm name, and keeps each
 * successful context in a per-username list with the newest last. Logout pops and logs out the
 * newest context for a principal's name. Role checks read the group principals of that newest
 * context's subject. The shared map is read and changed under this object's lock, and a user must
 * authenticate before either call finds a context.
 */
package com.jalmedex.capeconnect.security.authentication;

import com.jalmedex.capeconnect.security.principal.SimpleGroup;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.security.Principal;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class JAASRealm {
	
	// Each username maps to the login contexts of its sessions, one per login not yet logged out.
	private Map contexts = Collections.synchronizedMap(CollectionsFactory.createMap(23));
	private String realmName;

	public JAASRealm(String realmName)
	{
		if (StringUtils.isNullOrEmpty(realmName, true)) {
			throw new IllegalArgumentException("Realm name cannot be null or empty String");
		}
		this.realmName = realmName;
	}

	public String getName()
	{
		return realmName;
	}

	public Subject authenticate(String username, String credentials) throws LoginException
	{
		// A null credentials string fails here with a NullPointerException before any login is
		// tried.
		LoginContext _loginContext = new LoginContext(realmName, new NamePasswordCallbackHandler(username, credentials.toCharArray()));
		// Failed logins throw LoginException, so only successful contexts are ever recorded.
		_loginContext.login();
		Subject _subject = _loginContext.getSubject();
		// The lock covers the get-then-put, so two concurrent logins for one user share a single
		// list.
		synchronized(this) {
			LinkedList _list = (LinkedList) contexts.get(username);
			if (_list == null) {
				contexts.put(username, _list = new LinkedList());
			}
			_list.add(_loginContext);
		}
		return _subject;
	}

  public void logout(Principal identity) throws LoginException {
    if (identity != null) {
      synchronized(this) {
        LinkedList _list = (LinkedList) contexts.get(identity.getName());
        if (_list == null) {
          throw new LoginException("No login context for " + identity.getName());
        }
        // The context is removed before logout is called, so a failing logout still drops it, and
        // the finally clause deletes the emptied entry.
        try {
          ((LoginContext) _list.removeLast()).logout();
        } finally {
          if (_list.isEmpty()) {
            contexts.remove(identity.getName());
          }
        }
      }
    }
  }

	public boolean isUserInRole(Principal identity, String roleName) throws Exception
	{
    LoginContext _context;
    synchronized(this) {
      LinkedList _list = (LinkedList) contexts.get(identity.getName());
      if (_list == null) {
		    // A user with no recorded context gets a plain Exception rather than false.
		    throw new Exception();
      }
      _context = (LoginContext) _list.getLast();
    }
    Subject _subject = _context.getSubject();
    Set _groups = _subject.getPrincipals(SimpleGroup.class);
    for (Iterator _iter = _groups.iterator(); _iter.hasNext();) {
			SimpleGroup _group = (SimpleGroup) _iter.next();
			if (_group.getName().equals(roleName)) {
				return true;
    	}
    }
    return false;
	}
	
}
