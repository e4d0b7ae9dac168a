/*
 * Principal that JAASUserRealm hands out after a successful login; it reports itself authenticated
 * and answers role checks by asking the JAAS realm it keeps.
 */
package com.jalmedex.capeconnect.servletengine;

import com.jalmedex.capeconnect.security.authentication.JAASRealm;
import com.jalmedex.capeconnect.security.principal.CallerIdentity;

import org.mortbay.http.UserPrincipal;

/**
 * A <code>UserPrincipal</code> implementation.
 * 
 */
class BasicUserPrincipal extends CallerIdentity implements UserPrincipal
{
	final JAASRealm realm;

	BasicUserPrincipal(String name, JAASRealm aRealm)
	{
		super(name);
		realm = aRealm;
	}

	/**
	 * A principal cannot exist unless it is authenticated.
	 * 
	 * @return true
	 */
	public boolean isAuthenticated()
	{
		return true;
	}

	public boolean isUserInRole(String role)
	{
		try
		{
			return realm.isUserInRole(this, role);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Realm errors are printed and treated as not in the role.
			return false;
		}
	}
}
