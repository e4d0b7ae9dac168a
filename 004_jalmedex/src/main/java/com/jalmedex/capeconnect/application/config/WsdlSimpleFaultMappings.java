/*
 * Final serializable holder for an array of simple fault mappings, compared and hashed by the
 * array's contents.
 */
package com.jalmedex.capeconnect.application.config;

import com.jalmedex.utils.ArrayUtils;

import java.io.Serializable;

/**
 * WsdlSimpleFaultMappings Class
 *
 */
public final class WsdlSimpleFaultMappings implements Serializable {
  
  private static final WsdlSimpleFaultMapping[] EMPTY = new WsdlSimpleFaultMapping[0];
  private WsdlSimpleFaultMapping[] simpleFault;
  
  public WsdlSimpleFaultMappings() {
    this(null);
  }
  
  public WsdlSimpleFaultMappings(WsdlSimpleFaultMapping[] simpleFault) {
    // Both constructors store the shared empty array in place of null, so a newly built holder
    // never has a null array.
    this.simpleFault = simpleFault == null ? EMPTY : simpleFault;
  }


  /**
   * Gets the simpleFault value for this WsdlSimpleFaultMappings.
   *
   * @return simpleFault
   */
  public WsdlSimpleFaultMapping[] getSimpleFault() {
    return simpleFault;
  }


  /**
   * Sets the simpleFault value for this WsdlSimpleFaultMappings.
   *
   * @param simpleFault
   */
  public void setSimpleFault(WsdlSimpleFaultMapping[] simpleFault) {
    // Unlike the constructor, stores the value as given, so a null passed here makes
    // getSimpleFault return null, and hashCode then gives 0.
    this.simpleFault = simpleFault;
  }
  
  public boolean equals(Object obj) {
    if (obj == null) 
      return false;
    if (!(obj instanceof WsdlSimpleFaultMappings))
      return false;
    
    return ArrayUtils.arrayEquals(((WsdlSimpleFaultMappings)obj).simpleFault, simpleFault);
  }
  
  public int hashCode() {
    return simpleFault == null ? 0 : ArrayUtils.hashCode(simpleFault);
  }

   
}
