package com.jalmedex.capeconnect.transport;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.perf.timers.Timer;
import com.jalmedex.perf.timers.TimerManager;
import com.jalmedex.utils.assertion.Assert;

/**
 * Implementation of the PluginTransportHandler interface.
 */
public class TransportHandlerImpl 
        implements PluginTransportHandler
{
  private DebugFlag TIMING;
  
  private String name;
  
  /**
   * The message processor to handle the request.
   */
  private CCMessageProcessor messageProcessor;
  
  /**
   * The TransportManager which holds, uses and manages this TransportHandler.
   */
  private TransportManager transportMgr;
 
  /**
   * Empty Constructor for the dynamic creation of a TransportHandlerImpl.
   */
  public TransportHandlerImpl()
  {
    super();
  }
  
  /**
   * Constructor
   * @param aName the name given to the TransportHandler, normally matching
   * the Transport that uses the handler.
   * @param aMessageProcessor the message processor to handle messages.
   * @param aManager the TransportManager which manages this handler.
   */
  public TransportHandlerImpl(String aName, 
          CCMessageProcessor aMessageProcessor, TransportManager aManager)
  {
      init(aName, aMessageProcessor, aManager);
  }
  
  /**
   * Initializes this TransportHandlerImpl, looking up the message processor
   * in the module registry.
   * @param aName the name given to the handler
   * @param moduleRegistry the registry holding the message processor
   * @param processorModuleName the module name of the message processor
   * @param aManager the TransportManager which manages this handler
   * @throws ModuleException if the module lookup fails
   */
  public void init(String aName, ModuleRegistry moduleRegistry, String processorModuleName, TransportManager aManager)
  throws ModuleException 
  {
      // The looked-up module must be a CCMessageProcessor; a null result fails the precondition in
      // the private init.
      CCMessageProcessor aMessageProcessor = (CCMessageProcessor)moduleRegistry.getModule(processorModuleName);
      init(aName, aMessageProcessor, aManager);
  } 

  /**
   * Stores the handler state and sets up the timing debug flag.
   * @param aName the name given to the handler
   * @param aMessageProcessor the message processor, must not be null
   * @param aManager the TransportManager, must not be null
   */
  private void init(String aName, CCMessageProcessor aMessageProcessor, TransportManager aManager)
  {
      Assert.PreCondition(aMessageProcessor != null, "CCMessageProcessor must not be null");
      Assert.PreCondition(aManager != null, "TransportManager must not be null");
      this.name = aName;
      this.messageProcessor = aMessageProcessor;
      this.transportMgr = aManager;
      // Each handler gets its own timing flag keyed by name. For example, name "http" yields
      // "timers.com.jalmedex.capeconnect.transport.TransportHandlerImpl.http".
      String _module = TransportHandlerImpl.class.getName() + "." + aName;
      TIMING = DebugControl.getDebugFlag("timers." + _module);   
  }
  
  public String getName()
  {
    return name;
  }

  /**
   * @see PluginTransportHandler#getImplementation()
   */
  public Object getImplementation()
  {
    return messageProcessor;
  }
  
  /**
   * This method uses the specific {@link TransportReaderWriter} object to 
   * transform a request message to a CCMessage object, process it and
   * return the result message back to the client.
   * 
   * @param aReaderWriter
   * @see com.jalmedex.capeconnect.transport.TransportHandler#handle(TransportReaderWriter)
   */
  public void handle(TransportReaderWriter aReaderWriter)
  {
      Timer timer = null;
      Object processData = null;

      // A timer is started only while the flag is active; the finally block stops it only if one
      // was started.
      if (TIMING.isActive())
      {
          timer = TimerManager.start("TransportHandlerImpl.handle");
      }
      CCMessage _requestMsg = null;
      CCMessage _responseMsg = null;
      try
      {
          // The request message exists before the context reset and the pre-processing hook run.
          // If creating it throws, the post-processing hook receives a null request.
          _requestMsg = CCMessageFactory.getInstance().createRequestMessage(null);

          // Reset the context at the beginning of a request
          CallContext _callCtx = CallContextFactory.resetCurrentContext();
          _requestMsg.setCallContext(_callCtx);

          // Optional pre-processing hook calls
          processData = preProcessRequest();

          aReaderWriter.requestToMessage(_requestMsg);
          _responseMsg = messageProcessor.process(_requestMsg);
          aReaderWriter.messageToResponse(_responseMsg);
      }
      catch (TransportException aTransportException)
      {
          // Let the TransportReaderWriter report the error; the messages may be null.
          aReaderWriter.errorToResponse(aTransportException, _responseMsg, _requestMsg);
      }
      finally
      {
          // Optional post-processing hook calls
          postProcessRequest(_requestMsg, processData);

          if (timer != null)
          {
              TimerManager.stop(timer);
          }

          // The context is reset again on exit so nothing from this request stays bound to the
          // thread.
          CallContextFactory.resetCurrentContext();
      }
  }

  /**
   * @see com.jalmedex.capeconnect.transport.TransportHandler#getEndpointProvider()
   */
  public EndpointProvider getEndpointProvider()
  {
    return transportMgr;
  }

  /**
   * Performs any pre-processing of the request. Subclasses can reimplement this
   * method. 
   * @return a user-defined pre-processing object, if necessary.
   */
  protected Object preProcessRequest()
  {
      return null;
  }
  
  /**
   * Performs any post-processing firther to the request, using the given data. 
   * @param requestMessage the request message
   * @param data the object returned by preProcessRequest()
   */
  protected void postProcessRequest(CCMessage requestMessage, Object data)
  {
  }
}
