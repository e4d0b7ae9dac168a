/*
 * Writes the server map held by an AppManager into a DOM document as a generated file. It adds a
 * comment node, then a config root marked with type servermap plus namespace and schema-location
 * attributes, then an optional defaults section and a servers section. addDetailsToDocument is the
 * only entry point, and its private helpers run in a fixed order, each appending to the root
 * element. Several of the element and attribute constants are also what ServerMapParser compares
 * against when it reads the file back, so renaming one changes both the writer and the reader.
 */
package com.jalmedex.capeconnect.appmanager.parser;

import com.jalmedex.capeconnect.appmanager.AppManager;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;

import java.util.Enumeration;

import org.w3c.dom.Element;

/**
 * ServerMapDOMBuilder - A support class for use only by the AppManager
 * This class is required to create and add the specified data structures
 * required to describe the ServerMap.xml to a DOM document used by the AppManager.
 *
 */
public class ServerMapDOMBuilder
{
  /**
   * Key used to look up this class's debug flag and logger; it also tags their output.
   */
  private static final String MODULE = "capeconnect.appmanager.ServerMapDOMBuilder";

  /**
   * Root element name; the type attribute set by addRootElement is what marks this config root as
   * a server map.
   */
  protected static final String SERVER_MAP_ROOT_ELEMENT = "config";
  protected static final String DEFAULTS_ELEMENT        = "defaults";
  protected static final String DEFAULT_SERVER_ELEMENT  = "default.server";
  protected static final String SECURITY_ENABLED_ELEMENT = "security.enabled";
  protected static final String APPS_ELEMENT            = "apps";
  protected static final String APPLICATION_ELEMENT     = "app";
  protected static final String SERVERS_ELEMENT         = "servers";
  protected static final String PROPERTIES_ELEMENT      = "properties";
  protected static final String PROPERTY_ELEMENT        = "property";
  protected static final String NAME_ELEMENT            = "name";
  protected static final String SERVER_MAP_ATTRIBUTE_VALUE = "servermap";
  protected static final String TYPE_ATTRIBUTE          = "type";
  protected static final String NAME_ATTRIBUTE          = "name";
  protected static final String SECURITY_ENABLED_ATTRIBUTE = "security_enabled";
  protected static final String VALUE_ATTRIBUTE         = "value";
  protected static final String INTERFACE_NAME_ELEMENT          = "interface_name";
  protected static final String SERVER_NAME_ELEMENT             = "server";
  protected static final String TARGET_NAME_ATTRIBUTE   = "target";

  /**
   * Written as the default xmlns of the root element, so it is the namespace a schema-validating
   * reader of the generated file will expect.
   */
  public static final String SERVERMAP_NSURI_CONFIG = "http://www.jalmedex.com/Config/servermap";
  public static final String SERVERMAP_SCHEMA_LOCATION_VALUE = "http://www.jalmedex.com/Config/servermap file:servermap.xsd";

  /**
   * Becomes an XML comment placed before the root element, so it appears at the top of the written
   * file.
   */
  private static final String SERVER_MAP_COMMENT = "\n\t** Generated File **\n\n" +
                                                     "\tApplication Map/Security Configuration File \n\n";

    // debugging stuff
  protected static final com.jalmedex.debug.DebugFlag DEBUG = com.jalmedex.debug.DebugControl.getDebugFlag(MODULE);
  protected static final com.jalmedex.logger.Logger logger = com.jalmedex.logger.LogControl.getLogger(MODULE);

    /** Private constructor - this is a helper class with only static methods */
    private ServerMapDOMBuilder()
    {
    }

    /**
     * Used by AppManager to populate the AppManager DOM Document.
     * @param document - the Document in which all processed data is stored.
     */
    public static void addDetailsToDocument(org.w3c.dom.Document document, AppManager serverMapDetails)
    {
        // The document must not already have a root element, since a DOM document accepts only one
        // element child and the append inside addRootElement would fail.
        Element rootElement = addRootElement(document);
        // Adds a newline after the opening root tag so the serialised file starts its children on
        // a new line.
        rootElement.appendChild(document.createTextNode("\n"));
                // Defaults must come before servers because each helper appends to the end of the
                // root, and this order is the order in the file.
                addDefaultsElements(document,rootElement, serverMapDetails);
        addServerElements(document,rootElement, serverMapDetails);
    }

    /**
     * Returns the new root element so the other helpers can append their sections to it.
     */
    private static Element addRootElement(org.w3c.dom.Document document)
    {
        // The comment is appended to the document before the root element, so it ends up ahead of
        // the root in document order.
        org.w3c.dom.Comment comment = document.createComment(SERVER_MAP_COMMENT);
        document.appendChild(comment);

        org.w3c.dom.Element mapElement = document.createElement(SERVER_MAP_ROOT_ELEMENT);
        mapElement.setAttribute(TYPE_ATTRIBUTE, SERVER_MAP_ATTRIBUTE_VALUE);
        // Namespace and schema-location declarations are set as ordinary attributes, so they only
        // take effect once the document is serialised and read again.
        mapElement.setAttribute("xmlns", SERVERMAP_NSURI_CONFIG);
        mapElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        mapElement.setAttribute("xsi:schemaLocation", SERVERMAP_SCHEMA_LOCATION_VALUE);
        document.appendChild(mapElement);
        return(mapElement);
    }

    /**
     * Writes defaults holding only the default server name; no security-enabled entry is written
     * here, even though ServerMapParser accepts one under defaults.
     */
    private static void addDefaultsElements(org.w3c.dom.Document document, org.w3c.dom.Element parentElement, AppManager serverMap)
    {
        String defaultServerName = serverMap.getDefaultServerName();
        // With a null or empty default server name the whole defaults element is left out, rather
        // than written empty.
        if(defaultServerName == null || defaultServerName.length() == 0)
        {
            return;
        }

        // create the <defaults> element and append to root element
        org.w3c.dom.Element defaultsElement = document.createElement(DEFAULTS_ELEMENT);
        // The empty defaults element is attached to the root first, and its child is filled in
        // afterwards; the DOM result is the same either way.
        parentElement.appendChild(defaultsElement);

        org.w3c.dom.Element serverElement = document.createElement(DEFAULT_SERVER_ELEMENT);

        defaultsElement.appendChild(serverElement);
        serverElement.appendChild(document.createTextNode(defaultServerName));
    }

    private static void addServerElements(org.w3c.dom.Document document, org.w3c.dom.Element parentElement, AppManager serverMap)
    {
        // Server order in the output follows the key enumeration AppManager returns, not any sort
        // done here.
        Enumeration serverKeys = serverMap.getServerDetailsKeysEnumeration();
        ServerDetails serverDetails = null;

        // The servers element is written even when there are no servers, giving an empty servers
        // section.
        Element serversElement = document.createElement(SERVERS_ELEMENT);
        parentElement.appendChild(serversElement);

        String serverName = null;

        while (serverKeys.hasMoreElements()) {
            serverName = (String) serverKeys.nextElement();

            // Each key is assumed to map to a ServerDetails; a missing entry would make the next
            // line fail on null.
            serverDetails = (ServerDetails) serverMap.getServerDetails(serverName);

            // Each ServerDetails builds its own element subtree, so the layout of a server entry
            // is decided in that class, not here.
            serversElement.appendChild(serverDetails.newElement(document));
        }
    }
}
