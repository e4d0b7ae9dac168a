/*
 * Serializable holder for one set of simple fault mappings, which may be left unset and is built
 * empty on first read.
 */
package com.jalmedex.capeconnect.application.config;

import java.io.Serializable;

/**
 * WsdlFaultMappings Class
 *
 */
public class WsdlFaultMappings implements Serializable {
  WsdlSimpleFaultMappings simpleMappings;
  
  public WsdlFaultMappings() {
  }  
  
  public WsdlFaultMappings(WsdlSimpleFaultMappings simpleMappings) {
      this.simpleMappings = simpleMappings;
  }


  /**
   * Gets the simpleMappings value for this WsdlFaultMappings.
   *
   * @return simpleMappings
   */
  public WsdlSimpleFaultMappings getSimpleMappings() {
    // Fills the field on first read, so this getter never returns null, even after
    // setSimpleMappings(null).
    if (simpleMappings == null)
      simpleMappings = new WsdlSimpleFaultMappings();      
    return simpleMappings;
  }


  /**
   * Sets the simpleMappings value for this WsdlFaultMappings.
   *
   * @param simpleMappings
   */
  public void setSimpleMappings(WsdlSimpleFaultMappings simpleMappings) {
      this.simpleMappings = simpleMappings;
  }

  public boolean equals(Object o) {
    if (this == o)
        return true;
    if (!(o instanceof WsdlFaultMappings)) 
        return false;

    WsdlFaultMappings wsdlFaultMappings = (WsdlFaultMappings)o;
    // Reads the field rather than the getter, so an unset value equals only another unset value,
    // and two set values are compared with their own equals.
    if (simpleMappings != null ? !simpleMappings.equals(wsdlFaultMappings.simpleMappings) : wsdlFaultMappings.simpleMappings != null)
        return false;
    return true;
  }

  public int hashCode() {
    return simpleMappings != null ? simpleMappings.hashCode() : 0;
  }    
}
