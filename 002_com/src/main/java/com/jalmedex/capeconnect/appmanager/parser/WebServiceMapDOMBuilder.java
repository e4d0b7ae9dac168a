/*
 * Writes the web service map held by an AppManager into a DOM document as a generated file. It
 * adds a comment node, then a config root typed webservicemap with namespace and schema-location
 * attributes, then a defaults element and an apps element. addDetailsToDocument is the only entry
 * point and calls its private helpers in a fixed order, each appending to the root. The public
 * constants name the tags and attributes of this file format, and only some of them are used in
 * this class.
 */
package com.jalmedex.capeconnect.appmanager.parser;

import com.jalmedex.capeconnect.appmanager.data.AppDetails;

import java.util.Enumeration;

import org.w3c.dom.Element;

/**
 * WebServiceMapDOMBuilder - A support class for use only by the AppManager
 * This class is required to create and add the specified data structures
 * required to describe the WebServiceMap.xml to a DOM document used by the AppManager.
 *
 */
public class WebServiceMapDOMBuilder
{
  private static final String MODULE = "capeconnect.appmanager.WebServiceMapDOMBuilder";

  /**
   * Shares the root tag name with the server map; only the type attribute value tells the two
   * files apart.
   */
  public static final String WEB_SERVICE_MAP_ROOT_ELEMENT = "config";
  public static final String DEFAULTS_ELEMENT             = "defaults";
  public static final String SECURITY_ENABLED_ELEMENT     = "security_enabled";
  public static final String APPS_ELEMENT                 = "apps";
  public static final String APPLICATION_ELEMENT          = "app";
  public static final String SERVERS_ELEMENT              = "servers";
  public static final String SERVER_ELEMENT               = "server";
  public static final String DESCRIPTION_ELEMENT          = "description";
  public static final String PROPERTIES_ELEMENT           = "properties";
  public static final String PROPERTY_ELEMENT             = "property";
  public static final String NAME_ELEMENT                 = "name";
  public static final String WEB_SERVICE_MAP_ATTRIBUTE_VALUE = "webservicemap";
  public static final String TYPE_ATTRIBUTE               = "type";
  public static final String NAME_ATTRIBUTE               = "name";
  public static final String SECURITY_ENABLED_ATTRIBUTE   = "security_enabled";
  public static final String VALUE_ATTRIBUTE              = "value";
  public static final String INTERFACE_NAME_ELEMENT       = "interface_name";
  public static final String INTERFACE_ELEMENT            = "interface";
  public static final String TARGET_ATTRIBUTE             = "target";
  public static final String WSDL_BINDING_ATTRIBUTE       = "wsdl_binding";
  public static final String XMLNS                        = "xmlns";
  public static final String XSI                          = "xsi";
  /**
   * Qualified attribute names are written literally with their prefix, since the root element is
   * created without namespace support.
   */
  public static final String QXSI                         = "xmlns:xsi";
  public static final String NSURI_CONFIG                 = "http://www.jalmedex.com/Config";
  public static final String WEBSERVICEMAP_NSURI_CONFIG   = "http://www.jalmedex.com/Config/webservicemap";
  public static final String NSURI_XSI2001                = "http://www.w3.org/2001/XMLSchema-instance";
  public static final String NSURI_XSI                    = "http://www.w3.org/2001/XMLSchema-instance";
  public static final String SCHEMA_LOCATION              = "schemaLocation";
  public static final String QSCHEMA_LOCATION             = "xsi:schemaLocation";
  public static final String WEBSERVICEMAP_SCHEMA_LOCATION_VALUE = "http://www.jalmedex.com/Config/webservicemap file:webservicemap.xsd";

  /**
   * Written as an XML comment placed before the root element at the top of the generated file.
   */
  private static final String WEB_SERVICE_MAP_COMMENT = "\n\t** Generated File **\n\tWeb Service Application Map Configuration File \n";

  // debugging stuff
  protected static final com.jalmedex.debug.DebugFlag DEBUG = com.jalmedex.debug.DebugControl.getDebugFlag(MODULE);
  protected static final com.jalmedex.logger.Logger logger = com.jalmedex.logger.LogControl.getLogger(MODULE);

  private WebServiceMapDOMBuilder ()
  {
  }



  /**
   * Used by AppManager to populate the AppManager DOM Document.
   * @param document the Document that will be populated.
   */
  public static void addDetailsToDocument(org.w3c.dom.Document document, com.jalmedex.capeconnect.appmanager.AppManager appManager)
  {
    // The document must not already hold a root element, since a DOM document accepts only one
    // element child.
    Element rootElement = addRootElement(document);
    // Adds a newline after the opening root tag so the written file places the defaults element on
    // its own line.
    rootElement.appendChild(document.createTextNode("\n"));

    // Defaults are written first, then apps, because each helper appends to the end of the root.
    addDefaultsElements(document, rootElement, appManager);
    addApplicationElements(document, rootElement, appManager);
  }

  /**
   * Returns the new root so the section helpers can attach their elements to it.
   */
  private static Element addRootElement(org.w3c.dom.Document document)
  {
    org.w3c.dom.Comment comment = document.createComment(WEB_SERVICE_MAP_COMMENT);
    document.appendChild(comment);

    org.w3c.dom.Element mapElement = document.createElement(WEB_SERVICE_MAP_ROOT_ELEMENT);
    mapElement.setAttribute(TYPE_ATTRIBUTE, WEB_SERVICE_MAP_ATTRIBUTE_VALUE);

    // Namespace declarations are ordinary attributes here, so they only take effect once the
    // document is serialised and read again.
    mapElement.setAttribute(XMLNS, WEBSERVICEMAP_NSURI_CONFIG);
    mapElement.setAttribute(QXSI, NSURI_XSI2001);
    mapElement.setAttribute(QSCHEMA_LOCATION, WEBSERVICEMAP_SCHEMA_LOCATION_VALUE);

    document.appendChild(mapElement);

    return(mapElement);
  }

  /**
   * Unlike the server map writer, a defaults element is always written here, built entirely by the
   * Defaults object AppManager returns.
   */
  private static void addDefaultsElements(org.w3c.dom.Document document, org.w3c.dom.Element parentElement,
                                  com.jalmedex.capeconnect.appmanager.AppManager appManager)
  {
    org.w3c.dom.Element defaultsElement = document.createElement(DEFAULTS_ELEMENT);

    // The element structure comes from Defaults.newElement, so the defaults layout is changed in
    // that class rather than here.
    parentElement.appendChild(appManager.getDefaults().newElement(document));
  }

  /**
   * Writes an apps element holding one child per application known to AppManager, in the order its
   * enumeration yields them.
   */
  private static void addApplicationElements (org.w3c.dom.Document document, org.w3c.dom.Element parentElement,
                                              com.jalmedex.capeconnect.appmanager.AppManager appManager)
  {
    Enumeration appKeys = appManager.getAppDetailsEnumeration();
    AppDetails appDetails = null;
    String appName = null;

    // The apps element is written even when there are no applications, giving an empty section.
    Element appsElement = document.createElement(APPS_ELEMENT);
    parentElement.appendChild(appsElement);

    // Each key is assumed to map to an AppDetails; a missing entry would make the append below
    // fail on null.
    while (appKeys.hasMoreElements()) {
      appName = (String) appKeys.nextElement();

      appDetails = (AppDetails) appManager.getAppDetails(appName);

      // Each AppDetails builds its own subtree, so the app entry layout is decided by that class.
      appsElement.appendChild(appDetails.newElement(document));
    }
  }
}
