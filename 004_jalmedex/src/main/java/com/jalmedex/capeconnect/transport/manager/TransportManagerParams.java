/*
 * Holds a transport manager's settings: three reference strings, a host and an array of transport
 * listener definitions keyed by name. storeTransportDef and removeTransportDef build a new array
 * and swap it in instead of resizing the old one. getTransportDefs and setTransportDefs read and
 * replace that array directly. equals and hashCode both use the transport array and the three
 * reference strings but not host, so the two stay consistent.
 */
package com.jalmedex.capeconnect.transport.manager;

import com.jalmedex.utils.ArrayUtils;

import java.util.ArrayList;

public class TransportManagerParams {

  /**
   * A shared zero-length array gives a new instance no definitions without a null array, so lookup
   * and copy loops simply run zero times.
   */
  private static TransportListenerDefinition[] EMPTY = new TransportListenerDefinition[0] ;

  /**
   * These strings default to "" rather than null because equals and hashCode call methods on them;
   * host has no default.
   */
  private String integrationRef     = "" ;
  private String wscontainerRef     = "" ;
  private String host ;
  private String protectedTransport = "" ;
  private TransportListenerDefinition[] transport = EMPTY ;

  public TransportManagerParams() {
  }

  /**
   * A linear scan by exact, case-sensitive name that returns the first match, or null for a null
   * or empty name or when nothing matches.
   */
  public TransportListenerDefinition getTransportDefByName(String aName) {

    // validate paramters
    if( (aName == null) || ("".equals(aName)) )
      return null ;

    String _name = null ;
    for(int i = 0; i < transport.length; i++) {
      _name = transport[i].getName() ;
      if( _name.equals(aName) )
        return transport[i] ;
    }
    return null ;
  }

  /**
   * Every definition whose name differs is copied into a new array, so all entries with that name
   * are dropped; a null argument or an absent name leaves the contents unchanged.
   */
  public void removeTransportDef(TransportListenerDefinition theTransportDefinition) {

	if(theTransportDefinition != null)
	{
      ArrayList _list = new ArrayList() ;
	
      TransportListenerDefinition _definition ;
	
      for(int i = 0; i < transport.length; i++) {
        _definition = transport[i] ;
        if( !_definition.getName().equals(theTransportDefinition.getName()) )
          _list.add(_definition) ;
      }
	
      TransportListenerDefinition[] _newtransport =
        new TransportListenerDefinition[_list.size()] ;
	
      _list.toArray(_newtransport) ;

      transport = _newtransport ;
	}

    return;
  }

  /**
   * Returns false both for null and when an entry with the same name is overwritten in place, and
   * true only when the array grows; with two entries and a new name, a length-3 array is built and
   * the new definition lands at index 2.
   */
  public boolean storeTransportDef(TransportListenerDefinition aTransport) {

    // validate paramters
    if(aTransport == null)
      return false ;

    TransportListenerDefinition[] newtransports = null ;

    for (int i = 0; i < transport.length; i++) {
      if (transport[i].getName().equals(aTransport.getName())) {
        // sameName exist
        transport[i] = aTransport ;
        return false;
      }
    }

    // there is no transport with this name
    newtransports = new TransportListenerDefinition[transport.length + 1];

    System.arraycopy(transport,0,newtransports,0,transport.length);

    newtransports[transport.length] = aTransport;
    transport = newtransports ;
  
    return true;
  }

  public String getWSContainerModuleName() {
    return wscontainerRef;
  }

  public void setWSContainerModuleName(String aWSContainerName) {
    wscontainerRef = aWSContainerName ;
  }

  public String getHost() {
    return host ;
  }

  public void setHost(String aHost) {
    host = aHost ;
  }
  
  public String getIntegrationModuleName() {
    return integrationRef;
  }
  
  public void setIntegrationModuleName(String aIntegrationName) {
    integrationRef = aIntegrationName ;
  }

  public String getProtectedTransport() {
    return protectedTransport;
  }

  public void setProtectedTransport(String aProtectedTransport) {
    protectedTransport = aProtectedTransport ;
  }

  public TransportListenerDefinition[] getTransportDefs() {
    return transport ;
  }

  public void setTransportDefs(TransportListenerDefinition[] aTransport) {
    transport = aTransport ;
  }

	public boolean equals(Object o)
	{
		if(!(o instanceof TransportManagerParams))
		{
			return false;
		}
		
		TransportManagerParams aTransportManagerParams = (TransportManagerParams)o;
		
		if(!ArrayUtils.equals(this.transport, ((TransportManagerParams)o).transport))
		{
			return false;
		}
		
		if(!this.integrationRef.equals(aTransportManagerParams.integrationRef))
		{
			return false;
		}
		
		if(!this.wscontainerRef.equals(aTransportManagerParams.wscontainerRef))
		{
			return false;
		}
		
		if(!this.protectedTransport.equals(aTransportManagerParams.protectedTransport))
		{
			return false;
		}
		
		return true;
	}
	
	public int hashCode()
	{
		return (this.wscontainerRef.hashCode() ^
		        this.protectedTransport.hashCode()  ^
		        this.integrationRef.hashCode()   ^
  		        ArrayUtils.hashCode(this.transport));
	}
}
