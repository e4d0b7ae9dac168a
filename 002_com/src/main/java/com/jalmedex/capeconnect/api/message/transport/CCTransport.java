package com.jalmedex.capeconnect.api.message.transport;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;

/**
 * <p>Defines methods common to all transports supported for
 * sending or receiving messages.</p>
 */
public interface CCTransport
{
  /**
   * <p>Synchronously sends a request on a connection.</p>
   *
   * @param targetUrl
   *      The URL to which the request should be sent.
   * @param msg
   *      The request message to send.
   * @return <code>CCMessage</code>  The response to the request.
   * @throws java.io.IOException
   *      Cape Clear Transport error.
   * @throws CCException
   *      CapeAPI Service Wrapper error.
   */
  CCMessage send( URL targetUrl,
                  CCMessage msg )
      throws IOException, CCException;

  /**
   * <p>Asynchronously sends a request on a connection.</p>
   *
   * @param cxnObj
   *      The connection to use for sending.
   * @param targetUrl
   *      The URL to which the request should be sent.
   * @param msg
   *      The request message to send.
   * @throws java.io.IOException
   *      Cape Clear Transport error.
   * @throws CCException
   *      CapeAPI Service Wrapper error.
   */
  void asynchSend( ICCConnection cxnObj,
                   URL targetUrl,
                   CCMessage msg )
      throws IOException, CCException;

  /**
   * <p>Reads any type of request from the transport stream.</p>
   *
   * @param sock
   *      The inbound request socket.
   * @param msg
   *      The <code>CCMessage</code> into which the request will be parsed.
   * @return <code>boolean</code>
   *      True if the transport handles the request. False if another
   *      transport handler is required to continue.
   * @throws java.io.IOException
   *      Cape Clear Transport error.
   * @throws CCException
   *      CapeAPI Service Wrapper error.
   */
  boolean readRequest( Socket sock,
                       CCMessage msg )
      throws IOException, CCException;
  
  /**
   * <p>Sends a response to a request over a connection.</p>
   *
   * @param request
   *      The originating request.
   * @param response
   *      The response message to send.
   * @param sock
   *      The inbound request socket.
   * @throws IOException
   *      Cape Clear Transport error.
   * @throws CCException
   *      CapeAPI Service Wrapper error.
   */
  void sendResponse( CCMessage request,
                     CCMessage response,
                     Socket sock )
      throws IOException, CCException;
}
