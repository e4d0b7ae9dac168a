/*
 * Carries one call request and the transport config from the processor task to the transport
 * handler. The handler reads the request back through getCall.
 */
package com.jalmedex.capeconnect.transport.asynch;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportReaderWriter;
import com.jalmedex.capeconnect.wscall.WSCallRequest;

public class AsynchCallReaderWriter implements TransportReaderWriter {
  private WSCallRequest callRequest;
  private AsynchCallTransportConfig config;


  public AsynchCallReaderWriter(WSCallRequest aCallRequest, AsynchCallTransportConfig aConfig) {
    callRequest = aCallRequest;
    config = aConfig;
  }

  public void errorToResponse(TransportException aTransportException, CCMessage aResponse, CCMessage aRequest) {

  }

  public void messageToResponse(CCMessage aMessage) throws TransportException {
  }

  public void requestToMessage(CCMessage aMessage) throws TransportException {
  }

  public void callbackToCall(WSCallRequest aCall) throws TransportException {

  }

  /**
   * Returns the request given to the constructor. AsynchCallTransportHandlerImpl.handle casts its
   * reader-writer to this class to reach it.
   */
  public WSCallRequest getCall() {
    return callRequest;
  }
}
