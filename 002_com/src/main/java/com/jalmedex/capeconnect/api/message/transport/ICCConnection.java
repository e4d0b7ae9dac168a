package com.jalmedex.capeconnect.api.message.transport;

/**
 * <p>Transport object specific connection marker interface.</p>
 */
public interface ICCConnection
{
  /**
   * <p>Dispose of this connection.</p>
   */
  void dispose();
}
