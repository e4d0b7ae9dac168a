package com.jalmedex.capeconnect.message;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageHandler;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * Message tracing handler.
 * This message handler allows full message tracing.
 *
 */
public class MessageTracer implements CCMessageHandler {

  // this module name
  private static final String MODULE = "MessageTracer";

  // the logger configuration name we will use
  public static final String NAME_REQUESTS = "MESSAGES.REQUESTS";
  public static final String NAME_RESPONSES = "MESSAGES.RESPONSES";

  // the logger
  private static final Logger requestLogger = LogControl.getLogger(NAME_REQUESTS);
  private static final Logger responseLogger = LogControl.getLogger(NAME_RESPONSES);

  // the next chain in the chain of responsibility
  private CCMessageHandler nextHandler;

  // a unique message number
  private static long count = 0;

  /**
   * Construct the tracer with the next link in the chain of responsibility.
   * @param nextHandler the next handler in the chain.
   */
  public MessageTracer(CCMessageHandler nextHandler) throws CCException {
    this.nextHandler = nextHandler;
  }

  /**
   * Get the type of the handler.
   * @return the type of the handler
   */
  public String getHandlerType() {
    return MODULE;
  }

  /**
   * Process the request message.
   * This will trace the message (in DEBUG mode) and then pass
   * the request to the next handler in the chain.  Once the
   * response has come back it will trace the response
   * and return it to the caller.
   */
  public CCMessage processRequest(CCMessage request)
    throws CCException {
    // generate a message number
    long messageNumber = getNextMessageID();

    CCMessage response = null;

    // log the request if the tracing is switched on
    if (requestLogger.isDebugEnabled()) {
      // Tracing is switched on by the logger's debug level but written at info level. Message text
      // is only built when tracing is on.
      requestLogger.info("Message [" + messageNumber + "]"
			 + " session=" + (request == null ? "null" : request.getSessionID())
			 + " request=" + (request == null ? "null" : request.getMessageText()));
    }
    
    // The response is logged in the finally, so a request whose handler throws still gets a
    // response record with the same number, showing response=null.
    try {
      // call the next handler to do the real work
      response = nextHandler.processRequest(request);
    } finally {
      
      // log the response
      if (responseLogger.isDebugEnabled()) {
        // The shared message number pairs each request record with its response record across the
        // two loggers.
        responseLogger.info("Message [" + messageNumber + "]"
			    + " response=" + (response == null ? "null" : response.getMessageText()));
      }
    }
    
    // return the response message to caller
    return response;
  }

  /**
   * Generate a unique ID for the message.
   */
  private final synchronized long getNextMessageID() {
    // The counter is static and shared by all tracers. It starts at 0, so the first message is
    // numbered 1.
    synchronized (MessageTracer.class) {
      return ++count;
    }
  }


  /**
   * Handle any error encountered while processing the request.
   * Just pass the error up the chain.
   */
  public CCMessage handleError(
      CCMessage request,
      CCMessage response,
      Throwable exception)
    throws CCException {
    return nextHandler.handleError(request, response, exception);
  }
}
