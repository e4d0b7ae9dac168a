package com.jalmedex.capeconnect.security.authentication.spi;

import com.jalmedex.capeconnect.security.authentication.file.FileLoader;
import com.jalmedex.capeconnect.security.authentication.file.UserDetails;
import com.jalmedex.utils.I18NHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;

/**
 * File Login module for JalmeDex Connect JAAS LoginModule. Uses UserDetails
 * loaded from the file given in the configuration option PROP_USERSFILE.
 *
 * @see com.jalmedex.capeconnect.security.authentication.file.UserDetails
 * @see com.jalmedex.capeconnect.security.authentication.file.FileLoader
 */
public class FileLoginModule extends AbstractLoginModule {
	/**
	 * Localized messages for this class
	 */
	private static final I18NHelper resources = I18NHelper
			.getInstance(FileLoginModule.class);

	/**
	 * Property key for a file based users file
	 */
	private static final String PROP_USERSFILE = "userDataFile";

	/**
	 * The users file path
	 */
	private static String usersFilePath = null;

	/**
	 * The login details
	 */
	protected UserDetails users = null;

	/**
	 * Initialise by loading the name/password/group details in
	 *
	 * @param aSubject the subject
	 * @param aCallbackHandler the call back handler
	 * @param theSharedState shared state information
	 * @param theOptions extra named properties
	 */
	public void initialize(Subject aSubject, CallbackHandler aCallbackHandler, Map theSharedState, Map theOptions) {
		// Calls the superclass first so that options and DEBUG are set before loadUserDetails
		// reads DEBUG.
		super.initialize(aSubject, aCallbackHandler, theSharedState, theOptions);
		// The field is static, so every instance in the JVM shares it and the most recent
		// initialize() sets its value.
		String theUsersFilePath = (String) theOptions.get(PROP_USERSFILE);
		usersFilePath = theUsersFilePath;
		// loadUserDetails never returns null, so users is always set after this.
		users = loadUserDetails(theUsersFilePath);
	}

	/**
	 * Password verification using the pass phrase details loaded in
	 *
	 * @return true if login OK, false otherwise
	 */
	protected boolean verifyLoginDetails() throws FailedLoginException {
		// This is null for an unknown user, and the check below then refuses the login.
		String theActualPassPhrase = users.getUserPassPhrase(username);

		// Reset so that an earlier success on this instance cannot carry into this attempt.
		succeeded = false;
		MessageDigest messageDigest;
		try {
			// The digest algorithm is the one named by the loaded user data.
			messageDigest = MessageDigest.getInstance(users.getDigestType());
		} catch (NoSuchAlgorithmException nsaExc) {
			System.err.println(resources.msg("ccfileloginmodule.error.message.digest", users.getDigestType()));
			nsaExc.printStackTrace();
			// An unknown algorithm fails the login quietly instead of throwing
			// FailedLoginException.
			return false;
		}
		String hashedPassPhrase = FileLoader.hashString(messageDigest, password);
		if (theActualPassPhrase != null && hashedPassPhrase != null
				&& passPhrasesMatch(theActualPassPhrase, hashedPassPhrase)) {
			succeeded = true;
		}
		if (DEBUG) {
			System.out.println(resources.msg("ccfileloginmodule.info.acess.granted", username));
		}
		return succeeded;
	}

	/**
	 * Loads the user details from a file
	 *
	 * @param filename
	 *            the name of the file to load
	 * @return the UserDetails, empty if they could not be loaded
	 */
	protected UserDetails loadUserDetails(String filename) {
		UserDetails details = null;
		try {
			// Any Throwable during loading is caught. The module then falls back to empty user
			// data, so every login fails instead of initialize() throwing.
			details = FileLoader.load(filename);
		} catch (Throwable cce) {
			System.err.println(resources.msg("ccfileloginmodule.error.file", filename, cce.getLocalizedMessage()));
			cce.printStackTrace();
		}
		if (details == null) {
			if (DEBUG) {
				System.out.println(resources.msg("ccfileloginmodule.error.user.data", filename));
			}
			details = new UserDetails();
		}
		return details;
	}
	
	/**
	 * Every position up to the longer length is visited, so the running time does not reveal where
	 * the first mismatch is. For example, "abc" against "abd" gives 'c'^'d' = 7 and no match. "ab"
	 * against "ab" plus a NUL matches on every character, but the length XOR 2^3 = 1 still makes
	 * diff non-zero.
	 */
	private static boolean passPhrasesMatch(String expected, String actual) {
		int length = Math.max(expected.length(), actual.length());
		int diff = expected.length() ^ actual.length();
		for (int i = 0; i < length; i++) {
			char e = i < expected.length() ? expected.charAt(i) : 0;
			char a = i < actual.length() ? actual.charAt(i) : 0;
			diff |= e ^ a;
		}
		return diff == 0;
	}
}
