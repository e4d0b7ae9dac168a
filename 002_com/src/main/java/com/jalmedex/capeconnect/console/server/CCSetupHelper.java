/*
 * Loads the console settings file once, when the class is first used, and exposes its values
 * through static getters for server registrations, RMI coordinates, locale, refresh and log server
 * settings. The static initializer also checks the working directory's parent for optional gateway
 * and log server installs. The is...Enabled and is...Installed checks combine those results with
 * the registered server list. getRegisteredServers builds server type records, which
 * getAlreadyRunningServers then matches against objects bound in the RMI registry. Two further
 * helpers ping a utility web service found through a UDDI inquiry and lazily read a second
 * classpath properties table.
 */
package com.jalmedex.capeconnect.console.server;

import com.jalmedex.capeconnect.console.exception.PropertyNotFoundException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.soapdirect.SDFault;
import com.jalmedex.soapdirect.SDReply;
import com.jalmedex.soapdirect.SDRequest;
import com.jalmedex.soapdirect.SDUri;
import com.jalmedex.uddi.api.InquiryProxy;
import com.jalmedex.uddi.api.data.AccessPoint;
import com.jalmedex.uddi.api.data.BindingTemplate;
import com.jalmedex.uddi.api.data.BusinessService;
import com.jalmedex.uddi.api.response.ServiceDetail;
import com.jalmedex.uddi.api.response.ServiceInfo;
import com.jalmedex.uddi.api.response.ServiceList;
import com.jalmedex.uddi.api.utils.FindQualifiers;
import com.orbware.config.BaseConfigHandler;
import com.orbware.config.Config;
import com.jalmedex.utils.ConfigFileFinder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class    CCSetupHelper 
{
    /**
     * Module name under which the class-wide logger is obtained.
     */
    public static final String MODULE = "ConsoleServer";
    private static final Logger logger =
      LogControl.getLogger(MODULE);

    private static final String CONFIG_FILE_NAME = "console.properties";
    /**
     * Shared, mutable settings table filled by the static initializer; every getter reads it
     * directly and override writes into it, so a change is seen by all later calls.
     */
    public static Properties props = null;

    // Property prefixes
    private static final String CAPEPREFIX = "com.jalmedex.capeconnect.";
    private static final String CONSPREFIX = "com.jalmedex.capeconnect.console.";
    /**
     * Per-server keys are built as SERVER_PREFIX + name + a suffix such as ".startcmd",
     * ".stopcmd", ".maxinstances" or ".rmicontrolled".
     */
    private static final String SERVER_PREFIX= "com.jalmedex.capeconnect.console.server.";
    /**
     * Every key under this prefix becomes one NAME=value entry in the environment array passed to
     * each CCServerType.
     */
    private static final String ENV_PREFIX = "com.jalmedex.capeconnect.console.env.";

    // Setup property settings
    private static final String LANGUAGE = "com.jalmedex.capeconnect.console.language";
    private static final String COUNTRY = "com.jalmedex.capeconnect.console.country";
    /**
     * Comma-separated list of server names, for example "webserv,logserv". Both getServerNames and
     * getRegisteredServers throw if this key is absent, because StringTokenizer rejects a null
     * string.
     */
    private static final String REGISTERED_SERVERS = "com.jalmedex.capeconnect.console.registeredservers";
    private static final String RMI_HOST = "com.jalmedex.capeconnect.console.rmi.rmiregistry";
    private static final String RMI_PORT = "com.jalmedex.capeconnect.console.rmi.rmiregistryport";
    private static final String MANAGER_NAME = "com.jalmedex.capeconnect.console.rmi.managername";
    private static final String RMI_LOOKUP_RETRIES = "com.jalmedex.capeconnect.console.rmi.lookupretries";
    private static final String AUTO_STARTUP_SERVERS = "com.jalmedex.capeconnect.console.servers.autostart";
    /**
     * Display names are looked up as prefix + name key, so the key "logserv" reads
     * LONG_NAME_PREFIX + "logserv".
     */
    private static final String LONG_NAME_PREFIX = "com.jalmedex.capeconnect.console.managedserver.longname.";
    private static final String SHORT_NAME_PREFIX = "com.jalmedex.capeconnect.console.managedserver.shortname.";
    private static final String SERVER_REFRESH = "com.jalmedex.capeconnect.console.managedserver.refresh";
    private static final String SERVER_OUTPUT_LINES = "com.jalmedex.capeconnect.console.managedserver.outputlines";

    private static final String LOG_PORT = "com.jalmedex.capeconnect.logserver.port";
    private static final String LOG_FILENAME = "com.jalmedex.capeconnect.logserver.filename";
    private static final String LOG_PATH = "com.jalmedex.capeconnect.logserver.log_path";

    private static final String ENABLE_DEPLOY_WIZARD = "com.jalmedex.capeconnect.console.enable.deployWizard";

    /**
     * Set once by the static initializer from directory checks; the public getters also require
     * the matching server to be registered.
     */
    private static boolean gatewayInstalled = false;
    private static boolean logserverEnabled = false;
    private static boolean deployWizardEnabled = false;

    static {
      // Loading happens before any method can run; on failure the whole JVM exits with status 1,
      // so every getter may assume props is non-null.
      try {
        props = ConfigFileFinder.loadProperties(CONFIG_FILE_NAME);
        if (logger.isDebugEnabled()) {
          logger.debug("read config file  " + CONFIG_FILE_NAME);
        }
      }
      catch (Exception e) {
        logger.error("Error reading property file " + CONFIG_FILE_NAME, e);
        System.exit(1);
      }

      // Checks for a sibling of the working directory: if the process runs in base/console, this
      // tests base/gateway, and the next line tests base/logserver.
      gatewayInstalled = new File(new File(System.getProperty("user.dir")).getParent() + File.separator + "gateway").exists();
      logserverEnabled = new File(new File(System.getProperty("user.dir")).getParent() + File.separator + "logserver").exists();
      // Only the presence of the key matters: any value, including "false", makes this true, and
      // only a missing key gives false.
      deployWizardEnabled = new Boolean(props.getProperty(ENABLE_DEPLOY_WIZARD) == null ? "false": "true").booleanValue();
    }

    /**
     * Returns true only when a ping to the utility service gets a reply without a SOAP fault. Any
     * exception along the way is swallowed and yields false, including an array index failure from
     * an empty lookup result.
     */
    public static boolean isXmlEngineRunning()  
    {
      boolean running = false;

      try {
        Config config = Config.getSystemConfig(2);
        FindQualifiers fq = new FindQualifiers();
        fq.setCaseSensitiveMatch(true);

        InquiryProxy inquiry = new InquiryProxy();
        // The inquiry endpoint comes from the system config, with a local URL as the fallback
        // argument.
        inquiry.setInquiryURL(((BaseConfigHandler) config).getString("capeconnect/uddi/inquiryURL",
                                                                          "http://localhost:8000/uddi/inquire"));

        // Finds services named exactly "cc-util", matched case-sensitively; only the first
        // service, its first binding template and that template's access point are used.
        ServiceList serviceList = inquiry.findServiceByName(null, "cc-util", fq, 1);
        ServiceInfo[] infos = serviceList.getServiceInfos();

        ServiceDetail details = inquiry.getServiceDetail(new String[] { infos[0].getServiceKey() });
        BusinessService[] services = details.getBusinessServices();

        BindingTemplate[] templates = services[0].getBindingTemplates();
        AccessPoint ap = templates[0].getAccessPoint();

        // With no access point, the method returns false without sending a request.
        if (ap != null) {
          String url = ap.getUrl();

          SDUri uri = new SDUri("capeconnect:cc-util:UtilityService#ping",
                                    "capeconnect:cc-util:UtilityService#",
                                    "ping");

          SDRequest request = new SDRequest(uri);
          // Sends the ping to the URL registered in the directory; a fault reply is only logged at
          // debug level and leaves running false.
          SDReply reply = request.invoke(url);

          if (reply.isFault()) {
            SDFault fault = reply.getFault();

            if (logger.isDebugEnabled())
            {
                logger.debug(fault.toString());
            }
          }
          else
          {
            reply.getDate();
            running = true;
          }
        }
      }
      catch (Exception e) {
      }
      return running;
    }

    /**
     * Volatile so that the unlocked read in getCCProperty sees either null or a fully loaded
     * table, never a partly built one.
     */
    private static volatile Properties jalmedex = null;

    public static final String JALMEDEX_URL_KEY = "jalmedex";
    public static final String CAPESCIENCE_URL_KEY = "capescience";
    public static final String MANUALS_URL_KEY = "jalmedex.product.manuals";
    public static final String TUTORIALS_URL_KEY = "capescience.tutorials";
    public static final String PATCHES_URL_KEY = "capescience.patches";
    public static final String FEEDBACK_URL_KEY = "capeconnect.feedback";

    /**
     * Lazily loads jalmedex.properties from the classpath once, using double-checked locking on
     * the class object. If loading fails, the table stays empty, every key returns null, and the
     * load is never retried because jalmedex is already non-null.
     */
    public static String getCCProperty(String key) {
      if (jalmedex == null) {
        // The lock object is the CCSetupHelper class.
        synchronized (CCSetupHelper.class) {
          if (jalmedex == null) {
            Properties loaded = new Properties();
            InputStream is = null;
            try {
              is = CCSetupHelper.class.getClassLoader().getResourceAsStream("jalmedex.properties");
              loaded.load(is);
            }
            catch (Throwable t) {
              // not found, complain but carry on with empty properties
            logger.error("error loading jalmedex.properties", t);
            }
            finally {
              if (is != null) {
                try { is.close(); } catch (IOException e) { /*ignore*/ }
              }
            }
            // Assigned only after loading finishes, so readers outside the lock never see entries
            // that are still being added.
            jalmedex = loaded;
          }
        }
      }

      return jalmedex.getProperty(key);
    }

    /**
     * Requires both the logserver directory found at class load and "logserv" in the registered
     * list; a list holding only "webserv" gives false even when the directory exists.
     */
    public static boolean isLogServerEnabled() {
      String[] names = getServerNames();

      boolean serverRegistered = false;
      for (int i = 0; i < names.length; i++) {
        if ("logserv".equals(names[i])) {
          serverRegistered = true;
          break;
        }
      }

      return (logserverEnabled && serverRegistered);
    }

    /**
     * Same rule as isLogServerEnabled, using the gateway directory and the name "webserv".
     */
    public static boolean isGatewayInstalled() {
      String[] names = getServerNames();

      boolean serverRegistered = false;
      for (int i = 0; i < names.length; i++) {
        if ("webserv".equals(names[i])) {
          serverRegistered = true;
          break;
        }
      }

      return (gatewayInstalled && serverRegistered);
    }

    public static boolean isDeployWizardEnabled() {
      return deployWizardEnabled;
    }

    /**
     * Writes straight into the shared table, so the new value wins for every later getter call;
     * nothing is written back to the file.
     */
    public static void override(String property, String value) {
      // replaces a setting loaded from the config file at runtime
      props.put(property, value);
    }

    /**
     * Looks up the server manager at //host:port/name; for example, host "alpha", port 1099 and
     * name "mgr" give //alpha:1099/mgr. A null host falls back to the configured RMI host.
     */
    public static RMICCServerManager connectToServerManager(String host) 
    {
      if (host == null) {
        host = getRMIHost();
      }
      int rmiPort = getRMIPort();
      String smName = getManagerName();
      String rmiURL = new String("//"+host+":"+rmiPort+"/"+smName);
      if(logger.isDebugEnabled())
      {
          logger.debug("locating console server on rmi URL : " + rmiURL);
      }
      RMICCServerManager serverManager = null; 
      // Makes up to three attempts, pausing one second after each failure; the break leaves the
      // loop on the first success. If all three fail, null is returned, so callers must check for
      // it.
      for(int i = 0; i < 3; i++)
      {
        try
        {
          serverManager = (RMICCServerManager)Naming.lookup(rmiURL); 
        }
        catch (Throwable th)
        {
          try{Thread.sleep(1000);}catch(InterruptedException ie) {/*ignore*/}
          continue; 
        }
        break; 
      }
      return serverManager;
    }

    public static boolean autoStartupServers()
    {
      // Boolean(String) is true only for "true" in any letter case; a missing or other value gives
      // false.
      return new Boolean(props.getProperty(AUTO_STARTUP_SERVERS)).booleanValue();
    }

    /**
     * Builds NAME=value strings from every ENV_PREFIX key; for example, ENV_PREFIX + "PATH" with
     * value "/usr/bin" gives "PATH=/usr/bin". Their order follows the properties enumeration,
     * which is not sorted, and USERPROFILE, taken from user.home, is always appended last.
     */
    private static String[] getEnvironmentSettings()
    {
      // list to hold new entries
      Vector env = new Vector(15);
      String[] envArray = null;
      String propertyName = null;
      String envVarName = null;
      String envEntry = null;
      Enumeration propNames = props.propertyNames();
      while(propNames.hasMoreElements())
      {
        propertyName = (String)propNames.nextElement();
        if(propertyName.startsWith(ENV_PREFIX))
        {
          // strip the prefix to get the variable name
          try
          {
            envVarName = propertyName.substring(ENV_PREFIX.length());
          }
          catch(StringIndexOutOfBoundsException sioobe)
          {
            if(logger.isDebugEnabled())
            {
              logger.debug("Error processing property " + propertyName + "," + sioobe + ", continuing...");
            }
          }
          // The value is read back by the full property name, not by the stripped variable name.
          envEntry = new String(envVarName + "=" + props.getProperty(propertyName));
          if(logger.isDebugEnabled())
          {
            logger.debug("extracted env entry : " + envEntry + ",adding to env vector");
          }
          env.addElement(envEntry);
        }
      }
      if(logger.isDebugEnabled())
      {
        logger.debug("OS Type is >"+System.getProperty("os.name")+"<");
      }

      // Add User Profile entry
      envEntry = new String("USERPROFILE="+System.getProperty("user.home"));
      env.addElement(envEntry);

      envArray = new String[env.size()];
      // transfer vector contents into array for return
      env.copyInto(envArray);
      // Both branches return the same array; the debug branch only logs each entry first.
      if(logger.isDebugEnabled())
      {
        for(int i = 0; i < envArray.length; i++)
        {
          logger.debug("envArray["+i+"]->"+envArray[i]);
        }
        return envArray;
      }
      else
      {
        return envArray;
      }
    }
    /**
     * Creates one CCServerType per registered name, keyed by that name; a name listed twice
     * replaces the earlier entry with an identical one. All entries share the single environment
     * array built once above.
     */
    public static Hashtable getRegisteredServers()
    {
      Hashtable serverCollection = new Hashtable(5);
      String name = null;
      String startCMD = null;
      String stopCMD = null;
      boolean rmiControlled = false;
      int maxInst = 0;
      String[] envArray = getEnvironmentSettings();

      StringTokenizer st = new StringTokenizer(props.getProperty(REGISTERED_SERVERS), ",");
      
      while(st.hasMoreTokens())
      {
        name = st.nextToken();
        if((name == null) || ("".equals(name)))
        {
          // Do nothing as there is no name
        }
        else
        {
          if(logger.isDebugEnabled())
          {
            logger.debug("loading registered server "+name);
          }
          startCMD = props.getProperty(SERVER_PREFIX+name+".startcmd");
          stopCMD = props.getProperty(SERVER_PREFIX+name+".stopcmd");
          // maxinstances must be present and numeric; otherwise Integer.parseInt throws
          // NumberFormatException and no table is returned.
          maxInst = Integer.parseInt(props.getProperty(SERVER_PREFIX+name+".maxinstances"));
          String controlled = props.getProperty(SERVER_PREFIX+name+".rmicontrolled");
          if(logger.isDebugEnabled())
          {
            logger.debug("controlled string is "+ controlled);
          }
          // rmicontrolled must be present, because a missing value makes this call throw
          // NullPointerException. Only "true", in any case, sets rmiControlled; any other text
          // clears it, and both branches assign it because the variable is reused across names.
          if(controlled.equalsIgnoreCase("true"))
          {
            rmiControlled = true;
          }
          else
          {
            rmiControlled = false;
          }
          if(logger.isDebugEnabled())
          {
            logger.debug("Creating serverType instance using : " +name+","+startCMD+","+stopCMD+","+rmiControlled+","+maxInst);
          }
          serverCollection.put(name,new CCServerType(name,startCMD,stopCMD,
                                                     envArray,rmiControlled,maxInst));
        }
      }
      return serverCollection;
    }
    /**
     * Returns tokens in list order with empty tokens dropped; for example, "webserv,,logserv"
     * gives {"webserv","logserv"}. countTokens sizes the array before any token is consumed, so
     * the array is filled exactly.
     */
    public static String[] getServerNames()
    {
      StringTokenizer st = new StringTokenizer(props.getProperty(REGISTERED_SERVERS), ",");
      String[] servers =  new String[st.countTokens()];
      int index = 0;
      while(st.hasMoreTokens())
      {
        servers[index++]=st.nextToken();
      }
      return servers;
    }    
    public static String getLongName(String nameKey) 
    {
      return props.getProperty(LONG_NAME_PREFIX+nameKey);
    }
    public static String getShortName(String nameKey) 
    {
      return props.getProperty(SHORT_NAME_PREFIX+nameKey);
    }
    /**
     * Copies the keys of the given table in its enumeration order, which is unrelated to insertion
     * order.
     */
    public static String[] getSupportedServerTypeNames(Hashtable serverTypeCollection)
    {
      String[] supportedServers = new String[serverTypeCollection.size()];
      Enumeration stypes = serverTypeCollection.keys();
      int i = 0;
      while(stypes.hasMoreElements())
      {
        supportedServers[i] = (String)stypes.nextElement();
        i++;
      }
      return supportedServers;
    }
    /**
     * Scans every name bound in the registry at //rmiHost:rmiPort and rebuilds running-server
     * records for the bound objects that are server control objects of a known type. A malformed
     * URL or an unreachable registry ends the JVM with status 1.
     */
    public static Hashtable getAlreadyRunningServers(Hashtable serverTypeCollection, String rmiHost,int rmiPort)
    {
      String[] entries = null;
      // create the hashtable to hold any running servers
      Hashtable runningServers = new Hashtable(5);
      // try to contact the registry to find registered name entries for running servers
      String rmiRegistryName = null;

      try
      {
        rmiRegistryName = new String("//"+rmiHost+":"+rmiPort);
        entries = Naming.list(rmiRegistryName);
      }
      catch(MalformedURLException murle)
      {
        if(logger.isDebugEnabled())
        {
          logger.debug("RMI Server URL " +rmiRegistryName+" is badly formed, cannot access server registry!");
        }
        System.exit(1);
      }
      catch(RemoteException re)
      {
        if(logger.isDebugEnabled())
        {
          logger.debug("Cannot search registry for existing servers!, Remote exception occurred, "+ re+"\n"
                        +"rmiregistry probably not available on "+rmiHost+" at port number ");
        }
        System.exit(1);
      }

      for(int j = 0; j < entries.length; j++)
      {
        if(logger.isDebugEnabled())
        {
          logger.debug("Found a registered server named : "+entries[j]);
        }

        // try to retrieve the RMI object referred to via the name
        Object rObj = null;
        try
        {
          rObj = Naming.lookup(entries[j]);
        }
        catch(Exception e)
        {
          // if this throws the server name in the registry is invalid
          if(logger.isDebugEnabled())
          {
            logger.debug("Unable to retrieve entry from registry for server named :"+entries[j]);
          }
          // A failed lookup ends the scan at once and returns the servers collected so far; later
          // registry entries are not examined.
          return runningServers;
        }
        RMICCServerControl rServer = null;
        String sType = null;
        String sName = null;
        if(rObj instanceof com.jalmedex.capeconnect.console.server.RMICCServerControl)
        {
          if(logger.isDebugEnabled())
          {
            logger.debug("is instance of RMICCServerControl !");
          }
          // attempt to invoke methods on server to determine current state
          rServer = (RMICCServerControl)rObj;
          // attempt to get server type for correct registration in runningServers Hashtable
          try
          {
            sType = rServer.getProperty("type");
          }
          catch(PropertyNotFoundException pnfe)
          {
            if(logger.isDebugEnabled())
            {
              logger.debug("unable to get server type information from server,will guess from rmi registered name...");
            }
            // Falls back to the last path segment of the bound name; for example,
            // "//alpha:1099/webserv" yields "webserv".
            sType = entries[j].substring((entries[j].lastIndexOf('/')+1));
          }
          catch(RemoteException re)
          {
            if(logger.isDebugEnabled())
            {
              logger.debug("registered instance is dead!, ignoring...");
            }
            // A RemoteException here also ends the whole scan and returns what has been gathered
            // so far.
            return runningServers;
          }
          try
          {
            // determine corresponding serverTYpe information for registering into server list
            CCServerType serverT = (CCServerType)serverTypeCollection.get(sType) ;
            // Types not present in serverTypeCollection are skipped, so only servers described by
            // getRegisteredServers can be recorded.
            if(serverT == null)
            {
              if(logger.isDebugEnabled())
              {
                logger.debug("no type information for  server type " + sType+", cannot register as running server!");
              }
            }
            else
            {
              // get next process number to form unique name in collection
              // use this to register using type information from serverType entry
              sName = new String(serverT.getName()+RMICCServerManagerImpl.getNextProcessNumber());
              if(logger.isDebugEnabled())
              {
                logger.debug("registering running  process : >"+sName+" stopcmd >"+serverT.getStopCMD());
              }
              String[] temp = serverT.getEnv();
              if(logger.isDebugEnabled())
              {
                StringBuffer sb = new StringBuffer("env is >");
                for(int i = 0; i < temp.length; i++)
                {
                  sb.append(temp[i]).append(" , ");
                }
                logger.debug(sb.toString());
              }
              CCRunningServer rServ= new CCRunningServer(sName,
                                                         serverT.getName(),
                                                         serverT.getStopCMD(),
                                                         serverT.getEnv(),
                                                         rServer);
              runningServers.put(sName,rServ);
            }
          }
          catch(Exception e)
          {
            if(logger.isDebugEnabled())
            {
              logger.debug("Error occurred attempting to register already running process !,continuing..."+e.toString());
            }
          }
        }
        else
        {
          if(logger.isDebugEnabled())
          {
            logger.debug("Object is not instance of RMICCServerControl - ignoring...");
          }
        }
      }
      return runningServers;
    }
    public static String getRMIHost()
    {
      return props.getProperty(RMI_HOST);
    }
    public static int getRMIPort()
    {
      // Integer getters like this one throw NumberFormatException when the key is missing or not a
      // number.
      return Integer.parseInt(props.getProperty(RMI_PORT));
    }
    public static String getManagerName()
    {
      return props.getProperty(MANAGER_NAME);
    }
    public static int getRMILookupRetries()
    {
      return Integer.parseInt(props.getProperty(RMI_LOOKUP_RETRIES));
    }
    public static Locale getLocale()
    {
      String language = props.getProperty(LANGUAGE);
      String country = props.getProperty(COUNTRY);
      // A missing language or country key makes the Locale constructor throw NullPointerException.
      return new Locale(language, country);
    }
    public static String getResourcesDir()
    {
      // Resolves against the process's working directory and ends with a separator, so file names
      // can be appended directly; for example, base/console gives base/console/graphics/.
      return new String(System.getProperty("user.dir")+
                        File.separator+"graphics"+
                        File.separator);
    }
    public static int getOutputLines()
    {
      return Integer.parseInt(props.getProperty(SERVER_OUTPUT_LINES));
    }
    public static int getServerRefreshSeconds()
    {
      return Integer.parseInt(props.getProperty(SERVER_REFRESH));
    }
// start methods for log server properties
    public static int getLogPort()
    {
      // Parsed on every call, so a value changed through override takes effect immediately.
      return Integer.parseInt(props.getProperty(LOG_PORT));
    }

    public static String getLogFilename()
    {
      return props.getProperty(LOG_FILENAME);
    }
    public static String getLogPath()
    {
      // Returned as stored, or null when the key is missing.
      return props.getProperty(LOG_PATH);
    }



}
