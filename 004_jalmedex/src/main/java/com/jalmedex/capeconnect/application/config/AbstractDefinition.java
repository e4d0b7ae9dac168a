/*
 * Holds the settings shared by configured definitions: a target name, an invoker class name and a
 * string-keyed property map. Equality covers all three, and subclasses such as
 * AdapterInstanceParams build on it.
 */
package com.jalmedex.capeconnect.application.config;

import com.jalmedex.utils.StringNameValueMapAdapter;

import java.io.Serializable;
import java.util.Map;

public abstract class AbstractDefinition implements Serializable {
  /**
   * Wraps the property map, and getProperties and setProperties go through this adapter. equals
   * compares the adapters themselves.
   */
  private StringNameValueMapAdapter properties = new StringNameValueMapAdapter();
  protected String targetName = "";
  protected String invokerClassName = "";

  public String getTargetName() {
    return targetName;
  }

  public void setTargetName(String theTargetName) {
    targetName = theTargetName;
  }

  public String getInvokerClassName() {
    return invokerClassName;
  }

  public void setInvokerClassName(String className) {
    invokerClassName = className;
  }

  public AbstractDefinition() {}

  public Map getProperties() {
    return properties.getMap();
  }

  public void setProperties(Map theProperties) {
    properties.setMap(theProperties);
  }

  public boolean equals(Object o) {
    if (!(o instanceof AbstractDefinition)) {
      return false;
    }
    AbstractDefinition theBaseAdapterData = (AbstractDefinition) o;
    // Calls equals on targetName and invokerClassName directly, so both must stay non-null; they
    // start as empty strings.
    if (!targetName.equals(theBaseAdapterData.targetName)) {
      return false;
    }
    if (!invokerClassName.equals(theBaseAdapterData.invokerClassName)) {
      return false;
    }
    if (!properties.equals(theBaseAdapterData.properties)) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    return properties.hashCode() ^ targetName.hashCode() ^ invokerClassName.hashCode();
  }

} // End of AbstractDefinition
