package com.jalmedex.capeconnect.api.message.transport;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;

/**
 * <p>Defines methods used for writing the content of a
 * <code>CCMessage</code> to an output stream.</p>
 */
public interface MessageContentWriter
{
  /**
   * <p>Writes the content in a manner appropriate
   * to the specific transport function.</p>
   *
   * @param msg
   * @param encoding
   * @param hdrRdrWrtr
   * @throws CCException on a protocol or IO error.
   */
  void write( CCMessage msg,
              String encoding,
              HeaderReaderWriter hdrRdrWrtr )
      throws CCException;
}
