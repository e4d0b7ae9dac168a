/*
 * Serves SOAP over HTTP POST: each request body becomes a CCMessage, a process chain handler turns
 * it into a response message, and the transport writes that message back. init() turns init
 * parameters into system properties and fields. It creates one ProcessChainManager shared by the
 * class, fetches the handler early, and starts a deployer daemon by reflection. doPost checks the
 * SSL and local-only restrictions, reads the message, and attaches the container's caller
 * principal and optionally a session ID. It routes the message by the context entry "cc.app.name",
 * and any failure is passed to the handler's handleError to build the reply. A static block sets
 * up optional transaction counting and CSV timer output from debug flags.
 */
package com.jalmedex.capeconnect.servlet;

import com.jalmedex.capeconnect.api.call.ProcessChainManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.api.message.CCMessageHandler;
import com.jalmedex.capeconnect.api.message.transport.IIStreamProvider;
import com.jalmedex.capeconnect.api.message.transport.IOStreamProvider;
import com.jalmedex.capeconnect.ccmessage.CCMessageImpl;
import com.jalmedex.capeconnect.message.transport.http.HttpTransport;
import com.jalmedex.capeconnect.message.transport.http.SoapHttpTransport;
import com.jalmedex.utils.ProductInfo;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.perf.counters.PerfCounter;
import com.jalmedex.perf.counters.TransactionTracker;
import com.jalmedex.perf.timers.Timer;
import com.jalmedex.perf.timers.TimerManager;
import com.jalmedex.perf.timers.TimerOutput;
import com.jalmedex.capeconnect.security.principal.ImportedCredentials;
import com.jalmedex.utils.ClassUtilities;
import com.jalmedex.utils.net.NetUtils;
import com.jalmedex.utils.net.SSLUtils;
import com.jalmedex.xml.utils.XmlFormatter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.security.Principal;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Extend HTTP servlet to set up the environment for event processing.
 * This creates the CCMessage and passes it to a CCMessageHandler.
 */
public class CCServlet extends HttpServlet {

  private static final String PROCESS_CHAIN_MANAGER_CLASSNAME =
          "com.jalmedex.capeconnect.server.ServerProcessChain";
  private static final String DEPLOYER_DAEMON_CLASSNAME =
          "com.jalmedex.capeconnect.deployer.DeployerDaemon";
          
          
  private static final String MODULE = "CCServlet";
  private static final String FEATURES = "features/" + MODULE;
  private static final String TIMERS = "timers/" + MODULE;
  private static final String COUNTERS = "stats/" + MODULE;
  /**
   * Debug flag whose explicit level gives the statistics update interval in seconds.
   */
  private static final String COUNTERS_INTERVAL = COUNTERS + "/interval";    
  private static final String SUPPRESS = MODULE + "/suppresstimers";
  private static final String TIMERCSV = TIMERS + "/csv";
  private static final String CCSESSIONID_COOKIE = "ccsessionid";

  /**
   * When active, each doPost runs under a timer that is stopped, counted, optionally logged and
   * cleaned up in the finally block.
   */
  private static final DebugFlag TIMING =
          DebugControl.getDebugFlag(TIMERS);
  private static final DebugFlag COUNTING =
          DebugControl.getDebugFlag(COUNTERS);
  /**
   * When active, timers are still measured and counted, but their output is not dumped to the log.
   */
  private static final DebugFlag SUPPRESSTIMERS = 
          DebugControl.getDebugFlag(SUPPRESS);    
  private static final DebugFlag OUTPUTCSV =
          DebugControl.getDebugFlag(TIMERCSV);
  private static final Logger logger =
          LogControl.getLogger(MODULE);
  /**
   * Separate loggers let the full formatted request and response bodies be switched on apart from
   * the module logger.
   */
  private static final Logger requestsLogger =
          LogControl.getLogger(MODULE + ".messages.requests");
  private static final Logger responsesLogger =
          LogControl.getLogger(MODULE + ".messages.responses");

  public static final String PARAM_HANDLER                = "messageHandler";
  public static final String PARAM_ACTION_URI_HEADER      = "uriHeaderName";
  public static final String PARAM_MSG_FORMAT             = "messageFormat";
  public static final String PARAM_GLOBAL_DEBUG           = "globalDebugLevel";
  public static final String PARAM_REQUIRES_SECURE        = "requiresSecure";
  public static final String PARAM_TARGET_URL             = "targetURL";
  public static final String PARAM_USE_SECURITY           = "useSecurity";
  
  public static final String VALID_CONTENT_TYPE       = "text/xml";
  public static final String VALID_CONTENT_TYPE_SC    = "text/xml;";
  public static final String HEADER_CONTENT_TYPE      = "Content-Type";

  public static final String REMOTE_ADDRESS = "REMOTE_ADDRESS";

  /**
   * Set only when the counting flag is active at class load. doPost then either feeds it the
   * request timer or just increments it.
   */
  private static PerfCounter transCounter;
  /**
   * Static, so every servlet instance in this class loader shares the manager created by the first
   * init().
   */
  private static ProcessChainManager chainManager;

  static {
	// Default to 60 seconds for updating stats in the statistics component
	int updateTime = 60;
	// Attempt to load the configuration for the interval the stats will be updated
	DebugFlag STATS_INTERVAL = DebugControl.getDebugFlag(COUNTERS_INTERVAL);
	// Make sure the flag was set with a debuglevel otherwise use 60
	if (STATS_INTERVAL.isActive() && STATS_INTERVAL.isExplicit() ) {
		// Only an explicit level overrides the 60-second default. For example, an explicit level
		// of 30 makes the tracker update every 30 seconds.
		updateTime = STATS_INTERVAL.getDebugLevel();
  }	
	
  if (COUNTING.isActive()) {
    TransactionTracker transMonitor = TransactionTracker.getInstance();
    transMonitor.setUpdateFrequency(updateTime);
    transCounter = transMonitor.getCounter(MODULE);
  }

  // Both explicit and active are required, so a flag that is active only through a global level
  // does not switch on CSV output.
  if (OUTPUTCSV.isExplicit() && OUTPUTCSV.isActive()) {
    // Add a user-defined OutputHandler to make CSV output.
    TimerManager.setOutputHandler(new TimerOutput() {
        public void write(Timer timer) {
          // Writes one comma-separated line per timer: the name, the start time twice, the stop
          // time twice, then the elapsed value.
          logger.debug(timer.getName() +
              "," +
              timer.getStartTime() +
              "," +
              timer.getStartTime() +
              "," +
              timer.getStopTime() +
              "," +
              timer.getStopTime() +
              "," +
              timer.elapsed());
        }
      }
      );
  }
}

  /**
   * Java runs the field initializers below before this constructor body, so the flags set here are
   * not reset to false by those declarations.
   */
  public CCServlet() {
    DebugFlag flagOnlyAllowLocalCalls = DebugControl.getDebugFlag(FEATURES + "/call/local");
    if (flagOnlyAllowLocalCalls.isExplicit() && flagOnlyAllowLocalCalls.isActive()) {
      // Enforced on each POST by checkConfigRestrictions, which rejects non-local callers with
      // 403.
      requiresLocal = true;
    }
    DebugFlag flagCreateSessionId = DebugControl.getDebugFlag(FEATURES + "/sessionID/create");
    if (flagCreateSessionId.isExplicit() && flagCreateSessionId.isActive()) {
      createSessionID = true;
    }
  }

  private boolean requiresSecure = false;
  private boolean requiresLocal = false;
  private boolean createSessionID = false;
  /**
   * When true, a ccsessionid cookie replaces the container session ID in setupSessionID.
   */
  private boolean checkCookiesForSessionID = true;

  private CCMessageHandler handler;
  private String format;
  private String uriHeaderName;
  private String targetURL;
  /**
   * A Boolean rather than a boolean, so that null means the init parameter was absent; the key is
   * then left out of the handler's properties.
   */
  private Boolean useSecurity;

  private HttpTransport transport;

  public void init() throws ServletException {
    super.init();

    // With capeconnectHome set, configuration locations come from init parameters. For example, a
    // home of "base/cc" makes cape.home "base" and the config dir "base/cc/" plus configDirectory.
    // Without it, only SSL initialisation runs.
    String ccHome = this.getInitParameter("capeconnectHome");
    if (ccHome != null) {
      System.setProperty("capeconnect.home", ccHome);
      System.setProperty("cape.home", new File(ccHome).getParent());
      String configDir = this.getInitParameter("configDirectory");
      if (configDir != null) {
        System.setProperty("capeconnect.config.dir",
                           ccHome + File.separator + configDir);
      }
      String configFile = this.getInitParameter("configFile");
      if (configFile != null) {
        System.setProperty("capeconnect.config.server.filename", configFile);
      }
      String log4jProps = this.getInitParameter("log4jConfigFile");
      if (log4jProps != null) {
        // Built as home/configDir/file, or home/file when configDirectory is absent.
        System.setProperty("log4j.configuration",
                           ccHome + File.separator
                           + (configDir != null ? configDir + File.separator : "")
                           + log4jProps);
      }
      logger.info("capeconnect.home=" + System.getProperty("capeconnect.home"));
      logger.info("capeconnect.config.dir=" + System.getProperty(
              "capeconnect.config.dir"));
      logger.info("capeconnect.config.server.filename=" +
                  System.getProperty("capeconnect.config.server.filename"));
      logger.info("log4j.configuration=" +
                  System.getProperty("log4j.configuration"));
    }
    else {
      SSLUtils.initSSL();
    }

    if (logger.isDebugEnabled()) { logger.debug("CCServlet.init()"); }

    String debugStr = this.getInitParameter(PARAM_GLOBAL_DEBUG);
    // A value that is not an integer only logs a warning, and init continues with the existing
    // levels.
    if (debugStr != null && debugStr.length() > 0) {
      logger.info("setting global debug level to " + debugStr);
      try {
        DebugControl.setAllDebugLevels(Integer.parseInt(debugStr));
      }
      catch (Exception e) {
        logger.warning("globalDebugLevel initParam is not int");
      }
    }

    {
      uriHeaderName = this.getInitParameter(PARAM_ACTION_URI_HEADER);
      // Required: init fails when this header name is not configured. It is stored lower-cased.
      if (uriHeaderName == null) {
        throw new ServletException(
                "bad servlet configuration: missing uriHeaderName init param");
      }
      uriHeaderName = uriHeaderName.toLowerCase();
    }

    {
      format = this.getInitParameter(PARAM_MSG_FORMAT);
      // A blank or whitespace-only format counts as unset and is passed on as null.
      if (format != null && format.trim().equals("")) {
        format = null;
      }
    }
    {
      targetURL = this.getInitParameter(PARAM_TARGET_URL);
    }
    {
      if (this.getInitParameter(PARAM_USE_SECURITY) != null) {
        // new Boolean(String) is true only for "true" in any case; any other text gives false.
        useSecurity = new Boolean(this.getInitParameter(PARAM_USE_SECURITY));
      }
    }
    {
      // A missing parameter parses as false, so SSL is not required by default.
      requiresSecure =
              new Boolean(this.getInitParameter(PARAM_REQUIRES_SECURE)).
              booleanValue();
    }
    // Only the first init in the class loader creates the manager and fetches a handler early.
    // Later instances build their handler on their first request.
    if (chainManager == null) {
      try {
        Class chainManagerClass =
                ClassUtilities.loadClass(PROCESS_CHAIN_MANAGER_CLASSNAME);
        chainManager = (ProcessChainManager)ClassUtilities.createInstance(
                chainManagerClass);
        // pre-fetching so that errors are reported at init-time
        this.getMessageHandler();
      }
      catch (Throwable e) {
        // Any Throwable, including class loading errors, is turned into a ServletException so that
        // deployment of the servlet fails.
        logger.error("Error getting ChainManager", e);
        throw new ServletException("couldn't instantiate ChainManager class "
                                   + PROCESS_CHAIN_MANAGER_CLASSNAME + ": " +
                                   e.getMessage());
      }
    }

    try {
    	// The daemon is loaded by name, and its static no-argument startInstance is invoked with a
    	// null target. Any failure, including a missing class, fails init.
    	Class daemonClass = Class.forName(DEPLOYER_DAEMON_CLASSNAME);
    	Method daemonStartMethod = daemonClass.getDeclaredMethod("startInstance");
    	daemonStartMethod.invoke( null );
    }
    catch (Throwable e) {
    	
      logger.error("Error starting deployer daemon", e);

      throw new ServletException("couldn't start "
        + DEPLOYER_DAEMON_CLASSNAME + ": " +
        e.getMessage());
    }
    
    logger.info("Ready for requests...");
    
  }

  protected String getUriHeaderName() { return uriHeaderName; }

  /**
   * Builds this instance's handler once and caches it. It depends on chainManager having been
   * created by an init() call. The property map always holds targetURL, which may be null, and
   * holds useSecurity only when that parameter was given.
   */
  protected CCMessageHandler getMessageHandler() throws CCException,
          ServletException {
    if (handler == null) {
      String type = this.getMessageFormat();
      HashMap initProps = new HashMap();
      initProps.put(PARAM_TARGET_URL, targetURL);
      if (useSecurity != null) {
        initProps.put(PARAM_USE_SECURITY, useSecurity);
      }
      handler = chainManager.getProcessChain(type, initProps);
    }
    return handler;
  }

  /**
   * Returns the init-time format, which is null when the parameter is blank or absent.
   */
  protected String getMessageFormat() throws ServletException {
    return format;
  }

  /**
   * Created on first use and reused for later requests to this instance.
   */
  protected HttpTransport getHttpTransport() {
    if (transport == null) {
      transport = new SoapHttpTransport();
    }
    return transport;
  }

  /**
   * Never processes a message: it only writes a product information page that tells the client to
   * use POST.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res) throws
          ServletException, IOException {
    if (logger.isDebugEnabled()) {
      logger.debug("CCServlet.doGet()");
    }

    PrintWriter out = res.getWriter();

    ProductInfo _productInfo = ProductInfo.loadProductIdent();


    out.println(
                    "<body>" +
                    "<br/>" +
                    "<h3>" + _productInfo.getFullVersionInfo() + "</h3>" +
                    "<p>" +
                    _productInfo.getProductCopyrightString() +
                    "</p>" +
                    "<p>" +
                    "<a href=\"" + _productInfo.getProductHomePage() + "\">" +
                    _productInfo.getProductHomePage() +
                    "</a>" +
                    "</p>" +
                    "<br/>" +
                    "<p>" +
                    "HTTP GET not supported. Use HTTP POST." +
                    "</p>" +
                    "</body>"
                );
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res) throws
          ServletException, IOException {

    final boolean isDebugEnabled = logger.isDebugEnabled();
    if (isDebugEnabled) {
      logger.debug("CCServlet.doPost() for format: " + format + " pathInfo=" +
                   req.getPathInfo());
    }

    Timer timer = null;
    if (TIMING.isActive()) {
      TimerManager.cleanup();
      timer = TimerManager.start("CCServlet.doPost");
    }

    CCMessage requestMsg = null;
    CCMessage responseMsg = null;
    // This local variable shadows the field, and the getter creates the shared transport on first
    // use.
    HttpTransport transport = getHttpTransport();

    // Runs before the try blocks, so an access violation is not passed to handleError. The 403 has
    // already been sent when the ServletException propagates.
    checkConfigRestrictions(req, res);  // throws if not secure or local
      
    HttpServletHeaderReaderWriter headerRW = new HttpServletHeaderReaderWriter(req, res);

    try {
      try {
        try {
          requestMsg = new CCMessageImpl(null, req.getScheme(), getMessageFormat());

          // The request stream is handed over through a provider, and headerRW gives the transport
          // access to the servlet request and response headers.
          transport.readMessage(
                  new IIStreamProvider() { public InputStream getInputStream() throws IOException {return req.getInputStream(); }},
                  requestMsg,
                  headerRW, true);

          // ccmessage should get its security credentials from the
          // web server request rather than from the message content
          setupSecurityContext(requestMsg, req);

          // Sets the target application from the context entry "cc.app.name"; when the entry is
          // missing, the target app name is null.
          setupMessageRoutingContext(requestMsg);

          if (requestsLogger.isDebugEnabled()) {
            requestsLogger.debug("\n========== START REQUEST ==========\n" +
                     new XmlFormatter().formatXmlText(requestMsg.getMessageText())
                     + "\n==========  END  REQUEST ==========\n"
                     );
          }

          CCMessageHandler handler =
                  this.getMessageHandler();
          if (handler == null) {
            throw new ServletException(
                          "configuration error - no message handler available. Check log");
          }

          responseMsg = handler.processRequest(requestMsg);
        }
        catch (Throwable e) {
          logger.error("Error in CCServlet", e);

          // when getting an error, let the msg handler handle it
          try {
            // Uses the handler field. If the handler was never created, the resulting exception
            // falls into the catch below, which sends a 400 response.
            responseMsg = this.handler.handleError(requestMsg, responseMsg, e);
          }
          catch (Exception fe) {
            logger.error("Unexpected exception in handleError", fe);
            res.sendError(HttpServletResponse.SC_BAD_REQUEST,
                          "Unexpected exception: " + e.getMessage());
            // The outer catch also catches this ServletException. Because the response is already
            // committed by sendError, it only wraps the exception again.
            throw new ServletException(
                            "could not write XML error: " + fe.getMessage());
          }

        }
        //Use the request content type for the response unless the response has one
        CCMessageContext requestHeaders = requestMsg.getContext();
        if (requestHeaders != null) { // shouldn't be null!
          // copy content-type from requestHeaders to responseHeaders
          String contentType = (String) requestHeaders.get("content-type");
          if (contentType != null) {
            CCMessageContext responseHeaders = responseMsg.getContext();
            // The request's content type is copied only when the response has none. For example, a
            // request with "text/xml; charset=utf-8" and an unset response type answers with the
            // same value.
            if (responseHeaders.get("content-type") == null) {
              // only copy it if responseMessage doesn't already have content-type set
              responseHeaders.set("content-type", contentType);
            }
          }
        }
        
        // Runs after the content type is settled, so the transport writes the response context
        // with that header included.
        transport.writeMessage(
                new IOStreamProvider() { public OutputStream getOutputStream() throws IOException { return res.getOutputStream(); } },
                responseMsg, headerRW);
        
        if (responsesLogger.isDebugEnabled()) {
          responsesLogger.debug("\n========== START RESPONSE ==========\n" +
                   new XmlFormatter().formatXmlText(responseMsg.getMessageText()) +
                   "\n==========  END  RESPONSE ==========\n"
                   );
        }
      }
      catch (Exception e) {
        logger.error("Unexpected exception writing failure", e);
        // The servlet API forbids sendError once the response is committed, so a failure after
        // output has started only raises the ServletException.
        if (!res.isCommitted()) {
          res.sendError(HttpServletResponse.SC_BAD_REQUEST,
                        "Unexpected exception: " + e.getMessage());
        }
        throw new ServletException(
                        "request failed but could not write error: " + e.getMessage());
      }
    }
    finally {
      // are we tracking timing statistics?
      if (timer != null) {
        // The stop happens in the finally block, so an error response is timed and counted too.
        TimerManager.stop(timer);
        if (transCounter != null) {
          transCounter.includeTimer(timer);
        }

        // The dump goes through TimerManager's output handler, which is the CSV logger when the
        // static block installed one.
        if (!SUPPRESSTIMERS.isActive()) {
          logger.debug("--------------- START TIMERS -----------------");
          TimerManager.dumpOutput();
          logger.debug("---------------  END  TIMERS -----------------");
        }
        // clean up the timers so we aren't hogging memory
        TimerManager.cleanup();
      }
      else if (transCounter != null) {
        // Without timing, the counter only records that a request happened.
        transCounter.incrCounter();
      }

    }
  }

  /**
   * Tests if the calling servlet's configuration restricts access.
   * Writes to the response if there is an access violation, and
   * throws a ServletException.
   */
  private void checkConfigRestrictions(
          HttpServletRequest req,
          HttpServletResponse res) throws IOException, ServletException {
    // SSL is checked before locality, so a non-SSL remote call is reported as needing SSL.
    if (requiresSecure &&
        !req.isSecure()) {
      res.sendError(HttpServletResponse.SC_FORBIDDEN,
                    "Access denied! SSL connection required.");
      throw new ServletException("Access denied! SSL connection required.");
    }
    if (requiresLocal &&
        !isLocalCall(req)) {
      res.sendError(HttpServletResponse.SC_FORBIDDEN,
                    "Access denied! Only local connections permitted.");
      throw new ServletException("Access denied! Only local connections permitted.");
    }
  }

  /**
   * A null remote address counts as non-local. A lookup failure surfaces as IOException, which
   * escapes doPost through checkConfigRestrictions.
   */
  private final boolean isLocalCall(HttpServletRequest req) throws IOException {
    String remoteAddr = req.getRemoteAddr();
    if (remoteAddr == null) {
      return false;
    }
    else {
      try {
        return NetUtils.isLocalAddress(InetAddress.getByName(remoteAddr));
      }
      catch (IOException e) {
        throw e;
      }
      catch (Exception e) {
        throw new IOException("checking whether " + remoteAddr + " is local: " + e.getMessage());
      }
    }
  }

  private void setupMessageRoutingContext(CCMessage message) {

    CCMessageContext context = message.getContext();

    String appName = (String)context.get("cc.app.name");
    message.setTargetAppName(appName);

    if (logger.isDebugEnabled()) {
      logger.debug("SOAP request: appName=[" + appName + "]");
    }

  }
  
  /**
   * Called after readMessage, so the container's principal replaces anything the message body
   * might have carried. With debug logging on, getSession() in the log line creates a session if
   * none exists.
   */
  private void setupSecurityContext(CCMessage message, HttpServletRequest httpReq) {
    if (logger.isDebugEnabled()) {
        logger.debug("Setting up security credentials from AuthType=[" + 
                httpReq.getAuthType() + "]" +
                " RemoteUser=[" + httpReq.getRemoteUser() + "]" + 
                " Requested SessionId=[" + httpReq.getRequestedSessionId() + "]" +
                " Actual SessionId=[" + httpReq.getSession().getId() + "]" +
                " Principal=[" + httpReq.getUserPrincipal() + "]" + " \n" +
                " ccmessage=[" + message + "]");        
    }
    Principal caller = httpReq.getUserPrincipal();
    // Without an authenticated principal, the message's caller principal is left untouched.
    if (caller != null) {
    	// the principal was authenticated by the web app container
    	// and is passed on here via the HttpServletRequest
        ImportedCredentials callerCredentials = new ImportedCredentials("webtier", caller);
        // The principal is wrapped with the source "webtier", marking it as authenticated by the
        // web container.
        message.setCallerPrincipal(callerCredentials);
        if (logger.isDebugEnabled()) {
            logger.debug("Set caller principal=[" + callerCredentials + "]" +
                    " on message " + message);        
        }        
    }

    if (createSessionID) {
      setupSessionID(httpReq, message);
    }

  }

  private void setupSessionID(HttpServletRequest httpReq,
                              CCMessage message) {
    // getSession() creates a session when none exists, so there is always a container ID to fall
    // back on.
    HttpSession session = httpReq.getSession();
    String sessionID = session.getId();
    if (logger.isDebugEnabled()) {
      logger.debug("Got session ID=[" + sessionID + "]" +
                   " from servlet request");
    }
    if (checkCookiesForSessionID) {
      // overwrite the httpsession id with any supplied ccsessionid cookie
      Cookie[] cookies = httpReq.getCookies();
      if (cookies != null) {
        // The first matching cookie wins because of the break. For example, cookies [a,
        // ccsessionid=X, ccsessionid=Y] give the session ID X.
        for (int i = 0, length = cookies.length; i < length; i++) {
          Cookie cookie = cookies[i];
          if (CCSESSIONID_COOKIE.equals(cookie.getName())) {
            sessionID = cookie.getValue();
            if (logger.isDebugEnabled()) {
              logger.debug("Got session ID=[" + sessionID + "]" +
                           " from cookie");
            }
            break;
          }
        }
      }
    }

    message.setSessionID(sessionID);
    if (logger.isDebugEnabled()) {
      logger.debug("Set session ID=[" + sessionID + "]" +
                   " on ccmessage " + message);
    }
  }

}
