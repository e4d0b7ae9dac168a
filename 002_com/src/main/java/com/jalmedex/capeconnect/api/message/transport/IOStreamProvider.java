package com.jalmedex.capeconnect.api.message.transport;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>Defines methods needed to write data through an
 * output stream.</p>
 */
public interface IOStreamProvider
{
  /**
   * <p>Gets an output stream on which to send data to
   * a peer network node. Typically, a socket.</p>
   *
   * @return <code>OutputStream</code>
   *      The output stream
   * @throws IOException
   *      An I/O error occurred creating the output stream.
   */
  OutputStream getOutputStream()
      throws IOException;
}
