package com.jalmedex.capeconnect;

import com.jalmedex.cmdline.UserInput;

import com.orbware.licensing.LicenseManager;
import com.orbware.licensing.LicensingException;

import java.lang.reflect.Method;

/**
 * This is the main class for booting the CapeConnect system. 
 */
public final class CapeConnect 
{

    /**
     * Both classes are looked up by name in main, and their static methods are invoked by
     * reflection.
     */
    private static final String SERVER_BOOTSTRAP_CLASSNAME = 
        "org.appserver.server.ServerBootstrap";

    private static final String DEPLOYER_DAEMON_CLASSNAME = 
        "com.jalmedex.capeconnect.deployer.DeployerDaemon";

    /** The name of the license file  */
    public static final String LICENSE_FILE = "cclicense.txt";

    /** The main error string */
    public static final String NO_VALID_LICENSE = "NO VALID LICENSE FOUND.";


    /**
     * Checks that a valid license exists
     * 
     * @throws LicensingException if no license available
     */
    public static final void checkLicense() throws LicensingException
    {
        // Called only for its exception; the license it returns is discarded.
        LicenseManager.getLicense(LICENSE_FILE);
    }


    /**
     * All booting for the CapeConnect system starts here
     * 
     * @param args command line arguments
     */
    public final static void main(String[] args) 
    {
        // A -nolog argument in any letter case clears log4j.configuration before the server
        // starts; args are still passed on unchanged.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-nolog")) {
                System.getProperties().remove("log4j.configuration");
                break;
            }
        }

        try {
            // The license is checked first, so without one neither the server nor the deployer
            // daemon is started.
            checkLicense();

            // start up the server
            Class bootstrapClass = Class.forName(SERVER_BOOTSTRAP_CLASSNAME);

            // The String[] Class is looked up on first use and kept in stringArrayClass.
            Class[] argTypes = new Class[] { (stringArrayClass == null) 
                                             ? (stringArrayClass = classForName("[Ljava.lang.String;")) 
                                             : stringArrayClass };
            // args is wrapped so invoke passes the whole array as main's single parameter instead
            // of spreading its elements as separate arguments.
            Object[] argList = new Object[] { args } ;

            Method mainMethod =
                    bootstrapClass.getDeclaredMethod("main", argTypes);
            // The deployer daemon is started only after the server's main has returned.
            mainMethod.invoke(null, argList);

            // start up the deployer daemon
            Class daemonClass = Class.forName(DEPLOYER_DAEMON_CLASSNAME);
            Method daemonStartMethod =
                    daemonClass.getDeclaredMethod("startInstance");
            // Static method, so invoke takes no target.
            daemonStartMethod.invoke(null);
        } catch (LicensingException le) { // Handle this first as is more specific
            // Failures while prompting are ignored so the process still exits with status 1.
            try {
                System.out.println(le.getMessage());
                UserInput.read("Press ENTER to continue...");
            } catch (Exception e) { }
            
            System.exit(1);
        } catch (Exception error) {
            // Any other failure, including a missing class or method, halts with status 1.
            error.printStackTrace();
            System.out.println("Server failed to start - halting");
            System.exit(1);
        }
    }

    

	/**
	 * <p>
	 * Shortcut for <code>Class.forName(className)</code>
	 * </p>
	 * <p>
	 * however, this method converts those pesky <code>ClassNotFoundException</code>s
	 * into <code>NoClassDefFoundError</code>s
	 * 
	 * @param className the name of the class
	 * @return the loaded class
	 */
    static Class classForName(String className) {
    	// Callers need not catch ClassNotFoundException; a missing class surfaces as an Error
    	// carrying the same message.
    	try {
    		return Class.forName(className);
    	} catch (ClassNotFoundException ex) {
    		throw new NoClassDefFoundError(ex.getMessage());
    	}
    }




    
	/**
	 * Null until main first fills it.
	 */
	static Class stringArrayClass;
    
}
