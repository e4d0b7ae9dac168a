package com.jalmedex.capeconnect.api.message.transport;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;

/**
 * <p>Facilitates reading the body of a <code>CCMessage</code> after its
 * context has been populated.</p>
 */
public interface MessageContentReader
{
  /**
   * <p>Reads the content in the form appropriate to the
   * specific transport function.</p>
   *
   * @param msg
   * @param encoding
   *
   * @throws CCException on a protocol or IO error.
   */
  void readContent( CCMessage msg, String encoding )
      throws CCException;

}
