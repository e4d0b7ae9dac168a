package com.jalmedex.capeconnect.security.authentication.spi;

import com.jalmedex.utils.I18NHelper;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.security.auth.login.FailedLoginException;

/**
 * LoginModule that intercepts the authentication process and passes the username
 * and password to the LDAP server to authenticate. If successful the principal
 * is added to the subject under the control of the JAAS system.
 */
public class LDAPLoginModule extends AbstractLoginModule {
	/**
	 * Localized messages for this class
	 */
	private static final I18NHelper resources = I18NHelper
			.getInstance(LDAPLoginModule.class);

	/**
	 * A prefix to add before the username
	 *
	 * @see #USERSUFFIX
	 */
	private static final String USERPREFIX = "LDAPUserPrefix";
	/**
	 * A suffix to add after the username
	 * 
	 * @see #USERPREFIX
	 */
	private static final String USERSUFFIX = "LDAPUserSuffix";
	/**
	 * Context factory to use.
	 */
	private static final String CONTEXT_FACTORY = "LDAPInitialContextFactory";
	/**
	 * Ldap url to use.
	 */
	private static final String SERVER_URL = "LDAPServerUrl";
	/**
	 * The type of authentication required from the ldap server
	 */
	private static final String AUTH_TYPE = "LDAPAuthType";

	/**
	 * Delegates verification of the login details to the LDAP server.
	 * {@link #USERPREFIX}
	 */
	protected boolean verifyLoginDetails() throws FailedLoginException {
		// An empty password would make the bind succeed anonymously
		if (password == null || password.length() == 0) {
			return false;
		}
		try {
			Hashtable ldapProps = new Hashtable();

			// Hashtable rejects null values, so the factory, URL and auth-type options must all be
			// set. Otherwise put() throws NullPointerException, which the NamingException catch
			// below does not handle.
			ldapProps.put(InitialContext.INITIAL_CONTEXT_FACTORY,
					options.get(CONTEXT_FACTORY));
			ldapProps.put(InitialContext.PROVIDER_URL,
					options.get(SERVER_URL));

			String _userPrefix = (String) options.get(USERPREFIX);
			String _userSuffix = (String) options.get(USERSUFFIX);

			// The prefix and suffix are applied only when both are present; either one alone is
			// ignored. For example, prefix "uid=", user "bob" and suffix ",ou=people" give
			// "uid=bob,ou=people".
			if (_userPrefix != null && _userSuffix != null) {
				ldapProps.put(InitialContext.SECURITY_PRINCIPAL,
					new StringBuffer().append(_userPrefix).append(username).append(_userSuffix).toString());
			} else {
				ldapProps.put(InitialContext.SECURITY_PRINCIPAL,
						username);
			}

			ldapProps.put(InitialContext.SECURITY_CREDENTIALS, password);
			ldapProps.put(InitialContext.SECURITY_AUTHENTICATION,
					options.get(AUTH_TYPE));

			// Create the initial context. This should throw an exception
			// if the security authentication failed.
			InitialDirContext ctx = new InitialDirContext(ldapProps);
			try {
				ctx.close();
			} catch (NamingException ignored) {
				// The bind already succeeded; a failure while closing does not affect the login.
			}

			// A successful authentication has been made
			succeeded = true;
		} catch (NamingException e) {
			// Any naming failure, including an unreachable server, is reported as a failed login.
			throw new FailedLoginException(
					resources.msg("ccldaploginmodule.error.authenticate", e));
		}
		return succeeded;
	}
}
