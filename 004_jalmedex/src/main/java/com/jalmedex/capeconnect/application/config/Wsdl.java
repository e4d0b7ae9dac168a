/*
 * Serializable bean for one WSDL configuration: a location string, an array of target mappings
 * held inside a small wrapper, and fault mappings that are created on first read if absent.
 * Equality and hashing use only the location and the target mappings; the fault mappings take no
 * part.
 */
package com.jalmedex.capeconnect.application.config;

import com.jalmedex.utils.ArrayUtils;

import java.io.Serializable;

/**
 * Represents an configured wsdl mapping. 
 *
 */
public class Wsdl implements Serializable {

	private String url = "";
	/**
	 * The wrapper lets equals and hashCode compare the target mapping array by its contents
	 * through ArrayUtils.
	 */
	private WsdlTargetMappings targetMappings = new WsdlTargetMappings();
	private WsdlFaultMappings faultMappings = new WsdlFaultMappings();
  
	public String getLocation() {
		return url;
	}
	public void setLocation(String aUrl) {
		url = aUrl;
	}
  
	public WsdlTargetMapping[] getTargetMappings() {
		return targetMappings.targetMapping;
	}
	public void setTargetMappings(WsdlTargetMapping[] aTargetMappings) {
		targetMappings.targetMapping = aTargetMappings;
	}

	public WsdlFaultMappings getFaultMappings() {
	  // Creates an empty holder when none is set, including after setFaultMappings(null), so
	  // callers always receive an object.
	  if (faultMappings == null) {
	    faultMappings = new WsdlFaultMappings();
    }      
    return faultMappings;
  }
  
  public void setFaultMappings(WsdlFaultMappings faultMappings) {
    this.faultMappings = faultMappings;
  }
    
  public boolean equals(Object o) {
    if (!(o instanceof Wsdl))
      return false;
      
    Wsdl aWsdl = (Wsdl)o;
    if (!targetMappings.equals(aWsdl.targetMappings))
      return false;
    if (!url.equals(aWsdl.url))
      return false;
    return true;
  }
  public int hashCode() {
    return url.hashCode() + targetMappings.hashCode();
  }  
  
  public static class WsdlTargetMappings {
    static WsdlTargetMapping[] EMPTY = {};
    WsdlTargetMapping[] targetMapping = EMPTY;
    public boolean equals(Object o) {
      if (!(o instanceof WsdlTargetMappings))
        return false;    
      WsdlTargetMappings aWsdlTargetMappings = (WsdlTargetMappings)o; 
      return ArrayUtils.equals(targetMapping,aWsdlTargetMappings.targetMapping);
    }
    public int hashCode() {
      return ArrayUtils.hashCode(targetMapping);
    }
     
  }  
}
