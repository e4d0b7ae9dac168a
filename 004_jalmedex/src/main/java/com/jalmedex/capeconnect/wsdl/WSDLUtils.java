package com.jalmedex.capeconnect.wsdl;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.som.SchemaManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLLocator;
import javax.wsdl.xml.WSDLReader;

import org.w3c.dom.Element;

/**
 * Helper functions for WSDL manipulation.
 */
public final class WSDLUtils {

    /**
     * Cached Class for this type. It is filled in by the initializer of resources below.
     */
    static Class wsdlUtilsClass;

    /**
     * wsdlUtilsClass has no initializer, so it is still null when this line runs. The class is
     * therefore always loaded by name here and cached in the field.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(wsdlUtilsClass == null ? (wsdlUtilsClass = classForName("com.jalmedex.capeconnect.wsdl.WSDLUtils")) : wsdlUtilsClass);

    private WSDLUtils() {
    }

    /**
     * Helper function to create a Definition object from given WSDL document.
     * @param aLocation - the WSDL location specified as a URI
     */
    public static Definition parseWSDL(String aLocation) throws WSDLException {
        // A null location returns null rather than throwing.
        if (aLocation == null) {
            return null;
        }
        return parseWSDL(null, aLocation);
    }

    /**
     * Helper function to create a Definition object from given WSDL document.
     * @param aLocation - the WSDL location specified as a URL object
     */
    public static Definition parseWSDL(URL aLocation) throws WSDLException {
        if (aLocation == null) {
            return null;
        }
        return parseWSDL(aLocation.toExternalForm());
    }

    /**
     * Helper function to create a Definition object from given WSDL document.
     * @param aContextURI - the static context for resolving relative URIs
     * @param aLocation - the WSDL location specified as a URI
     */
    public static Definition parseWSDL(URL aContextURI, String aLocation) throws WSDLException {
        WSDLLocator locator = new CCWSDLLocatorImpl(aContextURI, aLocation);
        WSDLFactory factory = new CCWSDLFactoryImpl();
        WSDLReader reader = factory.newWSDLReader();
        // A new factory and reader are made on every call, so separate parses share no reader
        // state.
        return reader.readWSDL(locator);
    }

    /**
     * Populates the given schema manager with the schema information embedded inside a WSDL document.
     * @param definition - The WSDL document
     * @param schemaManager - The schema manager that is to be populated
     */
    public static void parseSchemas(Definition definition, SchemaManager schemaManager) throws WSDLException {
        if (definition == null) {
            return;
        }
        // If no schema manager is given then use the global one
        if (schemaManager == null) {
            schemaManager = SchemaManager.getSystemInstance();
        }
        // For all imported defintions call this routine again
        Map imports = definition.getImports();
        Object obj = null;
        if (imports != null && imports.size() > 0) {
            Iterator iter = imports.values().iterator();
            while (iter.hasNext()) {
                obj = iter.next();
                if (obj instanceof Definition) {
                    parseSchemas((Definition) obj, schemaManager);
                }
                else if (obj instanceof Vector) {
                    Iterator vectorIter = ((Vector)obj).iterator();
                    while (vectorIter.hasNext()) {
                        Import importDef = (Import)vectorIter.next();
                        Definition def = importDef.getDefinition();
                        // An import whose definition was not loaded adds no schemas and is
                        // skipped.
                        if (def == null) {
                            continue;
                        }
                        parseSchemas(def, schemaManager);
                    }
                }
            }
        }
        // Get any schemas in the current WSDL document
        Types types = definition.getTypes();
        if (types != null) {
            List list = types.getExtensibilityElements();
            if (list != null) {
                List nodes = new ArrayList(list.size());
                for (int i = 0; i < list.size(); i++) {
                    ExtensibilityElement exElem = (ExtensibilityElement) list.get(i);
                    // Only elements the reader did not map to a known extension type are checked.
                    // They are matched on the local name "schema" alone; the namespace is not
                    // checked.
                    if (exElem instanceof UnknownExtensibilityElement) {
                        Element element = ((UnknownExtensibilityElement) exElem).getElement();
                        if ("schema".equals(element.getLocalName())) {
                            nodes.add(element);
                        }
                    }
                }
                // If we have schemas - parse them now
                if (nodes.size() > 0) {
                    // Get the array of Elements
                    Element[] schemas = (Element[]) nodes.toArray(new Element[nodes.size()]);
                    try {
                        // Only use the base URI if it is a valid absolute URL
                        String baseStr = definition.getDocumentBaseURI();
                        URL baseURL = null;
                        if (!StringUtils.isNullOrEmpty(baseStr, false)) {
                            try {
                                // A relative or malformed base leaves baseURL null, and the
                                // schemas are parsed with no base.
                                baseURL = new URL(baseStr);
                            } catch (MalformedURLException e) {
                                // Do nothing - relative or something else that is not allowed
                            }
                        }
                        // Parse the schema list
                        schemaManager.parseSchemaList(schemas, baseURL, null, true);
                    }
                    catch (Exception e) {
                        // Any failure while parsing the schemas is rethrown as a PARSER_ERROR
                        // WSDLException, with the original exception kept as the cause.
                        throw new WSDLException(WSDLException.PARSER_ERROR, resources.msg("wsdl.types.parsing",
                                e.getMessage()), e);
                    }
                }
            }
        }
    }
    /**
     * Turns ClassNotFoundException into an Error so this can be called from a static field
     * initializer, which cannot throw checked exceptions.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
