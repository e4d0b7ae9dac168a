package com.jalmedex.capeconnect.servletengine;

import com.jalmedex.capeconnect.security.authentication.JAASRealm;

import javax.security.auth.login.LoginException;

import org.mortbay.http.HttpRequest;
import org.mortbay.http.UserPrincipal;
import org.mortbay.http.UserRealm;

/**
 * An implementation of <code>UserRealm</code> using the Java Authentication and Authorization Service.
 * 
 */
public class JAASUserRealm implements UserRealm
{
	private JAASRealm realm;

	public JAASUserRealm(String name)
	{
		realm = new JAASRealm(name);
	}

	public String getName()
	{
		return realm.getName();
	}

	/**
	 * Credentials must be a String; any other type fails the cast and is not caught here. A
	 * LoginException means rejected, reported to Jetty as null.
	 */
	public UserPrincipal authenticate(String username, Object credentials, HttpRequest request)
	{
		try
		{
			realm.authenticate(username, (String)credentials);
			return new BasicUserPrincipal(username, realm); 
		}
		catch (LoginException e)
		{
			return null;
		}
	}

	public void disassociate(UserPrincipal user)
	{
		try
		{
			// A failed logout is ignored, so disassociation never throws.
			realm.logout(user);
		}
		catch (LoginException e) 
		{
		}
	}

	public void logout(UserPrincipal user)
	{
		disassociate(user);
	}

	public UserPrincipal pushRole(UserPrincipal user, String role)
	{
		// roles are not switched; the user is returned unchanged
		return user;
	}

	public UserPrincipal popRole(UserPrincipal user)
	{
		// roles are not switched; the user is returned unchanged
		return user;
	}
}
