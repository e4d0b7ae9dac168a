package com.jalmedex.security.ccauthenticate;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class to store the details of users that have been given access to capeconnect.
 * Also stores the digest type used to hash the passphrases and a time stamp.
 */
public class UserDetails {

    /** Module/product name of this utility */
    private static final String MODULE = 
        "capeconnect.security.UserDetails";

    /** Debug flag */
    protected static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

    /** Module logger for use with error and debug logging */
    protected static final Logger mLogger = LogControl.getLogger(MODULE);

    /** hashtable to hold the user details. */
    private Hashtable userHashtable;

    /** the type of digest messages used to create the passwords */
    private String mDigestType = "MD5";
    
    /** Default constructor */
    public UserDetails() {
        this.userHashtable = new Hashtable();
    }

    /** Constructor supplying initial Hashtable size 
     * @param initialCapacity size of the hashtable
     */
    protected UserDetails(int initialCapacity) {
        this.userHashtable = new Hashtable(initialCapacity);
    }

    protected static final String USERS_ROOT_ELEMENT = "users";
    protected static final String USER_ELEMENT = "user";
    protected static final String PASSWORD_DIGEST_ATTRIBUTE = "password_digest";
    protected static final String USER_NAME_ATTRIBUTE = "name";
    protected static final String USER_PASSPHRASE_ATTRIBUTE = "passphrase";

    private static final String USERS_DETAILS_COMMENT = 
        "\n\t** Generated File - do not edit **\n\n"+
        "\tUsers authentication details\n";

    private static final long BEGINNING_OF_TIME = -1L;

    /** an attribute to use so we can test to see if we have already been loaded */
    private long mTimeStamp = BEGINNING_OF_TIME;

    /**
     * Return the stored passphrase of the specified user
     * @param username the username whose passphrase is required
     * @return passphrase which has been stored in the details
     */

    protected String getUserPassPhrase(String username) {
        if (username == null) {
            return null;
        }
        if (DEBUG.isActive()) {
            mLogger.debug("Retrieving passphrase for user "
                + username);
        }
        return (String) userHashtable.get(username);
    }

    /**
     * Add the details of a new user and password
     * @param username the name of the user
     * @param passPhrase for that user
     */
    public void addUser(String username, String passPhrase) {
        if (DEBUG.isActive()) {
            mLogger.debug(
                "Adding passphrase for user "
                    + username);
        }
        userHashtable.put(username, passPhrase);
    }

    /**
     * Remove the details of a user and password
     * @param username the name of the user
     */
    public void removeUser(String username) {
        if (DEBUG.isActive()) {
            mLogger.debug("Removing entry for user " + username);
        }
        userHashtable.remove(username);
    }

    /**
     * Return whether the specified user exists or not
     * @param username the username to check to see if they exist
     * @return true if the user exists or false if they do not
     */
    public boolean containsUser(String username) {
        boolean isPresent = userHashtable.containsKey(username);
        if (DEBUG.isActive()) {
            mLogger.debug(
                "Checking entry for user "
                    + username
                    + ", is present: "
                    + isPresent);
        }
        return isPresent;

    }

    /**
     * List the users currently registered in the store
     * @return A string array of the names of the users registered
     */
    public String[] listUsers() {
        String user = null;
        Enumeration userKeys = this.getUsersEnumeration();
        String[] users = new String[userHashtable.size()];

        int index = 0;
        while (userKeys.hasMoreElements()) {
            user = (String) userKeys.nextElement();
            users[index++] = user;
        }

        return users;
    }

    /**
     * Clear the stored details - as loading
     */
    protected void clear() {
        if (DEBUG.isActive()) {
            mLogger.debug("Clearing out user details store");
        }
        userHashtable.clear();
    }


    /**
     * Set the digest type that will be used for this set
     * of details
     * @param digestType the type of digest used to store the passwords
     */
    protected void setDigestType (String digestType) {
        if (DEBUG.isActive()) {
            mLogger.debug("Setting digest type to "+ digestType);
        }
        mDigestType = digestType;
    }

    /**
     * Set the time stamp when this configuration was last changed.
     * @param timeStamp
     */
    protected void setTimeStamp(long timeStamp) {
        if (DEBUG.isActive())
            mLogger.debug("Setting timestamp type to " + timeStamp);

        mTimeStamp = timeStamp;
    }

    /**
     * Get the time stamp when this document was last changed.
     * @return long long time representing when document was changed.
     */
    protected long getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Get the digesttype that will be used for this set
     * of details
     * @return the type of digest used to store the passwords
     */
    protected String getDigestType () {
        return mDigestType;
    }


    /**
     * Get the Number of entries in the hashtable
     * @return the number of stored user details
     */
    protected int getNumberOfEntries () {

        return userHashtable.size();
    }

    /**
     * Get the users enumeration so that this can be used
     * elsewhere
     */
    protected Enumeration getUsersEnumeration () {
        return userHashtable.keys();
    }

    /**
     * Add the contents of the supplied UserDetails to the supplied Document as an Xml document
     * @param document the document to add data to
     * @param userDetails the details of user names and passwords
     */
    protected static void addDetailsToDocument(Document document, UserDetails userDetails) {

        // First add the root element.
        Element rootElement = addRootElement(document, userDetails.getDigestType());
        rootElement.appendChild(document.createTextNode("\n"));

        // Add all the elements to the root element
        addUserElements(document, rootElement, userDetails);

    }

    /**
     * Add the root element.
     * @param document the dom document to add the root element to.
     */
    private static Element addRootElement(Document document, String digestType) {

        Comment comment = document.createComment(
            USERS_DETAILS_COMMENT);
        document.appendChild(comment);

        Element usersElement = document.createElement(USERS_ROOT_ELEMENT);
        usersElement.setAttribute(PASSWORD_DIGEST_ATTRIBUTE, digestType);
        document.appendChild(usersElement);

        return usersElement;
    }

    /**
     * Add the supplied user details to the supplied xml doc in the supplied parent element
     * @param document the dom document to add the elements to.
     * @param parentElement the element to which the new user details should be appended to.
     * @param userDetails the details of the user to be added
     */
    private static void addUserElements(
        Document document,
        Element parentElement,
        UserDetails userDetails) {

        Enumeration userKeys = userDetails.getUsersEnumeration();

        String username = null;
        Element userElement = null;
        while (userKeys.hasMoreElements()) {

            username = (String) userKeys.nextElement();

            userElement = document.createElement(USER_ELEMENT);
            userElement.setAttribute(USER_NAME_ATTRIBUTE, username);
            userElement.setAttribute(
                USER_PASSPHRASE_ATTRIBUTE,
                userDetails.getUserPassPhrase(username));
            parentElement.appendChild(userElement);
        }
    }

}
