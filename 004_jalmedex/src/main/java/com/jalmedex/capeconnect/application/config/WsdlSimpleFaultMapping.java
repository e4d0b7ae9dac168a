package com.jalmedex.capeconnect.application.config;

import java.io.Serializable;

/**
 * Maps a WSDL fault message (by its local name) to the Java class that
 * represents the fault.
 *
 */
public class WsdlSimpleFaultMapping implements Serializable {

  /**
   * Names start empty rather than null so equals and hashCode can call methods on them directly.
   */
  private String message = "";
  private String javaClass = "";

  public WsdlSimpleFaultMapping() {
  }

  public WsdlSimpleFaultMapping(String message, String javaClass) {
    setMessage(message);
    setJavaClass(javaClass);
  }

  /**
   * @return the local name of the WSDL fault message
   */
  public String getMessage() {
    return message;
  }

  public void setMessage(String aMessage) {
    message = aMessage == null ? "" : aMessage;
  }

  /**
   * @return the name of the Java class of the fault
   */
  public String getJavaClass() {
    return javaClass;
  }

  public void setJavaClass(String aJavaClass) {
    javaClass = aJavaClass == null ? "" : aJavaClass;
  }

  public boolean equals(Object o) {
    if (!(o instanceof WsdlSimpleFaultMapping))
      return false;
    WsdlSimpleFaultMapping other = (WsdlSimpleFaultMapping)o;
    return message.equals(other.message) && javaClass.equals(other.javaClass);
  }

  public int hashCode() {
    return message.hashCode() ^ javaClass.hashCode();
  }
}
