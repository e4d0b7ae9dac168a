package com.jalmedex.capeconnect.appmanager.data;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class containing information about the default settings for App Manager:
 * the default server, whether unknown applications are allowed and the
 * default security setting.
 */
public class Defaults {
  
  /**
   * No default server until one is set.
   */
  private String defaultServerName;
  /**
   * Unknown applications start disallowed and security starts enabled.
   */
  private boolean allowUnknownApps = false;
  private boolean securityEnabled = true;
  
  
  public String getDefaultServerName() {
    return defaultServerName;
  }
  
  
  /**
   * Set the name of the default server. 
   * <p>
   * If the specified name is neither <b>null</b> nor a zero-length string,
   * unknown applications are allowed as well. Otherwise the current
   * setting for unknown applications is left unchanged.
   * </p>
   * @param serverName The name of the default server.
   */
  public void setDefaultServerName(String serverName) {
    defaultServerName = serverName;
    // Set allowUnknownApps.
    if (serverName != null && serverName.length() != 0) {
      // This only ever switches unknown applications on. A null or empty name never turns the flag
      // off, so call setAllowUnknownApps(false) to do that.
      setAllowUnknownApps(true);
    }
  }
  
  
  public boolean getAllowUnknownApps() {
    return allowUnknownApps;
  }
  
  
  public void setAllowUnknownApps(boolean allow) {
    allowUnknownApps = allow;
  }
  
  
  public boolean getIsSecurityEnabled() {
    return securityEnabled;
  }
  
  
  public void setIsSecurityEnabled(boolean enable) {
    securityEnabled = enable;
  }
  
  
  /**
   * Create a new DOM Element describing the state of this instance.
   * @param document The Document instance that is used as the factory for the
   *                 new Element.
   * @return The new Element with the required child elements and attributes
   *         attached.
   */
  public Element newElement(Document document) {
    // Only the security setting is written. The default server name and the unknown-applications
    // flag do not appear in this element.
    Element defaultsElement = document.createElement("defaults");
    // Add a security enabled element
    Element securityElement = document.createElement("security_enabled");
    defaultsElement.appendChild(securityElement);
    String securitySetting = getIsSecurityEnabled() ? "true" : "false";
    securityElement.appendChild(document.createTextNode(securitySetting));
    return defaultsElement;
  }
  
  
  /**
   * Describe the state of this instance.
   * @return The string format description.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(300);
    sb.append("Defaults[");
    sb.append(" defaultServerName=").append(defaultServerName); 
    sb.append(" allowUnknownApps=").append(allowUnknownApps); 
    sb.append(" securityEnabled=").append(securityEnabled); 
    sb.append(" ]");
    return sb.toString();
  }

}
