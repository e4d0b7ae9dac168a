package com.jalmedex.capeconnect.security.authentication.spi;

import com.jalmedex.capeconnect.security.principal.CallerIdentity;
import com.jalmedex.utils.I18NHelper;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Abstract login module that authenticates against some store
 */
public abstract class AbstractLoginModule implements LoginModule {
	/**
	 * Localized messages for this class
	 */
	private static final I18NHelper resources = I18NHelper
			.getInstance(AbstractLoginModule.class);

	/**
	 * Property key for turning on additional build-in debugging
	 */
	protected static final String PROP_DEBUG = "DEBUG";

	/**
	 * The callback subject
	 */
	protected Subject subject;

	/**
	 * The callback handler
	 */
	protected CallbackHandler callbackHandler;

	/**
	 * The sharedState
	 */
	protected Map sharedState;

	/**
	 * Extra named properties for authenticating
	 */
	protected Map options;

	/**
	 * Enable debugging to stdout, for debugging the login process in
	 * development
	 */
	protected boolean DEBUG;

	/**
	 * Flag to indicate if this login attempt is successful.
	 */
	protected boolean succeeded = false;

	/**
	 * Flag to indicate is this final commit was successful
	 */
	protected boolean commitSucceeded = false;

	/**
	 * The caller identity if successfully authenticated and committed
	 */
	protected CallerIdentity userPrincipal;

	/**
	 * Username which cannot be null
	 */
	protected String username;

	/**
	 * Password which cannot be null
	 */
	protected String password;

	// ~=--------------------------------------------------------------------=~

	/**
	 * @see javax.security.auth.spi.LoginModule#initialize(Subject,
	 *      CallbackHandler, Map, Map)
	 */
	public void initialize(Subject aSubject, CallbackHandler aCallbackHandler,
			Map theSharedState, Map theOptions) {
		subject = aSubject;
		callbackHandler = aCallbackHandler;
		sharedState = theSharedState;
		options = theOptions;
		// theOptions must not be null. A missing or unrecognised DEBUG value leaves debugging off,
		// because Boolean.valueOf gives true only for "true" in any case.
		DEBUG = Boolean.valueOf((String) theOptions.get(PROP_DEBUG)).booleanValue();
	}

	/**
	 * Phase 1 step by step authentication is performed. Can be overridden for
	 * a single sign on architecture
	 * 
	 * @return if the login is ok
	 * @throws LoginException
	 *             Authentication failure
	 * @see javax.security.auth.spi.LoginModule#login()
	 */
	public boolean login() throws LoginException {
		// The casts after handle() depend on this order: the name callback is at index 0 and the
		// password callback at index 1.
		Callback[] _calls = new Callback[2];
		_calls[0] = new NameCallback("Name");
		_calls[1] = new PasswordCallback("Password", false);

		// Checked before handle() so that a missing handler gives a LoginException rather than a
		// NullPointerException.
		if (callbackHandler == null) {
			throw new LoginException(resources.msg("loginmodule.error.callback"));
		}

		try {
			callbackHandler.handle(_calls);
		} catch (IOException e) {
			throw new LoginException(e.getLocalizedMessage());
		} catch (UnsupportedCallbackException e) {
			throw new LoginException(resources.msg("loginmodule.error.callback.unsupported", e));
		}

		username = ((NameCallback) _calls[0]).getName();
		if (username == null)
			throw new LoginException(resources.msg("loginmodule.error.user.null"));

		// A handler that sets no password yields null. It is replaced by an empty array because
		// new String(null) would throw, so subclasses must cope with an empty password.
		char[] _charPassword = ((PasswordCallback) _calls[1]).getPassword();
		if (_charPassword == null) {
			_charPassword = new char[0];
		}
		password = new String(_charPassword);
		if (password.equals(null))
			throw new LoginException(resources.msg("loginmodule.error.password.null"));

		// Subclasses set succeeded inside verifyLoginDetails, and commit() reads that flag rather
		// than this return value.
		return verifyLoginDetails();
	}

	/**
	 * Phase 2 commits the details to the subject. If the phase 1 was not
	 * successful nothing is committed.
	 * 
	 * @return if the commit is ok
	 * @throws LoginException
	 *             something wrong with the commit
	 * @see javax.security.auth.spi.LoginModule#commit()
	 */
	public boolean commit() throws LoginException {
		// This relies on verifyLoginDetails having set succeeded in phase 1. Without it nothing is
		// added to the subject.
		if (succeeded) {
			userPrincipal = new CallerIdentity(username);
			// The subject's principal set is changed inside doPrivileged, so the permission to
			// modify principals is checked against this module rather than every caller on the
			// stack.
			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					//add any of the created principals
					if (!subject.getPrincipals().contains(userPrincipal)) {
						subject.getPrincipals().add(userPrincipal);
					}
					return null;
				}
			});
			if (DEBUG) {
				System.out.println(resources.msg("loginmodule.debug.added_principal"));
			}

			//forget the input
			username = null;
			password = null;

			// Marks that a principal is on the subject, so abort() logs out instead of just
			// clearing fields.
			commitSucceeded = true;
			return true;
		} else {
			// authentication failed -- nothing to commit
			return false;
		}
	}

	/**
	 * Aborts the login. Clears the login state, or logs out if this
	 * principal had already been committed to the subject.
	 *
	 * @return true if everything is ok, false if the login had not succeeded
	 * @throws LoginException
	 *             if something goes wrong
	 */
	public boolean abort() throws LoginException {
		// There are three cases: phase 1 failed, phase 1 passed but commit did not, or both passed
		// and another module failed.
		if (!succeeded) {
			return false;
		} else if (succeeded && !commitSucceeded) {
			// login succeeded but overall authentication failed
			succeeded = false;
			username = null;
			password = null;
			userPrincipal = null;
		} else {
			// overall authentication succeeded and commit succeeded,
			// but someone else's commit failed
			logout();
		}
		return true;
	}

	/**
	 * Removes all authentication details from this login module. Can be called
	 * to logout.
	 *
	 *
	 * @return true if everything is ok
	 * @see javax.security.auth.spi.LoginModule#logout()
	 */
	public boolean logout() throws LoginException {
		// Removal matches by equals, which compares names. This needs initialize() to have set
		// subject.
		subject.getPrincipals().remove(userPrincipal);
		//Clean out state
		succeeded = false;
		commitSucceeded = false;
		username = null;
		password = null;
		userPrincipal = null;
		return true;
	}

	/**
	 * Checks against the login details in the store implemented
	 *
	 * @return true if the login is ok
	 * @throws FailedLoginException if the login details are no good
	 */
	protected abstract boolean verifyLoginDetails() throws FailedLoginException;
}
