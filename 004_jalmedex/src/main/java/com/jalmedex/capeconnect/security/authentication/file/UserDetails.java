package com.jalmedex.capeconnect.security.authentication.file;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UserDetails {

	/*
		Sample file syntax:

		<users password_digest="MD5">
		  <user name="bob" passphrase="(hex digest)" />
		  <user name="sue" passphrase="(hex digest)" />
		</users>

	 */

	protected static final String USERS_ROOT_ELEMENT = "users";
	protected static final String USER_ELEMENT = "user";
	protected static final String PASSWORD_DIGEST_ATTRIBUTE = "password_digest";
	protected static final String USER_NAME_ATTRIBUTE = "name";
	protected static final String USER_PASSPHRASE_ATTRIBUTE = "passphrase";
	
	private static final String USERS_DETAILS_COMMENT = "\n\t** Generated File - do not edit **\n\n\tUser authentication details\n";
	private static final long BEGINNING_OF_TIME      =  -1;
	private static final String DEFAULT_DIGEST = "MD5";

	private Hashtable userHashtable;
	private String digestType = DEFAULT_DIGEST;
	private long mTimeStamp = BEGINNING_OF_TIME;
	private boolean DEBUG = false;

	// Constructors

	public UserDetails() {
		this(11);
	}

	protected UserDetails(int initialCapacity) {
		userHashtable = new Hashtable(initialCapacity);
	}

	public boolean isDebugEnabled() {
		return DEBUG;
	}

	public void setDebug(boolean debug) {
		DEBUG = debug;
	}

	public String getUserPassPhrase(String username) {
		// Hashtable does not accept null keys
		if (username == null) {
			return null;
		}

		if (DEBUG) {
			System.out.println("Looking up passphrase for user " + username);
		}
		return (String) userHashtable.get(username);
	}

	public void addUser(String username, String passPhrase) {
		if (DEBUG) {
			System.out.println("Adding passphrase for user " + username);
		}
		userHashtable.put(username, passPhrase);
	}

	public void removeUser(String username) {
		if (DEBUG) {
			System.out.println("Removing entry for user " + username);
		}
		userHashtable.remove(username);
	}

	public boolean containsUser(String username) {
		boolean isPresent = userHashtable.containsKey(username);
		if (DEBUG) {
			System.out.println("Checking entry for user " + username + ", is present: " + isPresent);
		}
		return isPresent;
	}

	public String[] listUsers() {
		String user = null;
		Enumeration userKeys = getUsersEnumeration();
		String[] users = new String[userHashtable.size()];
		int index = 0;
		while (userKeys.hasMoreElements()) {
			user = (String) userKeys.nextElement();
			users[index++] = user;
		}
		return users;
	}

	/**
     * "Clears" the user list - in this case it simple clears the hashtable and
     * does not affect the timestamp.
     */
	protected void clear() {
		if (DEBUG) {
			System.out.println("clearing the user list");
		}
		userHashtable.clear();
	}

	protected void setDigestType(String theDigestType) {
		if (DEBUG) {
			System.out.println("Setting digest type to " + theDigestType);
		}
		digestType = theDigestType;
	}

	protected void setTimeStamp(long theTimeStamp) {
		if (DEBUG) {
			System.out.println("Setting timestamp type to " + theTimeStamp);
		}
		mTimeStamp = theTimeStamp;
	}
	
	protected long getTimeStamp() {
		return mTimeStamp;
	}

    public String getDigestType() {
        return digestType;
    }

	protected int getNumberOfEntries() {
		return userHashtable.size();
	}

	protected Enumeration getUsersEnumeration() {
		return userHashtable.keys();
	}

	protected static void addDetailsToDocument(Document document, UserDetails userDetails) {
		Element rootElement = addRootElement(document, userDetails.getDigestType());
		rootElement.appendChild(document.createTextNode("\n"));
		addUserElements(document, rootElement, userDetails);
	}

	private static Element addRootElement(Document document, String digestType) {
		Comment comment = document.createComment(USERS_DETAILS_COMMENT);
		document.appendChild(comment);
		Element usersElement = document.createElement(USERS_ROOT_ELEMENT);
		usersElement.setAttribute(PASSWORD_DIGEST_ATTRIBUTE, digestType);
		document.appendChild(usersElement);
		return usersElement;
	}

	private static void addUserElements(Document document, Element parentElement, UserDetails userDetails) {
		Enumeration userKeys = userDetails.getUsersEnumeration();
		String username = null;
		Element userElement = null;
		//Build DOM
		while (userKeys.hasMoreElements()) {
			username = (String) userKeys.nextElement();
			userElement = document.createElement(USER_ELEMENT);
			userElement.setAttribute(USER_NAME_ATTRIBUTE, username);
			userElement.setAttribute(USER_PASSPHRASE_ATTRIBUTE, userDetails.getUserPassPhrase(username));
			parentElement.appendChild(userElement);
		}
	}

}
