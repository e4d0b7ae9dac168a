package com.jalmedex.security.ccauthenticate;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.utils.ProductInfo;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.logger.Log;
import com.jalmedex.logger.LogControl;
import com.jalmedex.xml.utils.XmlUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class allows sys admins to set up and maintain the user names and 
 * passwords stored in the user/password xml file.
 */
public class CCPassword {

    /** Suffix of backup file */
    private static final String BACKUP_SUFFIX = ".old";

    /** CapeConnect home */
    private static String CAPE_HOME = ".";

    /** Command line switch to add a user. */
    private static final String ADD_SWITCH = "-add";

    /** Command line switch to delete a user. */
    private static final String DELETE_SWITCH = "-delete";

    /** Command line switch to list users. */
    private static final String LIST_SWITCH = "-list";

    /** Command line switch to specify the filename. */
    private static final String FILE_SWITCH = "-file";

    /** Command line switch to specify the passphrase. */
    private static final String PASSPHRASE_SWITCH = "-passphrase";

    /** Command line switch to specify the username. */
    private static final String USERNAME_SWITCH = "-username";

    /** Command line switch to display version. */
    private static final String VERSION_SWITCH = "-version";

    /** Command line switch to display help message. */
    private static final String HELP_SWITCH = "-help";

    /** Turn debug on. */
    private static boolean debug = false;

    /** Command line flag indicating user details should be added. */
    private static boolean addUser = false;

    /** Command line flag indicating user details should be deleted. */
    private static boolean deleteUser = false;

    /** Command line flag indicating User Names should be listed. */
    private static boolean listUsers = false;

    /** Command line flag indicating user details should be updated. */
    private static boolean updateUser = false;

    /** Display version information. */
    private static boolean displayVersion = false;

    /** Display help information. */
    private static boolean displayHelp = false;

    /** Any error processing command line. */
    private static boolean error = false;

    /** Filename for user details. */
    private static String userFile = null;

    /** User Name. */
    private static String userName = null;

    /** Passphrase associated with User Name. */
    private static String passPhrase = null;

    public static void main(String[] args) {

        // Format of user details doc is fixed so always use default settings
        XmlUtils.initJaxpSettings();

        int exit_status = 0;
        try {
            exit_status = performOperation(args);
        } catch (com.jalmedex.capeconnect.api.exception.CCException ccExc) {
            exit_status = 20;
        }

        System.exit(exit_status);
    }

    /**
     * Perform the required password removal/add/update/list operation
     * @param args passed from the command line. Can be adding, updating
     * deleting a user or listing all the current users in the password file.
     */
    public static int performOperation(String[] args) 
        throws com.jalmedex.capeconnect.api.exception.CCException {
        
        int return_status = 0;
        
        if (args.length == 0) {
            printUsage(null);
            return 0;
        }

        try {
            parseArguments(args);
        } catch (Exception exc) {
            printUsage(exc.getMessage());
            return 25;
        }
         
        if (displayHelp == true) {
            printUsage(null);
            return 0;
        } else if (displayVersion == true) {
            try {
                System.err.println("\nPassword utility, " + ProductInfo.getProductDetails() + "\n");
            } catch (Exception exc) {
                System.err.println("Version not available - possibly invalid or missing product information file");
                return 30;
            }
            return 0;
        }

        if (debug == true) {
            LogControl.setDebugEnabledForAll();
            DebugControl.setAllDebugLevels(9);
        }

        UserDetails details = null;
        try {
            details = loadUserDetails(userFile, addUser);
        } catch (com.jalmedex.capeconnect.api.exception.CCException ccExc) {
            Log.critical(ccExc.getMessage());
            return 60;
        }

        try {
            if (listUsers == true) {
                listUserEntries(details);
            } else if (addUser == true) {
                addUserEntry(details, userFile, userName, passPhrase);
            } else if (deleteUser == true) {
                deleteUserEntry(details, userFile, userName);
            } else {
                // Must be update
                updateUserEntry(details, userFile, userName, passPhrase);
            }
        } catch (com.jalmedex.capeconnect.api.exception.CCException ccExc) {
            Log.critical("Error occurred performing operation\n" + ccExc.getMessage());
            return_status = 10;
        }
          
        return return_status;   
    }

    /**
     * Load the user names and passwords from a given file
     * @param filename the name of the file to load the details from
     * @param addUserOperation boolean value indicating whether user operation is ADD
     */
    public static UserDetails loadUserDetails(String filename, boolean addUserOperation) 
        throws com.jalmedex.capeconnect.api.exception.CCException {

        File detailsFile = new File(filename);
        UserDetails details = null;

        if (detailsFile.exists() == false) {

            if (addUserOperation == false) {
                throw new com.jalmedex.capeconnect.api.exception.CCException(
                    CCErrorCodeManager.ERROR_SECURITY_USER_DATA_FILE,
                    "Users file " + filename + " does not exist");
            }

            details = new UserDetails();
        } else {
            boolean fileIsOK = false;
            if (detailsFile.isFile() == true) {
                if (detailsFile.canRead() == true && detailsFile.canWrite() == true) {
                    details = CCAuthenticateDataLoader.load(filename);
                    fileIsOK = true;
                }
            }
            
            if (fileIsOK == false) {
                throw new com.jalmedex.capeconnect.api.exception.CCException(
                    CCErrorCodeManager.ERROR_SECURITY_USER_DATA_FILE,
                    "Error accessing file " + filename + " for read/write");
            }
        }

        return details;
    }

    /**
     * Adds a new user name and password to already loaded details
     * @param details the user details to add the username to
     * @param filename the filename the data should be stored to
     * @param username the name of the user to be added
     * @param passPhrase the passphrase (or simple password) associated with the user
     */
    public static void addUserEntry(UserDetails details, String filename, String username, 
                                    String passPhrase) 
        throws com.jalmedex.capeconnect.api.exception.CCException {

        if (details.containsUser(username) == true) {
            throw new com.jalmedex.capeconnect.api.exception.CCException(
                CCErrorCodeManager.ERROR_SECURITY_USER_DATA_FILE,
                "Error: Username/password file already contains entry for user " + username);
        }

        String hashedPassPhrase = hashPassPhrase(passPhrase, details.getDigestType());

        makeBackupCopy(details, filename);

        // Add the user to memory details
        details.addUser(username, hashedPassPhrase);

        // Store the just updated in-memory user details
        CCAuthenticateDataLoader.store(filename, details);
    }

    /**
     * List the currently registered users in the supplied details
     * @param details the user details whose users are listed
     */

    private static void listUserEntries(UserDetails details) 
        throws com.jalmedex.capeconnect.api.exception.CCException {
        String[] users = details.listUsers();

        System.out.println("\nList of users registered with CCAuthenticate");
        System.out.println("---------------------------------------------");

        for (int i = 0; i < users.length; i++) {
            System.out.println(users[i]);
        }
    }

    /**
     * Updates a user name and password to already loaded details
     * @param details the user details to update the username in
     * @param filename the filename the data should be stored to
     * @param username the name of the user to be updated
     * @param passPhrase the passphrase (or simple password) associated with the user
     */
    public static void updateUserEntry(UserDetails details, String filename, String username, 
                                       String passPhrase)  
        throws com.jalmedex.capeconnect.api.exception.CCException {

        if (details.containsUser(username) == false) {
            throw new com.jalmedex.capeconnect.api.exception.CCException(
                CCErrorCodeManager.ERROR_SECURITY_USER_DATA_FILE,
                "Error: Username/password file does not contain entry for user " + username);
        }

        String hashedPassPhrase = hashPassPhrase(passPhrase, details.getDigestType());

        makeBackupCopy(details, filename);

        deleteUserEntry(details, filename, username);

        // Now add the user back to memory details
        details.addUser(username, hashedPassPhrase);

        // Store the just updated in-memory user details
        CCAuthenticateDataLoader.store(filename, details);
    }

    /**
     * Deletes a user name and associated password from already loaded details
     * @param details the user details to remove the username from
     * @param filename the filename the data should be stored to
     * @param username the name of the user to be removed
     */
    public static void deleteUserEntry(UserDetails details, String filename, String username)
        throws com.jalmedex.capeconnect.api.exception.CCException {

        if (details.containsUser(username) == false) {
            throw new com.jalmedex.capeconnect.api.exception.CCException(
                CCErrorCodeManager.ERROR_SECURITY_USER_DATA_FILE,
                "Error: Username/password file does not contain entry for user " + username);
        }

        makeBackupCopy(details, filename);

        // Remove the user from the memory details
        details.removeUser(username);

        // Store the just updated in-memory user details
        CCAuthenticateDataLoader.store(filename, details);
    }

    /**
     * Get the default Password File to use if one is not supplied on the command line.
     * @return the path of the default user file to use. 
     */
    private static String getDefaultUsersFile() {
        return (CAPE_HOME + "/xmlengine/conf/users.xml");
    }

    /**
     * Set the CapeConnect home
     * @param capeHome the home folder of CCServer
     */
    public static synchronized void setCapeHome(String capeHome) {
        CAPE_HOME = capeHome;
    }

    static {
        String capeHome = System.getProperty("capeconnect.home");
        if (capeHome != null) {

            setCapeHome(capeHome);
        }
    }

    /**
     * Hash the supplied pass phrase 
     * @param passPhrase the value to hash
     * @param digestType the type of digest to use
     */
    public static String hashPassPhrase(String passPhrase, String digestType)
        throws com.jalmedex.capeconnect.api.exception.CCException {
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance(digestType);
        } catch (NoSuchAlgorithmException nsaExc) {
            throw new com.jalmedex.capeconnect.api.exception.CCException(
                CCErrorCodeManager.ERROR_CONFIGURATION,
                "Unable to get message digest instance for digest type " + digestType,
                nsaExc);
        }

        return CCAuthenticate.doHashString(digest, passPhrase);
    }

    /**
     * Moves the user details file aside to a backup file before it is overwritten
     * @param details the user details file to make a backup copy of 
     * @param detailsFileName the user details file name to make a backup copy of
     */
    private static void makeBackupCopy(UserDetails details, String detailsFileName) 
        throws com.jalmedex.capeconnect.api.exception.CCException {

        File detailsFile = new File(detailsFileName);
        if (detailsFile.exists() == true) {
            StringBuffer backupFileName = new StringBuffer(detailsFileName);
            backupFileName.append(BACKUP_SUFFIX);
            File originalFile = new File(detailsFileName);
            File backupFile = new File(backupFileName.toString());
            if (backupFile.exists() == true) {
                backupFile.delete();
            }
            if (originalFile.renameTo(backupFile) == false) {
                throw new com.jalmedex.capeconnect.api.exception.CCException(
                    CCErrorCodeManager.ERROR_SECURITY_USER_DATA_FILE,
                    "Unable to create backup file " + backupFileName.toString());
            }
        }
    }

    /**
     * Parse the command line arguments to see what action is required. Will update
     * global flags that will allow later processing to determine what actions to
     * take: add, update, delete etc
     * @param args Command line arguments passed into the application
     */
    private static void parseArguments(String args[]) 
        throws com.jalmedex.capeconnect.api.exception.CCException {

        String security = null;

        for (int i = 0; i < args.length; i++) {

            if (args[i].equals(ADD_SWITCH) == true) {
                addUser = true;
            } else if (args[i].equals(DELETE_SWITCH) == true) {
                deleteUser = true;
            } else if (args[i].equals(USERNAME_SWITCH) == true) {

                if (i + 1 >= args.length) {
                    throw new com.jalmedex.capeconnect.api.exception.CCException(
                        CCErrorCodeManager.ERROR_CONFIGURATION,
                        "Command line switch \"" + USERNAME_SWITCH + "\" must have user's name");
                }

                userName = args[++i];
            } else if (args[i].equals(PASSPHRASE_SWITCH) == true) {

                if (i + 1 >= args.length) {
                    passPhrase = "";
                } else {
                    if (args[i + 1].trim().length() == 0) {
                        passPhrase = "";
                        ++i;
                    } else if (args[i + 1].charAt(0) == '-') {
                        passPhrase = "";
                    } else {
                        passPhrase = args[++i];
                    }
                }
            } else if (args[i].equals(FILE_SWITCH) == true) {

                if (i + 1 >= args.length) {
                    throw new com.jalmedex.capeconnect.api.exception.CCException(
                        CCErrorCodeManager.ERROR_CONFIGURATION,
                        "Command line switch \"" + FILE_SWITCH + "\" must have file name");
                }

                userFile = args[++i];
            } else if (args[i].equals(VERSION_SWITCH) == true) {
                displayVersion = true;
                return;
            } else if (args[i].equals(HELP_SWITCH) == true) {
                displayHelp = true;
                return;
            } else if (args[i].equals(LIST_SWITCH) == true) {
                listUsers = true;
            } else {
                throw new com.jalmedex.capeconnect.api.exception.CCException(
                    CCErrorCodeManager.ERROR_CONFIGURATION,
                    "Unexpected switch/argument " + args[i]);
            }
        }

        if (userFile == null || userFile.length() == 0) {
            userFile = getDefaultUsersFile();
            System.out.println("Using default users file  : " + userFile);
        }

        if (addUser == true && deleteUser == true) {
            throw new com.jalmedex.capeconnect.api.exception.CCException(
                CCErrorCodeManager.ERROR_CONFIGURATION,
                "Mutually exclusive command line switches \"" +
                ADD_SWITCH + "\" and \"" + DELETE_SWITCH + "\"");
        }

        updateUser = (!(addUser == true || deleteUser == true ||
                        listUsers == true));

        if (passPhrase == null && (addUser == true || updateUser == true)) {
            throw new com.jalmedex.capeconnect.api.exception.CCException(
                CCErrorCodeManager.ERROR_CONFIGURATION,
                "Password phrase must be supplied when adding/updating a user entry");
        }

        if ((userName == null || userName.length() == 0) &&
            (addUser == true || updateUser == true)) {
            throw new com.jalmedex.capeconnect.api.exception.CCException(
                CCErrorCodeManager.ERROR_CONFIGURATION,
                "User name must be supplied when adding/updating a user entry");
        }
    }

    /**
     * Output the usage and help for this command to the command line
     * @param reason error message to specify why usage instructions are being shown
     */
    private static void printUsage(String reason) {

        if (reason != null) {
            System.out.println("Error: " + reason);
        }

        System.out.println("\nUsage: ccpasswd -version");
        System.out.println("       ccpasswd [ -add | -delete ] -username userName -passphrase passPhrase [ -file filename ]");
        System.out.println("       ccpasswd -list\n");
        System.out.println("       ccpasswd -help\n");

        System.out.println("       " + LIST_SWITCH + "       Lists the users which have been added");
        System.out.println("       " + ADD_SWITCH + "        Add a new user entry");
        System.out.println("       " + DELETE_SWITCH + "     Remove an existing user entry");
        System.out.println("       " + FILE_SWITCH + "       Password file");
        System.out.println("       " + HELP_SWITCH + "       Display this message");
        System.out.println("       " + USERNAME_SWITCH + "   Name of the user whose entry is being modified");
        System.out.println("       " + PASSPHRASE_SWITCH + " Password or phrase to be used for this user");
        System.out.println("       " + VERSION_SWITCH + "    Display version information");
    }
}
