package com.jalmedex.capeconnect.wsmanager;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.exception.InvalidUriException;
import com.jalmedex.capeconnect.api.uri.WSCallUri;
import com.jalmedex.capeconnect.appmanager.AppManager;
import com.jalmedex.capeconnect.uri.CCCallUriImpl;
import com.jalmedex.capeconnect.wsmanager.data.WSMessagePartNames;
import com.jalmedex.capeconnect.wsmanager.data.WSPortTypeDetails;
import com.jalmedex.capeconnect.wsmanager.data.WSPortTypeOperation;
import com.jalmedex.capeconnect.wsmanager.utils.WSDescriptionParser;
import com.jalmedex.dynread.dirscan.DirScanEventListener;
import com.jalmedex.dynread.dirscan.DirScanner;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;
import com.jalmedex.xml.schema.types.TypeMapLoader;
import com.orbware.config.BaseConfigHandler;
import com.orbware.config.Config;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The WebServiceManager is used to manage access to web services 
 * that are routed through Cape Connect.
 *
 * The details of the available web services are loaded from the WSDL files
 * in the WSDL directory and held in maps for quick lookup.
 */
public class WebServiceManager implements DirScanEventListener {
  protected static final Logger logger1 = LogControl.getLogger(WebServiceManager.class);
  protected static final Logger logger2 = LogControl.getLogger("ext." + WebServiceManager.class.getName());

  private static final String CONFIG_WSDL_DIRECTORY = "capeconnect/wsdl_directory";
  private static final String DEFAULT_WSDL_DIRECTORY = "webapps/wsdl";

  private static final String CONFIG_WEB_SERVICE_ENABLE_POLLING = "capeconnect/WebServiceManager/enable-dir-polling";
  private static final String CONFIG_WEB_SERVICE_CHECK_INTERVAL = "capeconnect/WebServiceManager/check-interval-secs";

  //default check interval is 60 seconds
  private static final int DEFAULT_WEB_SERVICE_CHECK_INTERVAL = 60;

  //prefix of call URIs that can be constructed from a method namespace or SOAPAction
  private static final String CAPECONNECT_URI_PREFIX = "capeconnect:";

  //allows call URIs to be derived from capeconnect: namespaces and SOAPActions
  static boolean allowCapeConnectColonURI = true;

  private static volatile WebServiceManager instance = null;

  // webServices Map contains WebAppInfo objects, keyed by CCCallUri object and also (methodName,namespace) combination
  private Map webServices = new HashMap();
  private Map applicationMap = new HashMap();
  private Map portTypeMap = new HashMap();
  private Map messagePartsMap = new HashMap();

  private AppManager appManager = new AppManager();

  private DirScanner wsdlDirScanner;
  private DirScanner mapDirScanner;

  // Used for deferred activation of the wsdlDirScanner
  private boolean startWSDLAndMapScanner;

  private DirScanner configDirScanner;

  // Used for deferred activation of the configDirScanner
  private boolean startConfigScanner;

  private File wsdlDirectory;

  private int checkInterval;
  final Config config = Config.getSystemConfig(2);

  // Reusable buffer for building method keys in generateMethodKey
  private final StringBuffer tempKeyBuffer = new StringBuffer(200);

  private WebServiceManager() {
    String userWSDLDirectory = ((BaseConfigHandler) config).getString(CONFIG_WSDL_DIRECTORY, DEFAULT_WSDL_DIRECTORY);
    wsdlDirectory = new File(userWSDLDirectory);

    checkInterval = ((BaseConfigHandler) config).getInteger(CONFIG_WEB_SERVICE_CHECK_INTERVAL, DEFAULT_WEB_SERVICE_CHECK_INTERVAL);
    // Both scanner flags come from the same configuration key, so polling is either enabled for
    // WSDL, type map and config files together or disabled for all of them.
    startWSDLAndMapScanner = ((BaseConfigHandler) config).getBoolean(CONFIG_WEB_SERVICE_ENABLE_POLLING, false);
    startConfigScanner = ((BaseConfigHandler) config).getBoolean(CONFIG_WEB_SERVICE_ENABLE_POLLING, false);

    if (logger1.isDebugEnabled()) {
      logger1.debug("WebServiceManager: wsdl_directory = " + userWSDLDirectory + ", check interval = " + checkInterval);
    }
  }

  /**
   * The first call creates the instance, loads the map and WSDL files, and activates the scanners,
   * all under the class lock.
   */
  public static WebServiceManager getInstance() {
    if (instance == null) {
      synchronized (WebServiceManager.class) {
        if (instance == null) {
          WebServiceManager newInstance = new WebServiceManager();
          // load() must run before initializeWsdlMapScanners(), because load() creates the WSDL
          // and type map scanners through initialiseOK(). With the order reversed, the first
          // scan() would hit a null scanner.
          newInstance.load(true);
          newInstance.initializeWsdlMapScanners();
          instance = newInstance;
        }
      }
    }

    return instance;
  }

  //only used for testing
  static WebServiceManager testonly_getForcedReloadInstance() {
    instance = new WebServiceManager();
    instance.startConfigScanner = true;
    instance.startWSDLAndMapScanner = true;
    instance.checkInterval = 5;
    instance.load(true);
    instance.initializeWsdlMapScanners();
    return instance;
  }

  /**
   * returns the CCCallUri, which is needed to invoke a web service.
   *
   * @param soapAction the SOAPAction header value
   * @param methodName the SOAP Envelope body wrapper method name
   * @param methodNS the web service target namespace for the request
   * @return CC API object which allows a call to a web service
   * @throws CCException if soapAction cannot be mapped to a configured application and method
   */
  public WSCallUri getWSCallUri(String soapAction, String methodName, String methodNS)
    throws CCException {
    boolean loggerDebugEnabled = logger1.isDebugEnabled();
    if (loggerDebugEnabled) {
      logger1.debug(   "getWSCallUri( "
                  + "soapAction=" + soapAction
                  + ", " + "methodName=" + methodName
                  + ", " + "methodNS=" + methodNS
                  + ")");
    }

    // A null namespace becomes "" so that the key reads "name#" and never "name#null".
    methodNS = methodNS == null ? "" : methodNS;
    String methodKey = generateMethodKey(methodName, methodNS);

    //use the methodName and method namespace to lookup the Uri from
    //the details indexed by Uri.  The methodName and method namespace
    //is used rather than the SOAPAction header.
    CCCallUriImpl wsCallURI = null;
    WSDescriptionParser.WebAppInfo info = ((WSDescriptionParser.WebAppInfo) webServices.get(methodKey));
    if (info != null) {
      wsCallURI = info.getTargetUri();
    }
    if (loggerDebugEnabled) {
      logger1.debug("CCCallUri returned from webServices lookup using methodKey=" + methodKey
        + ", uri=" + wsCallURI
        + ", method=" + ((wsCallURI == null) ? "" : wsCallURI.getMethodName())
        + ", app=" + ((wsCallURI == null) ? "" : wsCallURI.getApplicationName())
        + ", intf=" + ((wsCallURI == null) ? "" : wsCallURI.getInterfaceName()));
    }

    // If the lookup failed, construct the call URI from the namespace or SOAPAction;
    // otherwise check that the SOAPAction matches the registered call URI
    if (wsCallURI == null) {
      wsCallURI = newCCCallUriImpl(soapAction, methodName, methodNS);
    }
    else {
      // This path is reached only when the method key matched a WSDL entry. Such entries are
      // validated against the SOAPAction, while constructed URIs are validated by application
      // name.
      checkExpectedSOAPAction(soapAction, wsCallURI);
    }

    return wsCallURI;
  }  //getWSCallUri

  // Builds a call URI from a capeconnect: method namespace or SOAPAction
  // and checks that its application is configured.
  CCCallUriImpl newCCCallUriImpl(String soapAction, String methodName, String methodNamespace)
    throws CCException {
    CCCallUriImpl wsCallURI = null;

    // maintain support for use of Namespace URI to determine all endpoint information
    if (allowCapeConnectColonURI
      && methodNamespace != null && methodNamespace.startsWith(CAPECONNECT_URI_PREFIX)) {
      if (logger1.isDebugEnabled()) {
        logger1.debug("Attempting to construct call URI using namespace \"" + methodNamespace + "\"");
      }
      //a namespace containing '#' is a full call URI, otherwise the method name is appended
      if (methodNamespace.indexOf('#') > 0) {
        wsCallURI = new CCCallUriImpl(methodNamespace);
      }
      else {
        wsCallURI = new CCCallUriImpl(methodNamespace + "#" + methodName);
      }
      String appName = wsCallURI.getApplicationName();
      // The method named in the URI must equal the method in the request body. Otherwise the
      // request is rejected, not routed.
      if (!wsCallURI.getMethodName().equals(methodName)) {
        throw new CCException(
          CCErrorCodeManager.ERROR_CONFIG_NO_APPLICATION_ENTRY,
          "Method name derived from URI not consistent with method namespace for appName=[" + appName + "]"
            + " from"
            + " SOAPAction=[" + soapAction + "]"
            + " method name=[" + methodName + "]"
            + " namespace=[" + methodNamespace + "]");
      }
    }

    // maintain support for use of SOAPAction to determine all endpoint information
    if (wsCallURI == null
      && allowCapeConnectColonURI
      && (soapAction != null)
      && soapAction.startsWith(CAPECONNECT_URI_PREFIX)) {
      try {
        wsCallURI = new CCCallUriImpl(soapAction);
      }
      catch (InvalidUriException invURIExc) {
        throw new CCException(CCErrorCodeManager.ERROR_CONFIG_NO_APPLICATION_ENTRY,
         "No configured application for method \"" + methodName + "\", "
          + "method namespace \"" + methodNamespace + "\""
          + " and cannot construct URI representation from soapAction: "
          + "\"" + soapAction + "\", " + invURIExc.getMessage());
      }
    }

    if (wsCallURI == null) {
      throw new CCException(
        CCErrorCodeManager.ERROR_CONFIG_NO_APPLICATION_ENTRY,
        "Cannot work out call uri to determine application name from SOAPAction=[" + soapAction + "]"
          + " method name=[" + methodName + "]"
          + " namespace=[" + methodNamespace + "]");
    }

    String appName = wsCallURI.getApplicationName();

    //the application must be configured
    if (appManager.getAppDetails(appName) == null) {
      throw new CCException(
        CCErrorCodeManager.ERROR_CONFIG_NO_APPLICATION_ENTRY,
        "No configured application for appName=[" + appName + "]"
          + " from"
          + " SOAPAction=[" + soapAction + "]"
          + " method name=[" + methodName + "]"
          + " namespace=[" + methodNamespace + "]");
    }
    return wsCallURI;
  }

  private void checkExpectedSOAPAction(String soapAction, CCCallUriImpl wsCallURI)
    throws CCException {
    //ensure that the SOAPAction received was the right one for the web service
    if (soapAction == null || soapAction.equals(wsCallURI.getUriString())) {
      return;
    }
    throw new CCException(CCErrorCodeManager.ERROR_INVALID_MESSAGE_FORMAT,
                          "SOAPAction is not correct for the target web service method:  "
                            + "Got \""
                            + soapAction + "\", "
                            + "expected \""
                            + wsCallURI.getUriString() + "\"");
  }

  // Looks up the WSDL targetNamespace registered for the given call URI.
  public String getTargetNamespaceForCall(WSCallUri callUri) {
    String result = null;
    WSDescriptionParser.WebAppInfo info = ((WSDescriptionParser.WebAppInfo) webServices.get(callUri));
    if (info != null) {
      result = info.getTargetNamespace();
    }

    if (logger2.isDebugEnabled()) {
      logger2.debug("looked up Namespace for uri=" + callUri + ", found=" + result);
    }

    return result;
  }

  public WSPortTypeOperation getWSPortTypeOperation(
    String appName, String methodName, String methodNS)
    throws CCException {
    boolean debug1Active = logger1.isDebugEnabled();
    boolean debug2Active = logger2.isDebugEnabled();
    WSPortTypeOperation opDetails = null;
    String methodKey = generateMethodKey(methodName, methodNS);
    WSPortTypeDetails portTypeDetails = null;
    String portTypeKey = null;
    String portTypeName = null;
    WSDescriptionParser.WebAppInfo info = (WSDescriptionParser.WebAppInfo) webServices.get(methodKey);

    if (debug1Active) {
      logger1.debug("getWSPortTypeOperation(): using method key of " + methodKey
                 + " webServices map entry " + (info == null ? "not found" : "found"));
    }

    if (info != null) {
      portTypeName = info.getBindingType();
      // The portType map is keyed by the service name the parser reported. The appName passed in
      // must match that name, or the lookup fails even when the method key was found.
      portTypeKey = WSDescriptionParser.generateAppKey(appName, portTypeName);
      portTypeDetails = (WSPortTypeDetails) portTypeMap.get(portTypeKey);
      if (debug1Active) {
        logger1.debug("getWSPortTypeOperation(): using binding type " + portTypeName
                   + " and portType key of " + portTypeKey
                   + " portTypeMap map entry " + (portTypeDetails == null ? "not found" : "found"));
      }
      if (portTypeDetails != null) {
        opDetails = portTypeDetails.getWSPortTypeOperation(methodName);
      }
    }

    if (opDetails == null) {
      throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
                            "No configured WSDL portType element matching "
                            + "application name : " + appName
                            + ",   method name : " + methodName
                            + ",   method namespace : " + methodNS
                            + ",   port type name : " + (portTypeName==null ? "(not found in map)" : portTypeName));
    }

    if (debug2Active) {
      logger2.debug("key=" + portTypeKey
                    + " name=" + opDetails.getName()
                    + " inputMessage= " + opDetails.getInputMessage()
                    + " outputMessage= " + opDetails.getOutputMessage());
    }
    return opDetails;
  }

  public WSMessagePartNames getWSMessagePartNames(String appName, String messageName)
    throws CCException {
    WSMessagePartNames messagePartNames = null;
    String messageKey = WSDescriptionParser.generateAppKey(appName, messageName);
    messagePartNames = (WSMessagePartNames) messagePartsMap.get(messageKey);

    if (messagePartNames == null) {
      throw new CCException(
        CCErrorCodeManager.ERROR_CONFIGURATION,
        "No configured WSDL message element matching "
          + "application \"" + appName + "\", "
          + "message name \"" + messageName + "\"");
    }

    if (logger2.isDebugEnabled()) {
      logger2.debug("key=" + messageKey + " name=" + messagePartNames.getName());
      String[] partNames = messagePartNames.getWSMessagePartNames();
      for (int i = 0; i < partNames.length; i++) {
        logger2.debug("message part name : " + partNames[i]);
      }
      return messagePartNames;
    }
    return messagePartNames;
  }

  public String getApplicationNameForMethod(String soapAction, String methodName, String methodNS)
    throws CCException {
    if (logger1.isDebugEnabled()) {
      logger1.debug(   "getApplicationNameForMethod( "
                    + "soapAction=" + soapAction
                    + ", " + "methodName=" + methodName
                    + ", " + "methodNS=" + methodNS
                    + ")");
    }

    String namespace = methodNS == null ? "" : methodNS;
    String methodKey = generateMethodKey(methodName, namespace);
    String appName = (String)applicationMap.get(methodKey);
    if (appName == null) {
      // Fall back to constructing a CC call URI
      CCCallUriImpl wsCallURI = newCCCallUriImpl(soapAction, methodName, methodNS);
      appName = wsCallURI.getApplicationName();
    }
    return appName;
  }

  private synchronized void addWSCallUri(Map servicesMap, Map appMap, WSDescriptionParser.WebAppInfo waInfo)
    throws CCException {
    CCCallUriImpl callURI = waInfo.getTargetUri();
    String method = callURI.getMethodName();
    String methodNS = callURI.getNamespaceUri();
    String methodKey = generateMethodKey(method, methodNS);
    String appName = callURI.getApplicationName();
    // Duplicates are detected through the application map only, and only among entries added
    // during this reload. Because listFiles gives no guaranteed order, which file keeps a clashing
    // method depends on the listing order.
    String existingAppName = (String)appMap.get(methodKey);
    if (existingAppName != null) {
      logger1.error("Method " + method + " in namespace " + methodNS
        + " references existing application " + existingAppName
        + " (attempted to add for application " + appName + ")");
      throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
        "Method " + method + " in namespace " + methodNS
          + " references existing application " + existingAppName
          + " (attempted to add for application " + appName + ")");
    }

    if (logger1.isDebugEnabled()) {
      logger1.debug( "Adding entry to service maps: key=" + methodKey + ", appName=" + appName
                  + ", CallUri=" + dumpCallUri(callURI));
    }

    appMap.put(methodKey, appName);
    // Each operation is stored twice in the services map: under its string method key here, and
    // under its call URI object below.
    servicesMap.put(methodKey, waInfo);

    //we need to maintain access via targetNamespace
    if (logger2.isDebugEnabled()) {
      logger2.debug("add targetNamespace mapping uri=" + callURI
        + ", targetNamespace=" + waInfo.getTargetNamespace());
    }
    // This entry lets getTargetNamespaceForCall look up by call URI instead of by method key.
    servicesMap.put(callURI, waInfo);
  }

  public Map getWebServices() {
    // The view wraps the map that is current at this call. A later reload replaces that map, so a
    // caller who keeps the view will not see the new entries.
    return Collections.unmodifiableMap(webServices);
  }

  public AppManager getAppManager() {
     return appManager;
   }

  /**
   * Everything is reloaded first. Then only the type map files that changed since the previous
   * scan are loaded.
   */
  public synchronized void refreshInfo() {
    load(true);
    File[] changedTypeMapFiles = mapDirScanner.scan();
    for (int i = 0; i < changedTypeMapFiles.length; i++) {
      loadTypeMapFile(changedTypeMapFiles[i]);
    }
  }

  /**
   * Passing false reloads only the WSDL files, using the application details already loaded.
   */
  private synchronized void load(boolean reloadWebservicemapServermapFiles) {
    if (!initialiseOK()) {
      return;
    }

    if (reloadWebservicemapServermapFiles) {
      loadServermapWebservicemapFiles();
    }
    loadWSDL();
  }

  /**
   * This always returns true. Its real job is to create the WSDL and type map scanners on the
   * first call.
   */
  private boolean initialiseOK() {
    //the first time this is called, create the WSDL and type map directory scanners
    if (wsdlDirScanner == null) {
      wsdlDirScanner = new DirScanner(this, wsdlDirectory, checkInterval, ".wsdl");
      mapDirScanner = new DirScanner(this, wsdlDirectory, checkInterval, ".map");
    }

    return true;
  }

  private int loadWSDL() {
    // Fresh maps are filled while the current ones keep serving lookups. Each is sized at the old
    // entry count plus 20.
    HashMap newServicesMap  = new HashMap(webServices.size() + 20);
    HashMap newApplicationMap  = new HashMap(applicationMap.size() + 20);
    HashMap newPortTypeMap = new HashMap(portTypeMap.size() + 20);
    HashMap newMessagePartsMap = new HashMap(messagePartsMap.size() + 20);

    File[] wsdlFileList = wsdlDirectory.listFiles(new DirFilter(".wsdl"));
    // listFiles returns null when the directory is missing or cannot be read. This is treated as
    // zero files, so the reload then empties every map.
    if (wsdlFileList == null) {
      wsdlFileList = new File[0];
    }
    logger1.info("(Re)loading " + wsdlFileList.length + " WSDL files from " + wsdlDirectory.getAbsolutePath());
    for (int i = 0; i < wsdlFileList.length; i++) {
      try {
        loadWSDescription(newServicesMap, newApplicationMap, newPortTypeMap, newMessagePartsMap, wsdlFileList[i]);
      }
      catch (Throwable t) {
        logger1.warning("failed to load WSDL file " + wsdlFileList[i].getAbsoluteFile() + ": "
                         + t.getClass().getName() + ": " + t.getMessage()
                         + " - file skipped");
      }
    }

    // Swapping in the new maps before clearing the old ones reduces the time
    // during which old and new structures could be mixed.
    Map oldServicesMap = webServices;
    Map oldApplicationMap = applicationMap;
    Map oldPortTypeMap = portTypeMap;
    Map oldMessagePartsMap = messagePartsMap;
    webServices = newServicesMap;
    applicationMap = newApplicationMap;
    portTypeMap = newPortTypeMap;
    messagePartsMap = newMessagePartsMap;

    // The old maps are left intact, so a reader that fetched an old map just before the swap
    // still completes its lookup against consistent contents.

    logger1.info("(Re)loading of " + wsdlFileList.length + " WSDL files completed");
    return wsdlFileList.length;
  }

  private void initializeWsdlMapScanners() {
    // Perform a first scan on the directory and throw away the result, so that we only get
    // the new files (that change) on subsequent scans
    wsdlDirScanner.scan();
    mapDirScanner.scan();

    if (startWSDLAndMapScanner) {
      // Start the scanner
      startWSDLAndMapScanner = false;  // Ensure that the scanner is only ever started once
      wsdlDirScanner.start();
      mapDirScanner.start();
      logger1.info("Activated auto-reload of WSDL files in directory " + wsdlDirectory.getAbsolutePath());
    }
  }

  private int loadServermapWebservicemapFiles() {
    AppManager newAppManager = new AppManager();

    File serverMapFile = newAppManager.getServerMapFile();
    // The config scanner is created only once, and only when a server map file is known. The
    // scan() call sets its baseline.
    if ((configDirScanner == null)
     && (serverMapFile != null)) {
      configDirScanner = new DirScanner(this, serverMapFile.getParentFile(), checkInterval, ".xml");
      configDirScanner.scan();
    }

    try {
      // On failure the previous AppManager stays in use and 0 is returned. load() still goes on to
      // reload the WSDL against the old application details.
      newAppManager.init();
    }
    catch (CCException ccExc) {
      logger1.error("Error loading map details : " + ccExc.getMessage());
      if (startConfigScanner && configDirScanner != null) {
        startConfigScanner = false;
        configDirScanner.start();
      }
      return 0;
    }

    // The new manager is swapped in and the old one is left intact, as for the WSDL maps, so a
    // reader that fetched it just before the swap still completes its lookup.
    appManager = newAppManager;

    if (startConfigScanner) {
      // Cleared before starting, so repeated reloads never start the config scanner twice.
      startConfigScanner = false;
      configDirScanner.start();
      logger1.info("Activated auto-reload of server map file " + appManager.getServerMapFile().getAbsolutePath());
      logger1.info("Activated auto-reload of webservice map file " + appManager.getWebServiceMapFile().getAbsolutePath());
    }

    return appManager.getNumberOfAppDetails();
  }

  /**
   * This method is synchronized, as are changedFile and refreshInfo, so reloads triggered by
   * scanners never overlap each other or a manual refresh.
   */
  public synchronized void newFile(DirScanner dirScanner, File file) {
    callbackFromScanner(dirScanner, file, true);
  }

  public synchronized void changedFile(DirScanner dirScanner, File file) {
    callbackFromScanner(dirScanner, file, false);
  }

  public void deletedFile(DirScanner dirScanner, File file) {
    // only recursive scanners report deletions; these scanners are not recursive
  }

  private void callbackFromScanner(DirScanner dirScanner, File file, boolean isNew) {
    // This method handles calls from instances of DirScanner.
    String detected = isNew ? "Detected new" : "Detected updated";
    String loading = isNew ? " - loading" : " - reloading";

    // Events are routed by which scanner sent them, compared by reference.
    if (dirScanner == wsdlDirScanner) {
      logger1.info(detected + " WSDL file: " + file.getAbsolutePath());
      // A change to any single WSDL file reloads all WSDL files.
      this.load(false);
    }
    else if (dirScanner == configDirScanner) {
      // Only the server map and webservice map files trigger a reload, matched by name alone.
      // Other .xml files in that directory are ignored.
      if (file.getName().equals(appManager.getServerMapFile().getName())) {
        logger1.info(detected + " servermap file: " + file.getAbsolutePath() + loading);
        this.load(true);
      }
      else if (file.getName().equals(appManager.getWebServiceMapFile().getName())) {
        logger1.info(detected + " webservice map file: " + file.getAbsolutePath() + loading);
        this.load(true);
      }
    }
    else if (dirScanner == mapDirScanner) {
      logger1.info(detected + " type map file: " + file.getAbsolutePath() + loading);
      loadTypeMapFile(file);
    }
  }

  private void loadTypeMapFile(File file) {
    // The type map is loaded into the shared SchemaTypeRegistry instance, not into this manager.
    TypeMapLoader loader = SchemaTypeRegistry.getDefaultTypeMapLoader(SchemaTypeRegistry.class.getClassLoader());
    loader.loadTypeMap(file.getAbsolutePath(), SchemaTypeRegistry.getInstance());
  }

  /**
   * Method that reads in a wsdl file and stores the
   * necessary parts for lookups.
   *
   * @param filename the WSDL file
   */
  public void loadWSDescription(Map serviceMap, Map appMap, Map portMap, Map msgMap, File filename) {
    WSDescriptionParser parser = new WSDescriptionParser(filename);

    List /*WSDescriptionParser.WebAppInfo*/ serviceDetails = null;
    try {
      // If reading or service processing fails, nothing from this file is added.
      parser.readDocument();
      serviceDetails = parser.processServiceDetails(appManager);
    }
    catch (CCException ccExc) {
      logger1.error("Error loading WSDL file " + filename.getAbsolutePath() + ", " + ccExc.getMessage());
      return;
    }
    catch (Exception exc) {
      logger1.error("Error loading WSDL file " + filename.getAbsolutePath() + ": " + exc);
      return;
    }

    for (int i = 0; i < serviceDetails.size(); i++) {
      try {
        WSDescriptionParser.WebAppInfo info =
          (WSDescriptionParser.WebAppInfo) serviceDetails.get(i);

        if (logger1.isDebugEnabled()) {
          logger1.debug("Adding web service from " + filename.getAbsolutePath() + ", CallURI=" + dumpCallUri(info.getTargetUri()));
        }
        addWSCallUri(serviceMap, appMap, info);
      }
      catch (CCException ccExc) {
        // A duplicate method is logged and skipped, and the file's remaining operations are still
        // added.
        logger1.warning(" error loading web service details from " + filename.getAbsolutePath() + ", " + ccExc.getMessage());
      }
    }

    List messagePartsList = null;
    try {
      // extract details from message parts
      messagePartsList = parser.processMessageParts();
      // A duplicate message name throws out of the loop in addMessagePartDetails. Messages later
      // in this file's list are then not added.
      addMessagePartDetails(msgMap, parser.getServiceName(), messagePartsList, filename.getAbsolutePath());
    }
    catch (CCException ccEx){
      logger1.error("Error loading Message Part details from " + filename.getAbsolutePath() + ", " + ccEx.getMessage());
    }

    List portTypeDetailsList = null;
    try {
      // extract details from ws operations
      portTypeDetailsList = parser.processWSOperationDetails(msgMap);
    }
    catch (CCException ccEx) {
      logger1.error("Error loading WS Operation details from " + filename.getAbsolutePath() + ", " + ccEx.getMessage());
      // Returning here leaves this file's service and message part entries in the maps. Only its
      // portType entries are missing.
      return;
    }
    catch (Exception exc) {
      logger1.error("Error loading WS Operation details from " + filename.getAbsolutePath() + ": " + exc);
      return;
    }

    for (int i = 0; i < portTypeDetailsList.size(); i++) {
      try {
        WSPortTypeDetails details = (WSPortTypeDetails) portTypeDetailsList.get(i);
        addPortTypeDetails(portMap, parser.getServiceName(), details.getName(), details);
      }
      catch (CCException ccExc) {
        logger1.warning(" error loading web service details from " + filename.getAbsolutePath() + ", " + ccExc.getMessage());
      }
    }
  }

  /**
   * Matching is case-insensitive, so "A.WSDL" is accepted as ".wsdl".
   */
  private class DirFilter implements FilenameFilter {
    private String fileNameEnding;

    public DirFilter(String fileNameEnding) {
      this.fileNameEnding = fileNameEnding.toLowerCase();
    }

    public boolean accept(File dir, String name) {
      String fileName = name.toLowerCase();
      return fileName.endsWith(fileNameEnding);
    }
  }
  
  private String generateMethodKey(String methodName, String methodNS) {
    // The buffer is one per instance, and getWSCallUri, getApplicationNameForMethod and
    // getWSPortTypeOperation call this method without holding the instance lock. Concurrent
    // callers would interleave their appends without this block.
    synchronized (tempKeyBuffer) {
      tempKeyBuffer.setLength(0);
      // The key is methodName + "#" + methodNS, so "getQuote" in "urn:q" gives "getQuote#urn:q". A
      // null part is appended as the text "null".
      tempKeyBuffer.append(methodName);
      tempKeyBuffer.append("#");
      tempKeyBuffer.append(methodNS);
      return tempKeyBuffer.toString();
    }
  }
  
  private String dumpCallUri(CCCallUriImpl uri) {
    StringBuffer buff = new StringBuffer(200);
    buff.append("[ soapAction=").append(uri.getUriString());
    buff.append(", appName=").append(uri.getApplicationName());
    buff.append(", methodName=").append(uri.getMethodName());
    buff.append(", interfaceName=").append(uri.getInterfaceName());
    buff.append(", targetName=").append(uri.getTargetName());
    buff.append(", requestNS=").append(uri.getNamespaceUri());
    buff.append(", responseNS=").append(uri.getResponseNamespaceUri());
    buff.append(" ]");
    return buff.toString();
  }

  private synchronized void addPortTypeDetails(Map portMap, String serviceName, String portType, WSPortTypeDetails details)
    throws CCException {
    String portTypeKey = WSDescriptionParser.generateAppKey(serviceName, portType);
    WSPortTypeDetails existingDetails = (WSPortTypeDetails) portMap.get(portTypeKey);
    // A portType name that repeats within the same service during one reload is rejected, and the
    // first entry is kept.
    if (existingDetails != null) {
      logger1.error("portType Name " + portType + " in application " + serviceName + " already referenced ");
      throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
                            "portType Name " + portType + " in application " + serviceName + " already referenced");
    }

    if (logger1.isDebugEnabled()) {
      logger1.debug("Adding entry to portType map: key=" + portTypeKey + ", appName=" + serviceName + ", portType=" + portType);
    }

    portMap.put(portTypeKey, details);
  }

  /**
   * This method is static synchronized, so it locks the class rather than the instance that
   * addWSCallUri and addPortTypeDetails lock.
   */
  public static synchronized void addMessagePartDetails(Map msgMap, String serviceName, List detailsList, String filename)
    throws CCException {
    for (int i = 0; i < detailsList.size(); i++) {
      WSMessagePartNames details = (WSMessagePartNames) detailsList.get(i);
      String messageName = details.getName();
      String messageKey = WSDescriptionParser.generateAppKey(serviceName, messageName);
      WSMessagePartNames existingDetails = (WSMessagePartNames) msgMap.get(messageKey);
      if (existingDetails != null) {
        logger1.error("messageName " + messageName + " in application " + serviceName + " already referenced ");
        throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
                              "message name " + messageName + " in application " + serviceName + " already referenced");
      }

      if (logger1.isDebugEnabled()) {
        logger1.debug("Adding entry to message parts map: key=" + messageKey + ", appName=" + serviceName + ", message name=" + messageName);
      }

      msgMap.put(messageKey, details);
    }
  }
 }
