package com.jalmedex.capeconnect.appmanager.data;

import java.util.Enumeration;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class to hold details for an interface configuration element. There is an
 * interface configuration element per CapeConnect interface.
 * 
 */
public class InterfaceDetails extends Details {

  private String targetName;
  private String wsdlBindingName;
  /**
   * Never null after the no-argument or one-argument constructors or clear. The four-argument
   * constructor stores whatever it is given.
   */
  private Properties properties;

  
  /**
   * Default constructor.
   */
  public InterfaceDetails() {
    properties = new Properties();
  }

  
  /**
   * Creates a new InterfaceDetails instance with default interface and WSDL 
   * binding names and no properties.
   * @param interfaceName The name for the interface configuration element.
   *                      The WSDL binding for an interface entry of this name
   *                      is assumed to be the same name.
   */
  public InterfaceDetails(String interfaceName) {
    // For example, new InterfaceDetails("Quote") has name and binding "Quote", no target and no
    // properties.
    this(interfaceName,null,interfaceName,new Properties());
  }

  
  /**
   * Constructor with attributes and properties.
   * @param interfaceName The name for the interface configuration element.
   * @param interfaceTarget The target, if any, for the interface configuration element.
   * @param wsdlBindingName The WSDL binding name that the interface configuration 
   *                        element maps to.
   * @param interfaceProperties Configuration properties for the interface 
   *                            configuration element.
   */
  public InterfaceDetails(String interfaceName, 
                          String interfaceTarget,
                          String wsdlBindingName, 
                          Properties interfaceProperties) {
    this.name = interfaceName;
    this.wsdlBindingName = wsdlBindingName;
    this.targetName = interfaceTarget;
    // The Properties object is kept, not copied, so later changes by the caller show up here and
    // in newElement.
    this.properties = interfaceProperties;
  }


  /**
   * Clears all values of attributes, elements, and properties.
   */
  public void clear()  {
    this.name = null;
    this.targetName = null;
    this.wsdlBindingName = null;
    // A fresh object replaces the old one rather than emptying it, so a Properties previously
    // returned by getProperties keeps its entries.
    this.properties = new Properties();
  }
  
  
  /**
   * Set the target for the interface configuration element.
   * @param targetName The target to use for the interface configuration element. 
   */
  public void setTargetName(String targetName) {
    this.targetName = targetName;
  }


  /**
   * Get the target name for the interface configuration element.
   * @return The target name for this interface configuration element.
   */
  public String getTargetName() {
    return targetName;
  }


  /**
   * Set the name of the WSDL binding element that the interface 
   * configuration element maps to.
   * @param wsdlBindingName The WSDL binding name for the interface 
   *                        configuration element.
   */
  public void setWSDLBindingName(String wsdlBindingName) {
    this.wsdlBindingName = wsdlBindingName;
  }


  /**
   * Get the WSDL binding name that the interface configuration element maps to.
   * @return The WSDL binding name that the interface configuration element maps to.
   */
  public String getWSDLBindingName() {
    return wsdlBindingName;
  }


  /**
   * Get the interface configuration properties.
   * @return The interface configuration properties.
   */
  public Properties getProperties() {
    // Returns the live object, so changes made through it alter this entry.
    return properties;
  }

  
  /**
   * Add a new interface configuration property. Any existing property 
   * with the same name is simply replaced.
   * @param name The name of a configuration property to attach to this 
   *             interface entry.
   * @param value The value of the configuration property.
   */
  public void addProperty(String name, String value) {
    properties.put(name, value);
  }
  
  
  /**
   * Create a new DOM Element describing the state of this instance.
   * @param document The Document instance that is used as the factory for the
   *                 new Element.
   * @return The new Element with the required child elements and attributes
   *         attached.
   */
  public Element newElement(Document document) {
    // Create a new interface element
    Element interfaceElement = document.createElement("interface");
    // Add name attribute
    interfaceElement.setAttribute("name",
                                  getName());
    // Add target attribute, if set
    String targetName = getTargetName();
    // The target attribute is left out when the target is null or empty, so null and "" serialize
    // the same way.
    if (targetName != null && targetName.length() > 0) {
      interfaceElement.setAttribute("target",
                                    getTargetName());
    }
    // Add wsdl binding attribute
    interfaceElement.setAttribute("wsdl_binding",
                                  getWSDLBindingName());
    // Add a new properties element
    Element propertiesElement = document.createElement("properties");
    interfaceElement.appendChild(propertiesElement);
    // Add a child element for each configuration property
    Properties properties = getProperties();
    // propertyNames also walks any defaults chain of the Properties, and getProperty reads from
    // it, so inherited entries are written too. The order follows the hashtable, not insertion.
    Enumeration propertyKeys = properties.propertyNames();
    while (propertyKeys.hasMoreElements()) {
      String propertyName = (String) propertyKeys.nextElement();
      // Uses the same element name as the server lookup and config properties.
      Element propertyElement = document.createElement(ServerDetails.PROPERTY_ELEMENT);
      propertyElement.setAttribute("name",
                                   propertyName);
      propertyElement.setAttribute("value",
                                   properties.getProperty(propertyName));
      propertiesElement.appendChild(propertyElement);
    }
    return interfaceElement;
  }


  /**
   * Describe the state of this instance.
   * @return The string format description.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(200);
    sb.append("InterfaceDetails[ ");
    sb.append("name=").append(name);
    sb.append(" target=").append(targetName);
    sb.append(" wsdl_binding=").append(wsdlBindingName);
    sb.append(" properties=").append(properties);
    sb.append(" ]");
    return sb.toString();
  }


}
