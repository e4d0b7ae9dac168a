package com.jalmedex.capeconnect.message;

import com.jalmedex.capeconnect.api.call.CallHandler;
import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageDecoder;
import com.jalmedex.capeconnect.api.message.CCMessageEncoder;
import com.jalmedex.capeconnect.api.message.DispatchMessageHandler;
import com.jalmedex.capeconnect.appmanager.AppManager;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.capeconnect.call.context.CallContextManager;
import com.jalmedex.capeconnect.wsmanager.WebServiceManager;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.invocation.InvocationResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.perf.timers.Timer;
import com.jalmedex.perf.timers.TimerManager;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Message dispatcher.
 *
 */
public class MessageDispatcher
  implements DispatchMessageHandler {

  private final static String MODULE = "capeconnect.message.MessageDispatcher";
  private final static String TIMERS = "timers/" + MODULE;
  private final static DebugFlag TIMING = DebugControl.getDebugFlag(TIMERS);

  public static DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

  /**
   * The encoding helper.
   */
  CCMessageEncoder encodingHelper;

  /**
   * The decoding helper.
   */
  CCMessageDecoder decodingHelper;

  /**
   * The handler for callers.
   */
  CallHandler dispatcher;

  /**
   * The logger.
   */
  private final Logger logger;

  /**
   * Construct the dispatcher with no decoder or encoder.
   */
  public MessageDispatcher(CallHandler handler) {
    // With this constructor, setDecoder and setEncoder must be called before processRequest.
    // Otherwise the null helper fails inside doProcessRequest and is reported as ERROR_SERVER.
    this(handler, null, null);
  }

  /**
   * Construct the dispatcher with specific decoder and encoder.
   * @param handler the call handler
   * @param decoder a decoder that can be used to decode messages
   * @param encoder a encoder that can be used to encode responses
   */
  public MessageDispatcher(CallHandler handler, CCMessageDecoder decoder, CCMessageEncoder encoder) {
    dispatcher = handler;
    decodingHelper = decoder;
    encodingHelper = encoder;
    logger = LogControl.getLogger(MODULE);
  }

  /**
   * Get the type.  Always returns "MessageDispatcher".
   *
   * @return the handler type
   */
  public String getHandlerType() {
    return "MessageDispatcher";
  }

  /**
   * Get the encoder for this dispatcher.
   * @return the encoder for this dispatcher.
   */
  public CCMessageEncoder getEncoder() {
    return encodingHelper;
  }

  /**
   * Get the decoder for this dispatcher.
   * @return the decoder for this dispatcher.
   */
  public CCMessageDecoder getDecoder() {
    return decodingHelper;
  }

  /**
   * Set the encoder for this dispatcher.
   * @param encoder the new encoder to use
   */
  public void setEncoder(CCMessageEncoder encoder) {
    encodingHelper = encoder;
  }

  /**
   * Set the decoder for this dispatcher.
   * @param decoder the new decoder to use
   */
  public void setDecoder(CCMessageDecoder decoder) {
    decodingHelper = decoder;
  }

  /**
   * Process a single message. Decode it, then pass it to the
   * dispatcher for actual invocation.
   *
   * If the dispatcher throws an exception, set that to be thrown up
   * else if successful set the return doc to the response and return it
   *
   * Before processing the request, set up some thread-specific data,
   * that is, the call context, using the CallContextManager
   *
   * @param request the request message
   * @return the response message
   */
  public CCMessage processRequest(final CCMessage request)
    throws CCException {
    if (DEBUG.isActive()) {
      logger.debug("ENTER: DispatchMessageHandler.processRequest()");
    }

    CCMessage result = null;
    Exception exception = null;
    try {
      // Decode, dispatch and encode run inside doPrivileged. Permission checks made during them
      // stop at this frame and use this class's permissions, not those of callers further up the
      // stack.
      result = (CCMessage) AccessController.doPrivileged(
         new PrivilegedExceptionAction() {
            public Object run() throws Exception {
               try {
                  return doProcessRequest(request);
               } catch (CCException cce) {
                  throw cce;
               } catch (Exception ne) {
                  logger.error("failed to process request", ne);
                  throw new CCException(CCErrorCodeManager.ERROR_SERVER, "failed processing request", ne);
               }                  
            }
         }
      );
    } catch (Exception pe) {
      // ignore - handled below
      exception = pe;
    }

    // doPrivileged wraps checked exceptions thrown by run in PrivilegedActionException, while
    // unchecked ones arrive as they are. Unwrap first so a CCException keeps its own error code.
    if (exception != null) {
      // unwrap the exception thrown by the privileged action
      if (exception instanceof PrivilegedActionException) {
        exception = ((PrivilegedActionException) exception).getException();
      }
      if (exception instanceof CCException) {
        throw (CCException) exception;
      } else {
        // Anything that is not a CCException after unwrapping is reported as ERROR_SERVER, with
        // its class name as the message.
        throw new CCException(CCErrorCodeManager.ERROR_SERVER, exception.getClass().getName(), exception);
      }
    }
      
    return result;
  }

  CCMessage doProcessRequest(CCMessage request)
    throws CCException {
    CCMessage responseDoc = null;
    WSCallRequest call = null;
    boolean callContextSetup = false;
    try {
      try {
        Timer t2 = TimerManager.start("decodeRequest", TIMING);
        call = decodingHelper.decodeRequest(request);
        TimerManager.stop(t2);
        if (DEBUG.isActive()) {
          logger.debug("CALL: " + call.toString());
        }

        // set up all the thread-specific data, like the call context
        CallContextManager.setupCallContext(call);
        // The context is cleared in the finally only after it has been set. A decode failure
        // therefore leaves the thread's context untouched, and every exit after setup clears it.
        callContextSetup = true;

        Timer t3 = TimerManager.start("MessageDispatcher.processRequest", TIMING);
        WSCallResponse response = dispatcher.process(call);
        TimerManager.stop(t3);

        // Response details are logged only above debug level 9.
        if (DEBUG.getDebugLevel() > 9) {
          logger.debug(
             "CALL-RESPONSE: " + response.toString()
             + ",response.getUri()=" + response.getUri()
             + ",response.getEncodingStyle()=" + response.getEncodingStyle()
             + ",response class=" + response.getClass().getName()
          );
        }
        Timer t4 = TimerManager.start("encodeResponse", TIMING);
        responseDoc = encodingHelper.encodeResponse(response, request);
        TimerManager.stop(t4);

        if (DEBUG.isActive()) {
          // This line runs only when debugging. The cast requires an InvocationResponse, and a
          // failing cast is wrapped as ERROR_SERVER by the catch below.
          logger.debug("EXIT: DispatchMessageHandler.processRequest() - errorOccurred=" + ((InvocationResponse) response).errorOccurred());
        }
        return responseDoc;
      } catch (CCException cce) {
        // The exception is rethrown as is so its original error code reaches the caller. The catch
        // below also takes Errors, not just exceptions.
        throw cce;
      } catch (Throwable t) {
        logger.error("Error in MessageDispatcher.processRequest", t);
        // wrap the exception
        String msg = t.getMessage();
        // Some throwables carry no message, such as a bare NullPointerException, so the class name
        // is used instead.
        if (msg == null) {
          msg = t.getClass().getName();
        }
        throw new CCException(CCErrorCodeManager.ERROR_SERVER, "internal error processing request : " + msg, t);
      }

    } finally {
      if (callContextSetup) {
        CallContextManager.unsetCallContext();
      }
    }
  }

  public CCMessage handleError(CCMessage request, CCMessage response, Throwable exception)
    throws CCException {
    // This handler is the end of the chain. It never builds an error response and always throws,
    // wrapping the given exception as ERROR_SERVER.
    throw new CCException(CCErrorCodeManager.ERROR_SERVER, "cannot handle error", exception);
  }

  /**
   * Set up some thread-specific data, that is, the call and app data,
   * using the CallContextManager.
   *
   * @param call the call request
   */
  private final void setupContextForCall(WSCallRequest call) {
    CallContextManager.setupCallContext(call);
    AppManager appManager = WebServiceManager.getInstance().getAppManager();
    ServerDetails serverDetail = null;
    Enumeration serverKeys = appManager.getServerDetailsKeysEnumeration();
    // Only the first server-details entry is used. With no entries, nextElement throws
    // NoSuchElementException.
    String serverName = (String) serverKeys.nextElement();
    serverDetail = appManager.getServerDetails(serverName);
    Properties appConfigProps = serverDetail.getConfigProperties();
    CallContextManager.setupAppContext(appConfigProps);
  }
}
