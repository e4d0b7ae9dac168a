package com.jalmedex.capeconnect.appmanager.data;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class to hold details for an app configuration element. There is an
 * element per application.
 */
public class AppDetails extends Details {

  private boolean securityEnabled;
  private String description = "";
  /**
   * Keyed by server name. addServerInterfaceDetails rejects a second entry under the same name.
   */
  private HashMap serverMap = new HashMap(5);
  /**
   * Keyed by interface name, with the owning server entry as the value. It is filled from each
   * server's interfaces at the moment that server is added, so interfaces added to that server
   * afterwards are not found here. When two servers list the same interface name, the server added
   * later wins.
   */
  private HashMap interfaceMap = new HashMap(5);

  
  /**
   * Default constructor.
   */
  public AppDetails() {
    // Do nothing
  }

  
  /**
   * Constructor with attributes and a single ServerInterfaceDetails.
   * @param appName The name for the application configuration element.
   * @param securityIsEnabled Enable or disable security.
   * @param serverDetails Details for the service providers contained in this
   *                      application.
   */
  public AppDetails (String appName, 
                     boolean securityIsEnabled,
                     ServerInterfaceDetails serverDetails) {

    name = appName;
    securityEnabled = securityIsEnabled;
    try {
      // A null serverDetails throws NullPointerException here, and that exception is not caught.
      addServerInterfaceDetails(serverDetails);
    } catch (CCException ccExc) {
      // Cannot happen: the server map is empty at this point
    }

  }

  
  /**
   * Constructor with attributes and an array of ServerInterfaceDetails.
   * @param appName The name for the application configuration element.
   * @param securityIsEnabled Enable or disable security.
   * @param serverDetailsArray Details for the service providers contained in this
   *                      application.
   */
  public AppDetails (String appName, 
                     boolean securityIsEnabled,
                     ServerInterfaceDetails[] serverDetailsArray) {

    name = appName;
    securityEnabled = securityIsEnabled;
    for (int i = 0; i < serverDetailsArray.length; i++) {
      try {
        addServerInterfaceDetails(serverDetailsArray[i]);
      } catch (CCException ccExc) {
        // Duplicate server entries are ignored
      }
    }
  }


  /**
   * Clears the name and all service provider entries.
   */
  public void clear()  {
    // The security flag and the description are kept.
    name = null;
    serverMap.clear();
    interfaceMap.clear();
  }
  
  
  /**
   * Check whether security for this application is enabled.
   * @return <b>true</b> if security is enabled for this application, 
   *         <b>false</b> if it is disabled.
   */
  public boolean isSecurityEnabled() {
    return securityEnabled;
  }


  /**
   * Set whether security is enabled for this application.
   * @param securityEnabled Either <b>true</b> or <b>false</b> depending on 
   *                        whether security is enabled or disabled for this 
   *                        application.
   */
  public void setSecurityEnabled(boolean securityEnabled) {
    this.securityEnabled = securityEnabled;
  }

  
  /**
   * Get the description for this application.
   * @return The description for this application.
   */
  public String getDescription() {
    return description;
  }

   
  /**
   * Set the description for this application.
   * @param description The description for this application.
   */
  public void setDescription(String description) {
    this.description = description;
  }


  /**
   * Replace the service providers contained in this application.
   * @param serverIfDetails Details of the service providers for this application.
   * @exception CCException Raised when the array contains more than one entry
   *                        for the same server name.
   */
  public void setServerInterfaceDetails(ServerInterfaceDetails[] serverIfDetails) 
    throws CCException {

    // Both maps are emptied first, so this replaces rather than merges. If a duplicate name turns
    // up partway through, the entries before it stay and the rest are not added.
    serverMap.clear();
    interfaceMap.clear();
    // A null array throws NullPointerException after the maps have already been cleared.
    for (int i = 0; i < serverIfDetails.length; i++) {
      addServerInterfaceDetails(serverIfDetails[i]);
    }
  }

  
  /**
   * Add another service provider to this application.
   * @param serverDetails A service provider to add to this configuration element.
   * @exception CCException Raised when there is an entry already in this 
   *                        configuration element for a server with the same
   *                        name.
   * @see #setServerInterfaceDetails
   */
  public void addServerInterfaceDetails(ServerInterfaceDetails serverDetails)
    throws CCException  {
    // The duplicate check runs before any put, so a rejected entry leaves both maps unchanged.
    boolean isPresent = serverMap.containsKey(serverDetails.getName());
    if (isPresent) {
      throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,"ServerInterface details entry already exists for server "
                            +serverDetails.getName()+" in application section "+getName());
    }
    serverMap.put(serverDetails.getName(), serverDetails);
    InterfaceDetails[] ifDetails = serverDetails.getInterfaceDetails();
    for (int i = 0; i < ifDetails.length; i++) {
      interfaceMap.put(ifDetails[i].getName(), serverDetails);
    }
  }


  /**
   * Get the service provider for the specified interface.
   * @param interfaceName The name of the interface to get the service provider 
   *                      for.
   * @return The name of the service provider for <i>interfaceName</i> or null
   *         if there is no entry for this interface.
   */
  public String getServerForInterface(String interfaceName) {
    // The lookup goes through the interface map, so only interfaces present when their server was
    // added are found.
    ServerInterfaceDetails serverDetails = (ServerInterfaceDetails)interfaceMap.get(interfaceName);
    return serverDetails != null ? serverDetails.getName() : null;
  }

  /**
   * Returns null when no server of this name has been added.
   */
  public ServerInterfaceDetails getServerInterfaceDetails(String serverName) {
   return (ServerInterfaceDetails) serverMap.get(serverName);
 }
 
 /**
  * True when a server entry of this name exists. This is the same test addServerInterfaceDetails
  * uses to reject duplicates.
  */
 public boolean containsServerInterfaceDetailsDetails (String serverName ) {
   return serverMap.containsKey(serverName);
 }

 

  /**
   * Get the service providers contained in this application.
   * @return The service providers contained in this application.
   */
  public ServerInterfaceDetails[] getServerInterfaceDetails() {
    // A new array is built on each call. Its order follows HashMap iteration, not the order
    // servers were added. An application with no servers gives a zero-length array.
    Set keySet = serverMap.keySet();
    ServerInterfaceDetails[] serverArray = new ServerInterfaceDetails[serverMap.size()];
    Iterator iterator = keySet.iterator();
    String key;
    int index = 0;
    while (iterator.hasNext()) {
      key = (String) iterator.next();
      serverArray[index] = (ServerInterfaceDetails) serverMap.get(key);
      index++;
    }
    return serverArray;
  }

  
  /**
   * Find the service provider entry for a specified WSDL binding.
   * @param bindingName The WSDL binding name represented by this service provider.
   * @return The InterfaceDetails entry for the service provider which this
   *         WSDL binding maps onto.
   */
  public InterfaceDetails getInterfaceDetailsForWSDLBinding(String bindingName) {
    Set keySet = serverMap.keySet();
    String key;
    Iterator iterator = keySet.iterator();
    int index = 0;
    InterfaceDetails interfaceDetails = null;
    // Stops at the first server whose binding map holds the name. If several servers share a
    // binding name, which one is returned depends on HashMap order. Returns null when nothing
    // matches or there are no servers.
    while (interfaceDetails == null && iterator.hasNext()) {
      key = (String) iterator.next();
      ServerInterfaceDetails serverIf = (ServerInterfaceDetails) 
        serverMap.get(key);
      interfaceDetails = serverIf.getInterfaceDetailsForBinding(bindingName);
      index++;
    }
    return interfaceDetails;
  }

  
  /**
   * Create a new DOM Element describing the state of this instance.
   * @param document The Document instance that is used as the factory for the
   *                 new Element.
   * @return The new Element with the required child elements and attributes
   *         attached.
   */
  public Element newElement(Document document) {
    // Create a new app element
    Element appElement = document.createElement("app");
    // Add name attribute
    appElement.setAttribute("name",
                            getName());
    // Add security attribute
    String securitySetting = isSecurityEnabled() ? "true" : "false";
    // Written as the literal text "true" or "false".
    appElement.setAttribute("security_enabled",
                            securitySetting);
    // Create a description element
    Element descriptionElement = document.createElement("description");
    descriptionElement.appendChild(document.createTextNode(getDescription()));
    appElement.appendChild(descriptionElement);
    // Add new servers element
    Element serversElement = document.createElement("servers");
    // The servers element is always written, and is empty when there are no servers.
    appElement.appendChild(serversElement);
    // Add a child element for each server
    ServerInterfaceDetails[] serverDetails = getServerInterfaceDetails();
    for (int i = 0; i < serverDetails.length; i++) {
      serversElement.appendChild(serverDetails[i].newElement(document));
    }
    return appElement;
  }


  /**
   * Describe the state of this instance.
   * @return The string format description.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(300);
    sb.append("AppDetails[ ");
    sb.append("name=").append(name);
    sb.append(" description=").append(description); 
    sb.append(" security_enabled=").append(securityEnabled); 
    sb.append(" serverDetails[ ");
    ServerInterfaceDetails[] serverDetails = getServerInterfaceDetails();
    for (int i = 0; i < serverDetails.length; i++) {
      sb.append(serverDetails[i].toString());
    }
    sb.append(" ]");
    sb.append(" ]");
    return sb.toString();
  }


}
