package com.jalmedex.capeconnect.api.message.transport;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Defines methods needed to read data through an
* input stream.</p>
 */
public interface IIStreamProvider
{
  /**
   * <p>Gets an input stream on which to receive data from
   * a peer network node. Typically, a socket.</p>
   *
   * @return <code>InputStream</code>
   *      The input stream.
   */
  InputStream getInputStream()
      throws IOException;
}
