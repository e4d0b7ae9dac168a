/*
 * Serializable bean that ties an interface name, a binding name and a lookup name to a table of
 * method renamings kept in a string name/value map adapter. The three names start as empty
 * strings, and the renamings are read and written as a plain Map through the adapter.
 */
package com.jalmedex.capeconnect.application.config;

import com.jalmedex.utils.StringNameValueMapAdapter;

import java.io.Serializable;
import java.util.Map;

/**
 * Represents an wsdl/target mapping configuration.
 *
 */
public class WsdlTargetMapping implements Serializable {
  
  private StringNameValueMapAdapter opToMethodMapping = new StringNameValueMapAdapter();  
  private String interfaceName = "";
  private String bindingName = "";
  private String lookupName = ""; 
  public String getInterfaceName() {
    return interfaceName;
  }
  public void setInterfaceName(String aInterfaceName) {
    interfaceName = aInterfaceName;
  }
  public String getBindingName() {
    return bindingName;
  }
  public void setBindingName(String aBindingName) {
    bindingName = aBindingName;
  }
  public String getLookupName() {
    return lookupName;
  }
  public void setLookupName(String aLookupName) {
    lookupName = aLookupName;
  }
  public Map getMethodRenamings() {
    return opToMethodMapping.getMap();
  }
  
  public void setMethodRenamings(Map aMap) {
    opToMethodMapping.setMap(aMap);
  }
  /**
   * Two mappings are equal only when all three names and the renaming tables match; hashCode XORs
   * the hashes of the same four parts, so equal objects hash alike.
   */
  public boolean equals(Object o) {
    if (!(o instanceof WsdlTargetMapping))
      return false;    
    WsdlTargetMapping aWsdlMapping = (WsdlTargetMapping)o;
    if (!bindingName.equals(aWsdlMapping.bindingName))
      return false;
    if (!interfaceName.equals(aWsdlMapping.interfaceName))
      return false;
    if (!lookupName.equals(aWsdlMapping.lookupName))
      return false;
    if (!opToMethodMapping.equals(aWsdlMapping.opToMethodMapping))
      return false;
    return true;
  }
  public int hashCode() {
    return interfaceName.hashCode() ^ 
           bindingName.hashCode() ^
           lookupName.hashCode() ^
           opToMethodMapping.hashCode();
  }

}
