package com.jalmedex.security.ccauthenticate;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.orbware.config.BaseConfigHandler;
import com.orbware.config.Config;

/**
 * Class used to manage user passwords
 */
public class CCPasswordManager {
    
    /** Module/product name of this utility */
    private static final String MODULE = 
        "capeconnect.security.ccpasswordmanager";

    /** Debug flag */
    protected static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

    /** Module logger for use with error and debug logging */
    protected static final Logger mLogger = LogControl.getLogger(MODULE);

    private static final String CONFIG_SECURITY_SCOPE = "capeconnect/security";
    private static final String CONFIG_USER_SECURITY_FILE =
                                           "capeconnect/securityauthentication/user_passwords";
    private static final String DEFAULT_USER_SECURITY_FILE ="conf/users.xml";

    /** 
     * The CCPassword instance that this class uses. 
    */
    private CCPassword _passwordTool;

    /**
     * Constructor
     */
    public CCPasswordManager () {
        this._passwordTool = new CCPassword();
    }


    /**
     * Change the password for for a user
     * @param userName username of password to be updated.
     * @param oldPassword.
     * @param newPassword.
     * @param repeatNewPassword.
     */
    public void changePassword ( String userName,
                                 String oldPassword,
                                 String newPassword,
                                 String repeatNewPassword) 
        throws CCException {

        if (newPassword.equals(repeatNewPassword) == false) {
            throw new CCException(
                    CCErrorCodeManager.ERROR_SECURITY_OPERATION,
                    "New password specified twice do not match");
        }            

        UserDetails details = null;
        String      userFile = null;
        Config      config;
        config = Config.getSystemConfig(2);
        userFile = ((BaseConfigHandler) config).getString(CONFIG_USER_SECURITY_FILE,
                                    DEFAULT_USER_SECURITY_FILE);
        
        try {
            details = CCPassword.loadUserDetails(userFile, false);
        } catch (com.jalmedex.capeconnect.api.exception.CCException ccExc) {
            throw new CCException(
                CCErrorCodeManager.ERROR_SECURITY_OPERATION,
                "Unknown User - "+ userName);

        }

        if (details == null) {
            throw new CCException(
                CCErrorCodeManager.ERROR_SECURITY_OPERATION,
                "User - "+ userName+" not registered with CapeConnect authentication service");
        }
           
        // Now see if we have been passed a username and password that matches
        // our list of users and login details.

        String hashedPassPhrase = CCPassword.hashPassPhrase(oldPassword, details.getDigestType());
        if (!hashedPassPhrase.equals(details.getUserPassPhrase(userName))) {

            throw new CCException(
                CCErrorCodeManager.ERROR_SECURITY_OPERATION,
                "Invalid old password for User - "+ userName);
        }

        this._passwordTool.updateUserEntry(details, userFile, userName, newPassword);

    }
}
