package com.jalmedex.capeconnect.message;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.interceptor.XmlInterceptor;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageHandler;
import com.jalmedex.debug.DiagnosticBackTrace;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.system.framework.plugin.PluginLoader;
import com.orbware.config.BaseConfigHandler;
import com.orbware.config.Config;

/**
 * Low-level XML message interceptor controller.
 * This message hook allows an arbitrary implementation of message interception
 * to called during SOAP message handling.
 *
 */
public class GlobalXmlMessageInterceptorHook implements CCMessageHandler {

  // this module name
  private static final String MODULE = "GlobalXmlMessageInterceptorHook";

  // the config key
  public static final String CONFIG_KEY = "capeconnect/ccx/soapserver/xml-interceptor-control";

  private static final Logger logger = LogControl.getLogger(MODULE);

  // the next chain in the chain of responsibility
  private CCMessageHandler nextHandler;

  // the controller
  private static volatile XmlInterceptor interceptorControl;

  // the classname for the controller
  private static String interceptorControlClassname;


  // controller for autoTest
  private XmlInterceptor testInterceptor;
  
  // feature details for autoTest
  private static final String TEST_FEATURE = "feature.test-xml-interceptor";
  private static final Logger autoTestLogger = LogControl.getLogger(TEST_FEATURE);

  /**
   * Construct the hook with the next link in the chain of responsibility.
   * @param nextHandler the next handler in the chain.
   */
  public GlobalXmlMessageInterceptorHook(CCMessageHandler nextHandler)
    throws CCException
  {
    if (logger.isDebugEnabled()) {
      logger.debug("Created interceptor controller instance: " + this + " nextHandler=" + nextHandler);
      DiagnosticBackTrace backTrace = new DiagnosticBackTrace("Creator of " + MODULE);
      backTrace.printStackTrace();
    }
    this.nextHandler = nextHandler;
    // This unsynchronized check only skips the call. readInterceptorControlConfig repeats the
    // check under the class lock, so only one thread loads the global controller. While no
    // controller is loaded, every new hook reads the config again.
    if (interceptorControl == null) {
      readInterceptorControlConfig();
    }
  }

  /**
   * Read the configuration to get the name of the controller class.
   */
  private static synchronized void readInterceptorControlConfig()
  {
    // only read the config if no controller is loaded yet
    if (interceptorControl == null) {
      Config cfg = Config.getSystemConfig(2);
      // A missing key leaves no global controller. If the plugin loader cannot load the named
      // class, interceptorControl also stays null, and the next construction retries.
      interceptorControlClassname = ((BaseConfigHandler)cfg).getString(CONFIG_KEY, null);
      if (interceptorControlClassname != null) {
        interceptorControl = loadInterceptorControl(interceptorControlClassname);
      }
    }
  }

  /**
   * Get the type of the handler - set to "GlobalXmlMessageInterceptorHook".
   * @return the type of the handler
   */
  public String getHandlerType()
  {
    return MODULE;
  }

  /**
   * Process the request message using the interceptor controller.
   * We first call the inbound and then outbound interceptor controller methods
   * using interceptor controllers.
   *
   * There is one global interceptor controller controlled by a configuration
   * entry.
   *
   * Also, if the test feature logger is debug-enabled, then we always
   * call the test controller, last when calling inbound and first when calling 
   * outbound.
   */
  public CCMessage processRequest(CCMessage requestMsg)
    throws CCException
  {
    // The test feature is switched by the debug level of its logger. That level is read on every
    // request, so it can change between calls.
    boolean autoTest = autoTestLogger.isDebugEnabled();

    // The test interceptor is loaded at most once per hook and is kept even after the logger is
    // switched off again.
    if (autoTest && testInterceptor == null) {
      testInterceptor = loadInterceptorControl(ExampleXmlInterceptor.class.getName());
    }

    String appName = requestMsg.getTargetAppName();

    // grab the controller so e.g. in case controller is changing, the inbound
    // and outbound methods are called on the same controller
    XmlInterceptor controller = interceptorControl;

    CCMessage responseMsg = null;
    
    // only run the controller if one is configured
    if (controller != null) {
      // Inbound runs the global controller first and then the test interceptor. Outbound reverses
      // this, so the test interceptor sits innermost, next to the real handler.
      requestMsg = callInboundInterceptor(controller, appName, requestMsg);
    }
    if (autoTest) {
      // do the controller last
      requestMsg = callInboundInterceptor(testInterceptor, appName, requestMsg);
    }

    // call the next handler to do the real work
    responseMsg = nextHandler.processRequest(requestMsg);

    // requestMsg is now the message returned by the inbound interceptors, not the one this method
    // received, and that is what outbound sees.
    if (autoTest) {
      // do the controller first
      responseMsg = callOutboundInterceptor(testInterceptor, appName, requestMsg, responseMsg);
    }
    if (controller != null) {
      responseMsg = callOutboundInterceptor(controller, appName, requestMsg, responseMsg);
    }

    // return the response message to caller
    return responseMsg;
  }

  /**
   * Call the inbound interceptor controller method.
   * The interceptor can modify or replace the request and pass it on.
   * Currently should not return a null message.
   */
  private CCMessage callInboundInterceptor(
      XmlInterceptor controller,
      String appName,
      CCMessage requestMsg)
    throws CCException
  {
    boolean debugActive = logger.isDebugEnabled();
    if (debugActive) {
      // The message text is only fetched when debug is on, because building the log string calls
      // getMessageText.
      logger.debug("Calling interceptor: " + controller.getName() + " appName=" + appName + " (inbound) with request=\n" + requestMsg.getMessageText());
    }
    requestMsg = controller.inbound(appName, requestMsg);
    if (debugActive) {
      // The returned message is dereferenced here when debug is on, so inbound must not return
      // null.
      logger.debug("interceptor: " + controller.getName() + " appName=" + appName + " (inbound) returned request=\n" + requestMsg.getMessageText());
    }
    return requestMsg;
  }

  /**
   * Call the outbound interceptor controller method.
   * The interceptor can modify or replace the response and pass it on.
   * Currently should not return a null message.
   */
  private CCMessage callOutboundInterceptor(
      XmlInterceptor controller,
      String appName,
      CCMessage requestMsg,
      CCMessage responseMsg)
    throws CCException
  {
    boolean debugActive = logger.isDebugEnabled();
    if (debugActive) {
      logger.debug("Calling interceptor: " + controller.getName() + " appName=" + appName + " (outbound) with response=\n" + responseMsg.getMessageText());
    }
    responseMsg = controller.outbound(appName, requestMsg, responseMsg);
    if (debugActive) {
      // The same rule holds for outbound: a null response fails here when debug logging is on.
      logger.debug("interceptor: " + controller.getName() + " appName=" + appName + " (outbound) returned response=\n" + responseMsg.getMessageText());
    }
    return responseMsg;
  }

  /**
   * Handle any error encountered while processing the request.
   * Just pass the error up the chain.
   */
  public CCMessage handleError(
      CCMessage request,
      CCMessage response,
      Throwable exception)
    throws CCException
  {
    return nextHandler.handleError(request, response, exception);
  }

  /**
   * Load the controller with the given classname using the plugin loader.
   */
  private static XmlInterceptor loadInterceptorControl(String clsName)
  {
    PluginLoader loader = new PluginLoader(XmlInterceptor.class, "xml interceptor contoller");
    XmlInterceptor controller = (XmlInterceptor)loader.loadPlugin(clsName);
    // A load failure is only logged. The caller gets null, which for the global controller means
    // requests pass through without interception.
    if (controller == null) {
      logger.warning("Skipping interceptor controller : " + clsName + " - ignoring entry");
    }
    return controller;
  }

  /**
   * testonly: get the interceptor controller object.
   */
  XmlInterceptor testonly_getInterceptorControl()
  {
    return interceptorControl;
  }

  /**
   * testonly: get the autoTest interceptor controller object.
   */
  XmlInterceptor testonly_getTestInterceptor()
  {
    return testInterceptor;
  }
    
  /**
   * testonly: set the autoTest  interceptor controller object.
   */
  void testonly_setTestInterceptor(XmlInterceptor interceptor)
  {
    testInterceptor = interceptor;
  }
}
