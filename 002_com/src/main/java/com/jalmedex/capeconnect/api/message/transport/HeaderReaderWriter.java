package com.jalmedex.capeconnect.api.message.transport;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessageContext;

/**
* <p>Interface exposing methods to read headers from, and
* write headers to an HTTP header channel.</p>
*/
public interface HeaderReaderWriter
{
  /**
   * <p>Gets a fully populated context for a message,
   * including headers and body.</p>
   *
   * @return <code>CCMessageContext</code>
   *         The message context
   * @throws CCException
   *      CapeAPI Service Wrapper error.
   */
  CCMessageContext getMessageContext()
      throws CCException;

  /**
   * <p>Writes the HTTP response code from a response.</p>
   *
   * @param responseCode
   *      The response code to send.
   * @throws CCException
   *      CapeAPI Service Wrapper error.
   */
  void writeResponseCode( int responseCode )
      throws CCException;

  /**
   * <p>Writes the HTTP headers from a message context.</p>
   * @param msgCtx
   *      The message context to send.
   * @throws CCException
   *      CapeAPI Service Wrapper error.
   */
  void writeHeaders( CCMessageContext msgCtx )
      throws CCException;
}
