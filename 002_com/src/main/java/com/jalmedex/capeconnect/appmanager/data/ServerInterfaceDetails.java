package com.jalmedex.capeconnect.appmanager.data;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class to hold details for service providers (identified at configuration 
 * by their interface) associated with a particular server entry, indexed
 * both by interface name and by WSDL binding name.
 * 
 */
public class ServerInterfaceDetails extends Details {

  /**
   * Keyed by interface name. addInterfaceDetails rejects a duplicate name.
   */
  private HashMap interfaceMap = new HashMap(2);
  /**
   * Keyed by WSDL binding name. Two interfaces with the same binding name are both accepted; the
   * later one replaces the earlier one here, while both stay in interfaceMap.
   */
  private HashMap bindingMap = new HashMap(2);

  
  /**
   * Default constructor.
   */
  public ServerInterfaceDetails() {
    // Do nothing
  }

  
  /**
   * Constructor with details for one interface entry.
   * @param serverName The name of the server for this instance.
   * @param interfaceDetails Details of the service provider.
   */
  public ServerInterfaceDetails(String serverName, InterfaceDetails interfaceDetails) 
    throws CCException {

    this.name = serverName;
    // A null interfaceDetails throws NullPointerException here.
    addInterfaceDetails(interfaceDetails);    
  }

  
  /**
   * Clears the name and all interface entries.
   */
  public void clear()  {
    name = null;
    interfaceMap.clear();
    bindingMap.clear();
  }


  /**
   * Initialise the service provider interface details.
   * @param ifDetails Details of the service provider.
   */
  public void setInterfaceDetails(InterfaceDetails[] ifDetails) 
    throws CCException {

    // Replaces rather than merges. If a duplicate name turns up, the entries before it remain and
    // the rest are not added.
    interfaceMap.clear();
    bindingMap.clear();
    for (int i = 0; i < ifDetails.length; i++) {
      addInterfaceDetails(ifDetails[i]);
    }
  }


  /**
   * Get the service provider interface details.
   * @return Details of the service provider.
   */
  public InterfaceDetails[] getInterfaceDetails() {
    // A new array is built on each call, ordered by HashMap iteration rather than insertion.
    Set keySet = interfaceMap.keySet();
    InterfaceDetails[] interfaceArray = new InterfaceDetails[interfaceMap.size()];
    Iterator iterator = keySet.iterator();
    String key;
    int index = 0;
    while (iterator.hasNext()) {
      key = (String) iterator.next();
      interfaceArray[index] = (InterfaceDetails) interfaceMap.get(key);
      index++;
    }
    return interfaceArray;
  }


  /**
   * Get details for a particular named interface.
   * @param interfaceName The name of the interface to get details for.
   * @return The interface details or null if these are not present.
   */
  public InterfaceDetails getInterfaceDetails(String interfaceName) {
    return (InterfaceDetails) interfaceMap.get(interfaceName);
  }

  
  /**
   * Find the service provider entry for a specified WSDL binding.
   * @param wsdlBindingName The WSDL binding name represented by this service provider.
   * @return The InterfaceDetails entry whose WSDL binding name is this one,
   *         or null if there is none.
   */
  public InterfaceDetails getInterfaceDetailsForBinding(String wsdlBindingName) {
    return (InterfaceDetails) bindingMap.get(wsdlBindingName);
  }

  
  /**
   * Check whether there is a named service provider interface entry in
   * this configuration element.
   * @param interfaceName The name of the service provider to check for.
   * @return Whether there is a named service provider interface entry in
   *         this configuration element.
   */
  public boolean containsInterfaceDetails(String interfaceName) {
    return interfaceMap.containsKey(interfaceName);
  }

  
  /**
   * Add a new service provider interface entry to this configuration 
   * element.
   * @param interfaceDetails Details of the service provider.
   */
  public void addInterfaceDetails(InterfaceDetails interfaceDetails)
    throws CCException {

    // The check runs before either put, so a rejected duplicate leaves both maps unchanged.
    boolean isPresent = interfaceMap.containsKey(interfaceDetails.getName());
    if (isPresent) {
      throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, "Interface details entry already exists for interface "
                            +interfaceDetails.getName()+" in server section "+getName());
    }
    interfaceMap.put(interfaceDetails.getName(), interfaceDetails);
    // A null binding name is stored under the HashMap null key and is found by
    // getInterfaceDetailsForBinding(null).
    bindingMap.put(interfaceDetails.getWSDLBindingName(), interfaceDetails);
  }

  
  /**
   * Create a new DOM Element describing the state of this instance.
   * @param document The Document instance that is used as the factory for the
   *                 new Element.
   * @return The new Element with the required child elements and attributes
   *         attached.
   */
  public Element newElement(Document document) {
    // Create a new server element
    Element serverElement = document.createElement("server");
    // Add name attribute
    serverElement.setAttribute("name",
                               getName());
    // Add a child element for each interface
    InterfaceDetails[] ifDetails = getInterfaceDetails();
    // This produces a "server" element with only a name attribute and interface children, unlike
    // the full server element written by ServerDetails.
    for (int i = 0; i < ifDetails.length; i++) {
      serverElement.appendChild(ifDetails[i].newElement(document));
    }
    return serverElement;
  }

  
  /**
   * Describe the state of this instance.
   * @return The string format description.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(300);
    sb.append("ServerInterfaceDetails[ ");
    sb.append("name=").append(name);
    sb.append("serverDetails[ ");
    InterfaceDetails[] interfaceDetails = getInterfaceDetails();
    for (int i = 0; i < interfaceDetails.length; i++) {
      sb.append(interfaceDetails[i].toString());
    }
    sb.append(" ]");
    sb.append(" ]");
    return sb.toString();
  }

 
}
