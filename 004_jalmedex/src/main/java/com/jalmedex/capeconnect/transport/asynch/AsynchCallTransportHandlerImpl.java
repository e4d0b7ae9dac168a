/*
 * Runs each asynch call request on a WSCallProcessor. The processor is taken per call from the
 * request's CallContext property "_c_p", or else from the processor module named at init. handle
 * installs the call's context as the current context, or resets it when there is none, then
 * dispatches. It resets the current context afterward in every case and logs any exception instead
 * of throwing it. init must run before handle, because it sets the name, the manager returned as
 * endpoint provider, and the optional fixed processor.
 */
package com.jalmedex.capeconnect.transport.asynch;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.transport.EndpointProvider;
import com.jalmedex.capeconnect.transport.PluginTransportHandler;
import com.jalmedex.capeconnect.transport.TransportReaderWriter;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.capeconnect.wscall.WSCallProcessor;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

/**
 * Plugin transport handler for asynch calls
 */
public class AsynchCallTransportHandlerImpl implements PluginTransportHandler {
  // Logging
  private final static Logger logger = LogControl.getLogger(AsynchCallTransportHandlerImpl.class);
  private final static I18NHelper resources =
      I18NHelper.getInstance(AsynchCallTransportHandlerImpl.class);
  private String name;
  private WSCallProcessor messageProcessor;
  private TransportManager manager;

  public AsynchCallTransportHandlerImpl() {
  }

  public String getName() {
    return name;
  }

  public EndpointProvider getEndpointProvider() {
    return manager;
  }

  public Object getImplementation() {
    return messageProcessor;
  }

  public void handle(TransportReaderWriter aReaderWriter) {

    try {
      // The cast expects the reader-writer built by AsynchCallProcessorTask. Any other type throws
      // ClassCastException, which the catch below logs.
      WSCallRequest call = ((AsynchCallReaderWriter) aReaderWriter).getCall();
      WSCallProcessor callProcessor = null;

      CallContext callContext = call.getCallContext();
      if (callContext != null) {
        CallContextFactory.setCurrentContext(callContext);
        // A processor carried in the call's context takes precedence over the one configured at
        // init.
        callProcessor = (WSCallProcessor) callContext.getProperty("_c_p");
      } else {
        // The value returned by the reset is kept, so the error message below has a context to
        // read the app name from.
        callContext = CallContextFactory.resetCurrentContext();
      }

      if (callProcessor != null) {
        callProcessor.processCall(call);
      } else if (messageProcessor != null) {
        messageProcessor.processCall(call);
      } else {
        logger.error(resources.msg("asynchtransport.error.no_call_processor", callContext.getAppName()));
      }
    }
    catch (Exception exc) {
      logger.error(resources.msg("asynchtransport.error.processing", exc.getLocalizedMessage()), exc);
    } finally {
      // Runs on success and failure, so the thread does not carry this call's context into
      // whatever it runs next.
      CallContextFactory.resetCurrentContext();
    }
  }

  public void init(
      String aName, ModuleRegistry moduleRegistry, String processorModuleName, TransportManager aManager)
      throws ModuleException {
    this.name = aName;
    this.manager = aManager;
    // A null or empty module name leaves messageProcessor null, so each call must then carry its
    // processor in its context.
    if (StringUtils.isNullOrEmpty(processorModuleName, true)) {
      logger.info(resources.msg("asynchtransport.info.processor_in_callcontext"));

    } else {
      logger.info(resources.msg("asynchtransport.info.processor_configured", processorModuleName, aName));
      this.messageProcessor = (WSCallProcessor) moduleRegistry.getModule(processorModuleName);

      // A missing module fails init with a ModuleException instead of failing later on every call.
      if (messageProcessor == null) {
        throw new ModuleException(resources.msg("asynchtransport.error.configured_processor", processorModuleName));
      }
    }
  }
}
