package com.jalmedex.capeconnect.appmanager.data;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class to hold details for a server configuration element. One server 
 * configuration element per configured server.
 * 
 */
public class ServerDetails extends Details {

  /**
   * Element and attribute names used by newElement for the server configuration XML.
   */
  protected static final String SERVER_ELEMENT = "server";
  protected static final String LOOKUP_ELEMENT = "lookup";
  protected static final String PROPERTY_ELEMENT = "property";
  protected static final String SERVER_MAP_ATTRIBUTE_VALUE = "servermap";
  protected static final String TYPE_ATTRIBUTE = "type";
  protected static final String NAME_ATTRIBUTE = "name";
  protected static final String VALUE_ATTRIBUTE = "value";
  protected static final String CONFIG_ELEMENT = "config";
  protected static final String CLIENT_LIBRARIES_ELEMENT = "client-libraries";
  protected static final String LIBRARY_ELEMENT = "library";

  private String description = "";
  private String type;
  private Properties lookupProperties;
  private Properties configProperties;
  /**
   * Holds URL objects in insertion order. The field is final, so clear empties this same Vector
   * rather than replacing it.
   */
  private final Vector clientLibraries = new Vector(2);

  
  /**
   * Default constructor.
   */
  public ServerDetails() {
    this.lookupProperties = new Properties();
    this.configProperties = new Properties();
  }

  
  /**
   * Constructor to create configuration element with name, type and
   * lookup properties.
   * @param serverName The name for this server configuration element.
   * @param serverType The type for this server configuration element.
   * @param properties Lookup properties for this server configuration element.
   */
  public ServerDetails(String serverName, String serverType, Properties properties) {
    this.name = serverName;
    this.type = serverType;
    // The given Properties is stored, not copied. A null argument leaves the lookup properties
    // null until setLookupProperties is called.
    this.lookupProperties = properties;
    this.configProperties = new Properties();    
  }


  /**
   * Clears all values of attributes, elements, and properties.
   */
  public void clear()  {
    name = null;
    type = null;
    if (lookupProperties != null) {
      lookupProperties.clear();
    }
    // After clear, both property sets are null, so addLookupProperty, addConfigProperty and
    // newElement throw NullPointerException until new sets are supplied. The sets are emptied
    // before being dropped, so a Properties shared with a caller is emptied as well.
    lookupProperties = null;
    if (configProperties != null) {
      configProperties.clear();
    }
    configProperties = null;
    clientLibraries.clear();
  }

  
  /**
   * Clear any client libraries from this configuration element.
   */
  public void clearClientLibraries() {
    clientLibraries.clear();
  }
  

  public String getType() {
    return type;
  }


  public void setType(String type) {
    this.type = type;
  }


  public String getDescription() {
    return description;
  }


  public void setDescription(String description) {
    this.description = description;
  }


  public Properties getLookupProperties() {
    return lookupProperties;
  }


  public void setLookupProperties(Properties newLookupProperties) {
    this.lookupProperties = newLookupProperties;
  }


  public void addLookupProperty(String name, String value) {
    // Replaces any existing value, unlike addConfigProperty, which keeps the first value.
    lookupProperties.put(name, value);
  }


  public Properties getConfigProperties() {
    return configProperties;
  }


  public void setConfigProperties(Properties newConfigProperties) {
    this.configProperties = newConfigProperties;
  }


  public void addConfigProperty(String name, String value) {
    // Only insert if a property of the same name is not already there
    if (configProperties.get(name) == null) {
      configProperties.put(name, value);
    }
  }


  public URL[] getClientLibraryURLList() {
    // The array is sized to the vector so copyInto fills it exactly. A new array is returned on
    // each call.
    URL[] libraryList = new URL[clientLibraries.size()];
    clientLibraries.copyInto(libraryList);
    return libraryList;
  }


  public void addClientLibrary(URL libraryURL) {
    clientLibraries.add(libraryURL);
  }


  public File[] getClientLibraryList() {
    int numEntries = clientLibraries.size();
    File[] libraryList = new File[numEntries];
    for (int i = 0; i < numEntries; i++) {
      URL libURL = (URL) clientLibraries.get(i);
      // URL.getFile gives the path plus any query part, without decoding escapes. For example,
      // file:/opt/lib/client.jar becomes /opt/lib/client.jar.
      libraryList[i] = new File(libURL.getFile());
    }
    return libraryList;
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
    Element serverElement = document.createElement(SERVER_ELEMENT);
    // Add name attribute
    serverElement.setAttribute(NAME_ATTRIBUTE,
                               getName());
    // Add type attribute
    serverElement.setAttribute(TYPE_ATTRIBUTE,
                               getType());
    // Create a description element
    Element descriptionElement = document.createElement("description");
    descriptionElement.appendChild(document.createTextNode(getDescription()));
    serverElement.appendChild(descriptionElement);
    // Add new lookup element
    Element lookupElement = document.createElement(LOOKUP_ELEMENT);
    // The lookup, client-libraries and config elements are always written, even when empty, in
    // that order after description.
    serverElement.appendChild(lookupElement);
    // Add a child element for each lookup property
    Properties lookupProperties = getLookupProperties();
    Enumeration propertyKeys = lookupProperties.propertyNames();
    String propertyName;
    while (propertyKeys.hasMoreElements()) {
      propertyName = (String) propertyKeys.nextElement();
      Element propertyElement = document.createElement(PROPERTY_ELEMENT);
      propertyElement.setAttribute(NAME_ATTRIBUTE,
                                   propertyName);
      propertyElement.setAttribute(VALUE_ATTRIBUTE,
                                   lookupProperties.getProperty(propertyName));
      lookupElement.appendChild(propertyElement);
    }
    // Add the client libs element
    Element clientLibrariesElement = document.createElement(CLIENT_LIBRARIES_ELEMENT);
    serverElement.appendChild(clientLibrariesElement);
    // Add a child element for each client lib
    File[] libList = getClientLibraryList();
    // Libraries are written as file paths, so the URL scheme and host are not kept.
    for (int index = 0; index < libList.length; index++) {
      String libName = libList[index].getPath();
      Element libElement = document.createElement(LIBRARY_ELEMENT);
      libElement.setAttribute(NAME_ATTRIBUTE, libName);
      clientLibrariesElement.appendChild(libElement);
    }
    // Add new config element
    Element configElement = document.createElement(CONFIG_ELEMENT);
    serverElement.appendChild(configElement);
    // Add a child element for each config property
    Properties configProperties = getConfigProperties();
    // As with the lookup properties, propertyNames includes entries from any defaults chain.
    propertyKeys = configProperties.propertyNames();
    while (propertyKeys.hasMoreElements()) {
      propertyName = (String) propertyKeys.nextElement();
      Element propertyElement = document.createElement(PROPERTY_ELEMENT);
      propertyElement.setAttribute(NAME_ATTRIBUTE,
                                   propertyName);
      propertyElement.setAttribute(VALUE_ATTRIBUTE,
                                   configProperties.getProperty(propertyName));
      configElement.appendChild(propertyElement);
    }
    return serverElement;
  }


  /**
   * Describe the state of this instance.
   * @return The string format description.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(300);
    sb.append("ServerDetails[");
    sb.append(" name=").append(name);
    sb.append(" type=").append(type);
    sb.append(" lookupProperties=").append(lookupProperties);
    sb.append(" clientLibraries=").append(clientLibraries);
    sb.append(" configProperties=").append(configProperties);
    sb.append(" ]");
    return sb.toString();
  }


}
