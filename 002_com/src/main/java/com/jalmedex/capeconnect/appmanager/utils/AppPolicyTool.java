package com.jalmedex.capeconnect.appmanager.utils;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.AppManager;
import com.jalmedex.capeconnect.appmanager.data.AppDetails;
import com.jalmedex.capeconnect.appmanager.data.InterfaceDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerInterfaceDetails;
import com.jalmedex.utils.ProductInfo;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.utils.XmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Command line utility for managing the application policies held in the
 * web service map and server map files.
 * 
 */
public class AppPolicyTool { 
   /**
    * Logging interface
    */
   private static final Logger logger =       LogControl.getLogger(AppPolicyTool.class.getName());

   /**
    * The default "." resolves against the working directory. It is replaced by the
    * capeconnect.home system property when that is set. All four map paths are built from this
    * value.
    */
   private static String mCapeHome = ".";

   /*
    * Permitted switches - note that entries in the interfaceComponents list contain
    *  an interface name, followed by an optional comma and WSDL binding name, an 
    *  optional second comma and target object name
    */
   private static final String ADD_SWITCH = "-add";
   private static final String DELETE_SWITCH = "-delete";
   private static final String LIST_SWITCH = "-list";
   private static final String INTERFACE_SWITCH = "-interface";
   private static final String COMPONENT_SWITCH = "-component";
   private static final String SETDEFAULT_SWITCH = "-setdefault";
   private static final String WEBAPP_SWITCH = "-webapp";
   private static final String SERVER_SWITCH = "-server";
   private static final String SECURITY_SWITCH = "-security";   
   private static final String VERSION_SWITCH = "-version";
   private static final String DEBUG_SWITCH = "-debug";

   // Variables associated with command-line arguments
   private static boolean debug = false;
   private static boolean addApp = false;
   private static boolean deleteApp = false;
   private static boolean updateApp = false;
   private static String webapp = null;
   private static Boolean securityIsOn = null;
   private static String server = null;
   private static String interfaceName = null;
   private static String bindingName = null;
   private static String targetName = null;
   private static boolean setDefault = false;
   private static boolean displayVersion = false;
   private static boolean listApp = false;
   private static boolean listServer = false;
   private static List interfaceComponents = null;


   static {
        // Test for system property to see if we can change the CCHOME directory
        String capeHome = System.getProperty("capeconnect.home");

        if (capeHome != null) {
            // Set it
            setCapeHome(capeHome);
        }
    }
  
  /**
   * Main method, called when application is run from command line
   *
   * @param args  Arguments of application
   */
  public static void main(String[] args) {
    // Ensure that SAXParserFactory and DocumentBuilderFactory are set to an 
    // appropriate class
    XmlUtils.initJaxpSettings();

    int exit_status = 0;

    try {
        // Exit codes: 0 on success or when usage is printed, 20 for a CCException escaping
        // performOperation, 25 for bad arguments, 30 when the version is unavailable, 60 when
        // loading fails and 70 when the operation fails.
        exit_status = performOperation(args);
    } catch (CCException ccExc)
    {
        exit_status = 20;
    }

    System.exit(exit_status);
  }

    /**
     * AppPolicyTool.performOperation
     *
     * Parses the command line arguments and performs the requested operation.
     *
     * @param args command line arguments passed as parameters
     * @return Exit status of operation i.e. 0 OK, non-zero on error
     *
     * @exception CCException
     */
    public static int performOperation(String[] args) throws CCException {
        int return_status = 0;    /* Task return code */

        if (args.length == 0) {
            printUsage(null);

            // With no arguments, the usage text is printed and the run counts as a success.
            return 0;
        }

        try
        {
            // Processing of command line arguments
            parseArguments(args);
        } catch (Exception exc) {
            System.err.println("error is " + exc);
            printUsage(exc.getMessage());
            // The parse error message is printed both on standard error and in the usage text.
            return 25;
        }

        // The version check comes before the maps are loaded, so it works without any map files.
        // The output goes to standard error.
        if (displayVersion == true)
        {
            try {
                System.err.println("\nApplication Policy utility, " + ProductInfo.getProductDetails() + "\n");
                return  0;
            } catch (Exception exc) {
                System.err.println("Version not available - possibly invalid or missing product information file");
                return  30;
            }
        }

        if (debug) {
            LogControl.setDebugEnabledForAll();
            DebugControl.setAllDebugLevels(9);
        }

        AppManager appManager = null;

        // The first task performed is to load the application policies.  If any
        // import errors occur these will be flagged now and the program will
        // exit before performing any action.
        try
        {
            // The maps are loaded before any action, so a load failure returns 60 with nothing
            // written.
            appManager = loadWebAppPolicies();
        }
        catch (CCException ccExc)
        {
            logger.fatal(ccExc.getMessage());
            return 60;
        }

        // A null value means -security was not given. Add and update then inherit the current
        // default policy, and setdefault rewrites the default with its existing value. Every
        // operation below therefore receives a non-null value.
        if (securityIsOn == null) {
            securityIsOn = new Boolean(appManager.getDefaultIsSecurityEnabled());
        }

        // Perform operation as specified on command line
        try {
            // The branch order decides precedence when several flags are set; for example, -add
            // together with -setdefault runs the add. The final branch handles -setdefault.
            if (addApp)
            {
                addWebAppEntry(appManager, webapp, server, securityIsOn, interfaceComponents);
            }
            else if (deleteApp)
            {
                deleteWebAppEntry(appManager, webapp);
            }
            else if (updateApp)
            {
                updateWebAppEntry(appManager, webapp, server, securityIsOn, interfaceComponents);
            } 
            else if (listApp) 
            {
                listWebAppDetails(appManager, webapp);
            } 
            else if (listServer) 
            {
                listServerDetails(appManager, server);
            } 
            else 
            {
                setDefaultAppPolicy(appManager, server, securityIsOn);
            }

        } catch (CCException ccExc)
        {
            logger.fatal("Error occurred performing operation\n" + ccExc.getMessage());
            return_status = 70;
        }


        return return_status;
    }

    public synchronized static void setCapeHome(String capeHome) {
        mCapeHome = capeHome;
    }

    public static String getCapeHome() {
        return mCapeHome;
    }

    /**
     * The paths are joined with "/", so the home value should not end with a separator.
     */
    public static String getXMLEngineServerMap() {
        return mCapeHome + "/xmlengine/conf/servermap.xml";
    }

    public static String getGatewayServerMap() {
        return mCapeHome + "/gateway/conf/servermap.xml";
    }

    public static String getXMLEngineWebServiceMap() {
        return mCapeHome + "/xmlengine/conf/webservicemap.xml";
    }

    public static String getGatewayWebServiceMap() {
        return mCapeHome + "/gateway/conf/webservicemap.xml";
    }

    /**
     * List details of an application; this method prints to standard out.
     *
     * @param    appManager object that manages XML maps
     * @param    webapp  application name
     *
     */
    public static void listWebAppDetails(AppManager appManager, String webapp) throws CCException {
        AppDetails[] details = getAppDetails(appManager, webapp);

        DetailsUtils.sort(details);

        System.out.println("\nApplication             Security  Server         Interface Name    WSDL Binding  TargetObjectName");
        System.out.println("-----------             --------  ------         --------------    ------------");

        for (int i = 0; i < details.length; i++) {
            String appName = details[i].getName();
            // The application name is padded to 24 columns with at least one space; for example,
            // "echo" (4 characters) gets 20 spaces. A name of 24 characters or more gets a single
            // space, which shifts the later columns.
            int padLength = (appName.length() >= 24) ? 1 : 24 - appName.length();
            System.out.print(details[i].getName());
            for (int index = 0; index < padLength; index++) {
                System.out.print(" ");
            }
            // "enabled " carries a trailing space so both values are eight characters wide.
            String security = (details[i].isSecurityEnabled()) ? "enabled " : "disabled";
            System.out.print(security);

            ServerInterfaceDetails[] serverDetails = details[i].getServerInterfaceDetails();
            for (int loop = 0; loop < serverDetails.length; loop++) {
                // Print out interface details
                InterfaceDetails[] ifDetails = serverDetails[loop].getInterfaceDetails();
                // The first server name finishes the application's line. Interface rows follow on
                // their own lines, indented by 49 spaces.
                System.out.println("  " + serverDetails[loop].getName());
                for (int index = 0; index < ifDetails.length; index++) {
                    Properties properties = ifDetails[index].getProperties();
                    System.out.print("                                                 " + ifDetails[index].getName() + "    " +  
                            ifDetails[index].getWSDLBindingName() + "    " + 
                            ifDetails[index].getTargetName());
                    if (properties.size() > 0) {
                        System.out.print(" (properties: " + ifDetails[index].getProperties() + ")");
                    }
                    System.out.println();

                }
            }
        }
    }

    public static AppDetails[] getAppDetailsArray(String webapp) throws CCException {
        boolean addApp = false;

        AppManager appManager = loadWebAppPolicies();
        return getAppDetails(appManager, webapp);
    }

    private static AppDetails[] getAppDetails(AppManager appManager, String webapp) throws CCException {
        AppDetails[] appArray = null;

        // "all" and "default" are matched case-sensitively before any lookup, so an application
        // with one of those names cannot be listed on its own.
        if (webapp.compareTo("all") == 0) 
        {
            // The array is sized from the count, so the count and the enumeration must yield the
            // same number of entries.
            appArray = new AppDetails[appManager.getNumberOfAppDetails()];

            Enumeration appKeys = appManager.getAppDetailsEnumeration();

            int index = 0;
            while (appKeys.hasMoreElements())
            {
                String appName = (String)appKeys.nextElement();
                appArray[index++] = appManager.getAppDetails(appName);
            } 

            return appArray;
        }
        else if (webapp.compareTo("default") == 0) 
        {
            // The default policy is not a stored entry. It is built here under the name
            // "(default)" with a single empty InterfaceDetails.
            appArray = new AppDetails[1];

            // webapp is default so construct string to reflect this
            String server = appManager.getDefaultServerName();
            if (server == null) {
                server = "(no default server)";
            }
            boolean securityIsOn = appManager.getDefaultIsSecurityEnabled();
            ServerInterfaceDetails serverDetails = new ServerInterfaceDetails(server, new InterfaceDetails());
            appArray[0] = new AppDetails("(default)", securityIsOn, serverDetails);
        } 
        else
        {
            // See if application file contains an entry for webapp
            if (appManager.containsAppDetails(webapp) == false) 
            {
                throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                        "Error: Web Services Application file does not contain an entry for application: " + webapp);
            } 

            appArray = new AppDetails[1];

            // Get details for requested application
            appArray[0] = appManager.getAppDetails(webapp);
        }

        return appArray;
    }

    /**
     * Load web service application policy information from default files.
     *
     * @return Returns an initialised AppManager object for the server map
     *         and web service map files
     *
     */
    private static AppManager loadWebAppPolicies() throws CCException {
        String serverFilename = getXMLEngineServerMap();
        File serverFile = new File(serverFilename);

        String webServiceFilename = getXMLEngineWebServiceMap();
        File webServiceFile = new File(webServiceFilename);

        AppManager details = new AppManager(serverFile, webServiceFile);

        // Check file exists
        if (serverFile.exists() == false)
        {
            throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
                        "Server map security policy file " + serverFilename + " does not exist");
        }

        // Check if file is valid and can be accessed for read/write
        boolean fileIsOK = false;

        // Write access is required even for -list, because every operation goes through this
        // loader. Only the server map is checked here, and init runs only after the checks pass.
        if ((serverFile.isFile()) && (serverFile.canRead()) && (serverFile.canWrite()))
        {
           // File is valid, load it
           details.init();
        } else {
            // File could not be accessed, flag this and exit 
            throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
                        "Error accessing file " + serverFilename + " for read/write");

        }

        return details;
    }

    private static void addWebAppEntry(AppManager details, String webapp, String server, Boolean securityIsOn, List interfaceComponents) throws CCException
    {
        if (details.containsAppDetails(webapp)) {
            throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                        "Error: Web Services Application file already contains an entry for application: " + webapp);
        } 

        // An empty server name skips the existence check.
        if ((server.length() != 0) && 
                (details.containsServerDetails(server) == false)) {
            throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                        "Error: Web Services Application file does not contain an entry for server: " + server);
        }

        // Make backup copy of file
        makeBackupCopy(details);

        // getInputInterfaceDetails reads the list built by parseArguments, so this must run after
        // parsing.
        ServerInterfaceDetails serverDetails = new ServerInterfaceDetails();
        serverDetails.setName(server);
        serverDetails.setInterfaceDetails(getInputInterfaceDetails());
        // securityIsOn must be non-null. performOperation fills it in before calling.
        AppDetails newEntry = new AppDetails(webapp, securityIsOn.booleanValue(), serverDetails);

        details.addAppDetails(newEntry);

        updateMapFiles(details);
    }

    private static void updateWebAppEntry(AppManager details, String webapp, String server, Boolean securityIsOn, List interfaceComponents)  throws CCException
    {
        if (details.containsAppDetails(webapp) == false) {
            throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                        "Error: Web Services Application file does not contain an entry for application: " + webapp);
        } 

        // Both checks run before the old entry is deleted, so an unknown application or server
        // fails with nothing removed or rewritten.
        if ((server.length() != 0) && 
                (details.containsServerDetails(server) == false)) {
            throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                        "Error: Web Services Application file does not contain an entry for server: " + server);
        }

        // Delete old entry
        deleteWebAppEntry(details, webapp);

        // Write new entry
        ServerInterfaceDetails serverDetails = new ServerInterfaceDetails();
        // deleteWebAppEntry has already backed up and stored the maps without this entry. The
        // store below writes them again with the new entry, so the files briefly hold neither
        // version.
        serverDetails.setName(server);
        serverDetails.setInterfaceDetails(getInputInterfaceDetails());
        AppDetails newEntry = new AppDetails(webapp, securityIsOn.booleanValue(), serverDetails);

        details.addAppDetails(newEntry);

        updateMapFiles(details);
    }

    private static void deleteWebAppEntry(AppManager details, String webapp) throws CCException
    {
        if (details.containsAppDetails(webapp) == false) {
            throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                        "Error: Web Services Application file does not contain an entry for application: " + webapp);
        } 

        // Make backup copy of file
        makeBackupCopy(details);

        // Remove old entry
        details.removeAppDetails(webapp);

        updateMapFiles(details);
    }

    /**
     * The backup is written before the server name is checked, so an unknown server still leaves
     * both web service maps rewritten before the exception.
     */
    private static void setDefaultAppPolicy(AppManager details, String server, Boolean securityIsOn) throws CCException
    {
        // Make backup copy of file
        makeBackupCopy(details);

        if (securityIsOn != null) {
            details.setDefaultIsSecurityEnabled(securityIsOn);
        }

        // A null or empty server name leaves the default server unchanged.
        if ((server != null) && (server.length() != 0))
        {
            if (details.containsServerDetails(server) == false) {
                throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                        "Error: Web Services Application file does not contain an entry for server: " + server);
            }
            details.setDefaultServerName(server);
        } 

        updateMapFiles(details);
    }

    /**
     * List details of a Web Services server; this method prints to standard out.
     *
     * @param    appManager object that manages XML maps
     * @param    serverName  Web Services server name
     *
     */
    public static void listServerDetails(AppManager appManager, String serverName) throws CCException {
        ServerDetails[] details = getServerDetails(appManager, serverName);

        DetailsUtils.sort(details);

        System.out.println("\nServer                    Type          Properties");
        System.out.println("------                    ----          ----------");

        for (int i = 0; i < details.length; i++) {
            String thisServer = details[i].getName();
            // The name is padded to 26 columns and the type to 14; for example, "local" gets 21
            // spaces. That makes 40 columns, which matches the 40-space indent used for
            // continuation lines below.
            int padLength = (thisServer.length() >= 26) ? 1 : 26 - thisServer.length();
            System.out.print(thisServer);
            for (int index = 0; index < padLength; index++) {
                System.out.print(" ");
            }

            String typeName = details[i].getType();
            padLength = (typeName.length() >= 14) ? 1 : 14 - typeName.length();
            System.out.print(typeName);
            for (int index = 0; index < padLength; index++) {
                System.out.print(" ");
            }

            // Display client properties if present
            Properties properties = details[i].getLookupProperties();
            // This becomes true once anything is printed after the type, so every later line needs
            // the 40-space indent to stay under the properties column.
            boolean padProperties = false;
            if (properties != null) {
                if (properties.size() > 0) {
                    System.out.println("lookup: " + properties);
                    padProperties = true;
                }
            }

            // Display list of client libraries
            File[] libFiles = details[i].getClientLibraryList();
            if (libFiles != null)
            {
                if (libFiles.length > 0)
                {
                    // "client libraries: " is 18 characters, matched by the 18 spaces used for the
                    // following libraries.
                    boolean first = true;

                    for (int index = 0; index < libFiles.length; index++)
                    {
                        if (padProperties == true)
                        {
                            System.out.print("                                        ");
                        }

                        if (first == true)
                        {
                            System.out.print("client libraries: ");
                        }
                        else
                        {
                            System.out.print("                  ");
                        }

                        padProperties = true;
                        first = false;

                        System.out.println(libFiles[index].getPath());
                    }
                }
            }

            // Display any configuration properties present
            properties = details[i].getConfigProperties();
            if (properties != null) {
                if (properties.size() > 0) {
                    if (padProperties == true)
                    {
                        System.out.print("                                        ");
                    }
                    System.out.println("config: " + properties);
                }
            }
        } // end for each ServerDetails

        System.out.println("");
    }

    public static ServerDetails[] getServerDetailsArray(String serverName) throws CCException {
        boolean addApp = false;

        AppManager appManager = loadWebAppPolicies();
        return getServerDetails(appManager, serverName);
    }

    private static ServerDetails[] getServerDetails(AppManager appManager, String serverName) throws CCException {
        ServerDetails[] serverArray = null;

        if (serverName.compareTo("all") == 0) {
            serverArray = new ServerDetails[appManager.getNumberOfServerDetails()];

            Enumeration serverKeys = appManager.getServerDetailsKeysEnumeration();

            int index = 0;
            while (serverKeys.hasMoreElements()) {
                String server = (String)serverKeys.nextElement();
                serverArray[index++] = appManager.getServerDetails(server);
            } 
        } else if (serverName.compareTo("default") == 0) {

            // serverName is default so look up the default server name
            String server = appManager.getDefaultServerName();

            // Check that a default server is configured
            if (server == null) {
                // Unlike the application listing, which prints a placeholder, a missing default
                // server is an error here.
                throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                        "Error: Web Services server map file does not contain a default server entry");
            }

            serverArray = new ServerDetails[1];

            // Get details for requested server
            serverArray[0] = appManager.getServerDetails(server);
        } else {
            // See if server map file contains an entry for serverName
            if (appManager.containsServerDetails(serverName) == false) {
                throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                        "Error: Web Services server map file does not contain an entry for server: " + serverName);
            } 

            serverArray = new ServerDetails[1];

            // Get details for requested server
            serverArray[0] = appManager.getServerDetails(serverName);
        }

        return serverArray;
    }

    /**
     * Writes the current web service map to the XML engine web service map
     * file and to the gateway web service map file.
     *
     * @param   details AppManager object managing current web service map
     * 
     */
    private static void makeBackupCopy(AppManager details) throws CCException 
    {
        // This writes the maps as loaded, before the caller changes anything, to the XML engine
        // file and to the gateway web service map. Unlike updateMapFiles, the gateway write here
        // does not depend on that file existing. The server map is not written here.
        String fileName = details.getWebServiceMapFile().getAbsolutePath();

        // Always write a copy of the existing map with new schema
        AppManager.storeWebServiceMap(fileName, details);
        AppManager.storeWebServiceMap(getGatewayWebServiceMap(), details);
    }

    /**
     * Stores current settings for web service map file and server map file.
     * 
     * @param   details AppManager object that holds current settings
     */
    private static void updateMapFiles(AppManager details) throws CCException {
        // Always write out a refreshed copy of the file using the latest schema
        details.storeWebServiceMap();

        // Always write out a refreshed copy of the server map file using the 
        // latest schema
        details.storeServerMap();

        // The gateway copies are refreshed only when the gateway files already exist. They are
        // never created here.
        String gatewayWSMapFileName = getGatewayWebServiceMap();
        File gatewayWSMapFile = new File(gatewayWSMapFileName);
        String gatewayServerMapFileName = getGatewayServerMap();
        File gatewayServerMapFile = new File(gatewayServerMapFileName);

        // Only write gateway files if they exist
        if (gatewayWSMapFile.exists() == true) {
            AppManager.storeWebServiceMap(gatewayWSMapFileName, details);
        }
        if (gatewayServerMapFile.exists() == true) {
            AppManager.storeServerMap(gatewayServerMapFileName, details);
        }

        // This runs after the gateway copies are written, so those copies are stored while the
        // old-layout flag is still set.
        if (details.isCapeConnectTwoServerMap()) {
            logger.info("Detected old servermap - converting to new layout");
            details.storeServerMap();
            details.setCapeConnectTwoServerMap(false);
        }
    }

    /**
     * Parse command line arguments and determine what operation is
     * required.
     *
     * @param args Arguments of application
     */

    private static void parseArguments(String[] args) throws CCException {
        boolean listOperation = false;
        String security = null;
        String componentName = null;

        // The switch fields are static and performOperation is public, so a second call in the
        // same JVM would otherwise inherit the flags from the first. resetSwitches sets
        // interfaceComponents to null, so the new list must be created after it and before any
        // -component is parsed.
        resetSwitches();
        interfaceComponents = new ArrayList();

        // Process command line arguments
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals(ADD_SWITCH))
                {
                    addApp = true;
                }
                else if (args[i].equals(DELETE_SWITCH)) 
                {
                    deleteApp = true;
                } 
                else if (args[i].equals(WEBAPP_SWITCH)) 
                {
                    // Check to see if next argument exists
                    if (i + 1 < args.length) 
                    {
                        // The pre-increment consumes the value, so it is not parsed again as a
                        // switch.
                        webapp = args[++i];
                    } 
                    else 
                    {
                        throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                                "Command line switch \"" + WEBAPP_SWITCH + "\" must have application name");
                    }
                } 
                else if (args[i].equals(SERVER_SWITCH)) 
                {
                    // Check to see if next argument exists
                    if (i + 1 < args.length) 
                    {
                        server = args[++i];
                    } 
                    else 
                    {
                        throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                                "Command line switch \"" + SERVER_SWITCH + "\" must specify a server name");
                    }
                }
                else if ((args[i].equals(INTERFACE_SWITCH)) || (args[i].equals(COMPONENT_SWITCH)))
                {
                    // Check to see if next argument exists
                    if (i + 1 < args.length) 
                    {
                        // -interface and -component are synonyms. Each occurrence adds one entry,
                        // kept in command line order.
                        componentName = args[++i];
                        addComponentToList(componentName);
                    } 
                    else 
                    {
                        throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                                "Command line switch \"" + args[i] + "\" must be followed by component (interfaceName, WSDLBinding and an optional target object name, separated by commas)");                        
                    }
                } 
                else if (args[i].equals(SECURITY_SWITCH)) 
                {
                    // Check to see if next argument exists
                    if (i + 1 < args.length) 
                    {
                        // Only the exact lowercase "on" and "off" are accepted.
                        security = args[++i];

                        // Check argument for correct values
                        if ((security.compareTo("on") == 0) || 
                            (security.compareTo("off") == 0)) 
                        {
                            boolean securityFlag = (security.compareTo("on") == 0) ? true : false;
                            securityIsOn = new Boolean(securityFlag);
                        } 
                        else 
                        {
                            throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                                    "Command line switch \"" + SECURITY_SWITCH + "\" must have \"on\" or \"off\" setting");
                        }
                    } 
                    else 
                    {
                        throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                                    "Command line switch \"" + SECURITY_SWITCH + "\" must have \"on\" or \"off\" setting");                        
                    }
                } 
                else if (args[i].equals(SETDEFAULT_SWITCH)) 
                {
                    setDefault = true;
                } 
                else if (args[i].equals(VERSION_SWITCH))
                {
                    displayVersion = true;
                    // -version ends parsing at once. Arguments after it are never examined, even
                    // unknown ones, and the checks after the loop are skipped. Arguments before it
                    // are still parsed and can still fail.
                    return;
                }
                else if (args[i].equals(LIST_SWITCH))
                {
                    listOperation = true;
                }
                else if (args[i].equals(DEBUG_SWITCH))
                {
                    // addComponentToList logs only when debug is already set, so components given
                    // before -debug are not logged.
                    debug = true;
                    // Set debugging on for logger
                    logger.setDebugEnabled(true);
                }
                else 
                {
                    throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                            "Unexpected switch/argument " + args[i]);
                }
            }

            // -webapp takes priority over -server. -list with neither of them sets no list flag,
            // and the arguments are then handled as an update.
            if (listOperation)
            {
                if ((webapp != null) && (webapp.length() > 0))
                {
                    listApp = true;
                } 
                else if ((server != null) && (server.length() > 0))
                {
                    listServer = true;
                }
            }

            // If the only input is a "-setdefault" switch then the user did not intend to
            // modify the security policy for an application
            if (webapp == null || webapp.length() == 0) {
                // The application name may be omitted only for -setdefault or a server listing.
                if (!setDefault && !listServer) {
                    throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                                "Must specify application name with \"" + WEBAPP_SWITCH + "\" for update operation");
                }
            }

            if (addApp && deleteApp)
            {
                throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                        "Mutually exclusive command line switches \"" + ADD_SWITCH + "\" and \"" + DELETE_SWITCH + "\"");
            }

            // Set update flag if no add, delete, setdefault or list operation specified
            updateApp = !(addApp || deleteApp || setDefault || listApp || listServer);

            // All add, update and setdefault operations require a server name
            if (addApp || updateApp || setDefault) {
                // -setdefault also needs -server here, even though setDefaultAppPolicy would leave
                // the default server unchanged for an empty name.
                if ((server == null) || (server.length() == 0)) {
                    throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                            "Must specify server name with \"" + SERVER_SWITCH + "\" switch");
                }
            }
            // All add and update operations require a component name
            if (addApp || updateApp) {
                // componentName holds only the last -component value, so only that one is checked
                // for emptiness.
                if ((componentName == null) || (componentName.length() == 0)) {
                    throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                                    "Must specify component name with \"" + COMPONENT_SWITCH + "\" switch");
                }
            }
    }


    /**
     * Prints a short description of application's operation.
     */
    private static void printUsage(String reason) {
        if (reason != null) {
            System.out.println("Error: " + reason);
        }

        System.out.println("\nUsage: app-policy -version");
        System.out.println("       app-policy [ -add | -delete ] " + WEBAPP_SWITCH + 
                            " <appName> " + 
                            SERVER_SWITCH + " <serverName> " +
                            COMPONENT_SWITCH + " <interfaceName,WSDL binding,targetName> " +
                            SECURITY_SWITCH + " <on|off>");
        System.out.println("       app-policy " + SETDEFAULT_SWITCH + " " + 
                            SERVER_SWITCH + " serverName " +
                            SECURITY_SWITCH + " <on|off>\n");
        System.out.println("       app-policy " + LIST_SWITCH + " < " + SERVER_SWITCH + 
                            " serverName | " + WEBAPP_SWITCH + " appName>\n");
        System.out.println("       " + ADD_SWITCH + "        Add a new application entry");
        System.out.println("       " + COMPONENT_SWITCH + "  interfaceName, an optional WSDL binding name and optional target object Name for given server, can have multiple entries per server");
        System.out.println("       " + DELETE_SWITCH + "     Remove an existing application entry");
        System.out.println("       " + LIST_SWITCH + "       List details of configured application or server");
        System.out.println("       " + SECURITY_SWITCH + "   Restrict access for application to authenticated users (\"on\" or \"off\")");
        System.out.println("       " + SERVER_SWITCH + "     Server name (or \"all\" with -list switch)");
        System.out.println("       " + SETDEFAULT_SWITCH + " Set default security policy setting");
        System.out.println("       " + VERSION_SWITCH + "    Display version information");
        System.out.println("       " + WEBAPP_SWITCH + "     Application name (or \"all\" with -list switch)\n");
    }


    /*
     * This method resets the command-line switches before the arguments
     * are parsed.
     */
    private static void resetSwitches() {
        debug = false;
        addApp = false;
        deleteApp = false;
        updateApp = false;
        webapp = null;
        securityIsOn = null;
        server = null;
        setDefault = false;
        displayVersion = false;
        listApp = false;
        listServer = false;
        interfaceComponents = null;
    }

    /*
     * This method takes component name, an optional binding name and an optional
     * target object name in the following form
     *
     *  interfaceName,bindingName,targetName
     *
     * The interface name is mandatory, but the binding and target name can be
     * omitted or empty.  These are then formed into an InterfaceDetails object 
     * and added to an existing list.
     */
    private static void addComponentToList(String componentName) throws CCException {
        // Splits on the first two commas only. For example, "Foo" gives interface Foo; "Foo,Bind"
        // gives binding Bind; "Foo," and "Foo,,T" leave the binding null; "Foo,B," leaves the
        // target null; "A,B,C,D" gives target "C,D". The interface name itself is not checked, so
        // ",B" gives an empty interface name.
        String bindingName = null;
        String interfaceName = null;
        String targetName = null;
        InterfaceDetails ifDetails = null;

        int limiter = componentName.indexOf(",");

        if (limiter != -1)
        {
            interfaceName = componentName.substring(0, limiter);

            int nextLimiter = componentName.indexOf(",", limiter + 1);

            if (nextLimiter == -1)
            {
                // No second entry - only interfaceName,bindingName, ignore if binding name empty
                if (limiter < (componentName.length() - 1))
                {
                    bindingName = componentName.substring(limiter + 1, componentName.length());
                }
            }
            else
            {
                // Both binding and target name may be optional, so check length to see if they exist
                // (note the componentName length has to be checked to make sure that this length
                // is relevant to a valid string)
                if (limiter != (nextLimiter - 1))
                {
                    bindingName = componentName.substring(limiter + 1, nextLimiter);
                }

                if (nextLimiter != (componentName.length() - 1))
                {
                    // Target name present
                    targetName = componentName.substring(nextLimiter + 1, componentName.length());
                }
            }
        }
        else
        {
            // No target or binding name specified (binding name must have a comma preceding it)
            interfaceName = componentName;
        }

        if (debug) { logger.debug("interface name is: " + interfaceName + ", binding name is: " + bindingName + ", target name is: " + targetName); }

        ifDetails = new InterfaceDetails(interfaceName);
        ifDetails.setWSDLBindingName(bindingName);
        ifDetails.setTargetName(targetName);

        // The list must already exist; parseArguments creates it before the first call.
        interfaceComponents.add(ifDetails);
    }

    /*
     * This method converts the input list of interface component details to
     * an array of interface component details.
     */
    private static InterfaceDetails[] getInputInterfaceDetails() {
        // Entries keep the command line order in which the components were given.
        InterfaceDetails[] ifDetails = new InterfaceDetails[interfaceComponents.size()];        

        for (int i = 0; i < interfaceComponents.size(); i++) {
            ifDetails[i] = (InterfaceDetails)interfaceComponents.get(i);
        }

        return ifDetails;
    }

}
