/*
 * Serializable pairing of a transport type with free-form metadata text. Arrays of these are
 * passed to the web service deploy calls, which hand them on to the WSDL rewriter.
 */
package com.jalmedex.capeconnect.services.deploy;

import java.io.Serializable;

public class TransportInfo implements Serializable
{
  /**
   * Both fields stay null until their setters are called.
   */
  private TransportType transport;
  private String transportMetaData;

  public TransportType getTransportType()
  {
    return transport;
  }

  public void setTransportType( TransportType transport )
  {
    this.transport = transport;
  }

  public String getTransportMetaData()
  {
    return transportMetaData;
  }

  public void setTransportMetaData( String value )
  {
    this.transportMetaData = value;
  }


}

/* end-of-file */
