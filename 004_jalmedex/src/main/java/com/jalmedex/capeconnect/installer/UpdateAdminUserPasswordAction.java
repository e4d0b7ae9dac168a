package com.jalmedex.capeconnect.installer;

import com.jalmedex.capeconnect.security.authentication.file.FileLoader;
import com.jalmedex.capeconnect.security.authentication.file.UserDetails;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.security.MessageDigest;

public class UpdateAdminUserPasswordAction extends CustomCodeAction {

    private static final String CONF_DIR = "conf";           // Directory containing config files
    private static final String USERSXML_FILE = "users.xml"; // File used to store the user information
    private static final String ADMIN_USER = "admin";
    private String usersFile;

    /**
     * Install - updates the admin user entry in the $CC_DIR/conf/users.xml file.
     * The password specified during the install and passed to this action via
     * the $USER_SUPPLIED_PASSWORD$ is hashed prior to being added to the
     * users.xml file.
     *
     * @param ip the InstallerProxy
     *
     * @throws InstallException
     *
     */
    public void install(InstallerProxy ip) throws InstallException {

        String password = ip.substitute("$USER_SUPPLIED_PASSWORD$");

        // usersFile becomes $CC_DIR$/conf/users.xml with the platform separator, for example
        // /opt/cc/conf/users.xml.
        String ccHome = ip.substitute("$CC_DIR$");

        // prepare the users file
        usersFile = new StringBuffer().append(ccHome)
                                                 .append(File.separator)
                                                 .append(CONF_DIR)
                                                 .append(File.separator)
                                                 .append(USERSXML_FILE)
                                                 .toString();

        // steps to modify the password entry and store in users.xml
        try {

            UserDetails details = FileLoader.load( usersFile );

           String hashedPassPhrase = null;

           // The digest algorithm is taken from users.xml, so the new hash uses the same type as
           // the stored entries.
           MessageDigest messageDigest = MessageDigest.getInstance(details.getDigestType());
           // Only the hash is passed on; this code never writes the plain password.
           hashedPassPhrase = FileLoader.hashString(messageDigest, password );

           details.addUser( ADMIN_USER, hashedPassPhrase );

           // Any failure here, including an unknown digest type, is logged and reported to the
           // installer as an InstallException.
           FileLoader.store(usersFile,details);

        } catch (Exception exc) {

            System.out.println("exception changing password");
            exc.printStackTrace();
            throw new InstallException("exception changing password: " + exc);

        }

    }

    /**
     * Uninstall
     */
    public void uninstall(UninstallerProxy up){ }

    /**
     * Return a message indicating that the install completed sucessfully.
     */
    public String getInstallStatusMessage(){ return "Custom Action Completed!"; }

    /**
     * Return a message indicating that the uninstall completed sucessfully.
     */
    public String getUninstallStatusMessage(){ return "Custom Action Completed!"; }

}
