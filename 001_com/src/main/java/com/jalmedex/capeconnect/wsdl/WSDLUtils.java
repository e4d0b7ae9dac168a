package com.jalmedex.capeconnect.wsdl;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.net.NetUtils;
import com.jalmedex.xml.schema.som.SchemaManager;

import java.io.Writer;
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
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.wsdl.xml.WSDLWriter;

import org.w3c.dom.Element;

/**
 * Static utility functions.
 */
public final class WSDLUtils
{
    private static final I18NHelper resources =
            I18NHelper.getInstance(WSDLUtils.class);

    private WSDLUtils()
    {
    }

    /**
     * Parses a WSDL from a String location into a Definition. The location
     * can be a URL or a pathname.
     *
     * @param aLocation the WSDL URL/pathname to parse
     * @return a Definition parsed from the WSDL URL/pathname
     * @throws javax.wsdl.WSDLException problem in parsing the WSDL document
     */
    public static Definition parseWSDL(String aLocation)
            throws WSDLException
    {
        if (aLocation == null) {
            return null;
        }

        // A null context means aLocation must resolve on its own.
        return parseWSDL(null, aLocation);
    }

    /**
     * Parses a WSDL from an URL into a Definition.
     *
     * @param aLocation the WSDL URL to parse
     * @return a Definition parsed from the WSDL URL
     * @throws javax.wsdl.WSDLException problem in parsing the WSDL document
     */
    public static Definition parseWSDL(URL aLocation)
            throws WSDLException
    {
        if (aLocation == null) {
            return null;
        }

        // Goes through the String overload, so it is also resolved with no context.
        return parseWSDL(aLocation.toExternalForm());
    }

    /**
     * Parses a WSDL from an URL|pathname into a Definition.
     *
     * @param aContextURI the context URI for interpreting/resolving the aLocation
     * @param aLocation   the WSDL URL|pathname to parse
     * @return a Definition parsed from the WSDL URL|path location.
     * @throws javax.wsdl.WSDLException problem in parsing the WSDL document
     */
    public static Definition parseWSDL(URL aContextURI, String aLocation)
            throws WSDLException
    {

        // Each call uses a new factory and reader, and the locator is disposed even when reading
        // fails. Unlike the other overloads, a null aLocation is not checked here.
        CCWSDLLocatorImpl locator = new CCWSDLLocatorImpl(aContextURI, aLocation);
        WSDLFactory factory = new CCWSDLFactoryImpl();
        WSDLReader reader = factory.newWSDLReader();

        try {
            return reader.readWSDL(locator);
        }
        finally {
            locator.dispose();
        }
    }

    /**
     * Writes out a WSDL definition.
     *
     * @param def     the WSDL Definition to write
     * @param writer the stream to write out to
     * @throws javax.wsdl.WSDLException problem in writing the WSDL document
     */
    public static void writeWSDL(Definition def, Writer writer)
            throws WSDLException
    {
        // A null definition writes nothing.
        if (def == null) {
            return;
        }

        WSDLFactory factory = new CCWSDLFactoryImpl();
        WSDLWriter wsdlWriter = factory.newWSDLWriter();

        wsdlWriter.writeWSDL(def, writer);
    }

    /**
     * Parses and adds any schemas defined in a WSDL definition to the specified
     * SchemaManager.</br>
     * Uses SchemaManager.getSystemInstance() if no SchemaManager specified.</br>
     *
     * @param definition the definition to parse
     * @param schemaManager the SchemaManager to add the schemas to
     * @throws javax.wsdl.WSDLException problem in parsing the WSDL document
     */
    public static void parseSchemas(Definition definition, SchemaManager schemaManager)
            throws WSDLException
    {
        if (definition == null) {
            return;
        }

        if (schemaManager == null) {
            schemaManager = SchemaManager.getSystemInstance();
        }

        // Get the schemas from imported WSDL
        Map imports = definition.getImports();
        Object importValue = null;

        // Imported definitions are registered before this definition's own types. Values are
        // either a Definition or a Vector of Import. Imports without a definition, such as those
        // CCWSDLReaderImpl matched to a loaded schema, are skipped. Other value types are ignored.
        if (imports != null && imports.size() > 0) {
            Iterator iter = imports.values().iterator();

            while (iter.hasNext()) {
                importValue = iter.next();
                if (importValue instanceof Definition) {
                    // This is a straight import
                    parseSchemas((Definition) importValue, schemaManager);
                }
                else if (importValue instanceof Vector) {
                    // A list of imports
                    Iterator vectorIter = ((Vector) importValue).iterator();
                    while (vectorIter.hasNext()) {
                        Import importDef = (Import) vectorIter.next();
                        Definition def = importDef.getDefinition();
                        if (def != null) {
                            parseSchemas(def, schemaManager);
                        }
                    }
                }
            }
        }


        // Get the Schemas from the WSDL's declared types
        Types types = definition.getTypes();
        if (types != null) {
            List list = types.getExtensibilityElements();
            if (list != null) {
                List nodes = new ArrayList(list.size());
                for (int i = 0; i < list.size(); i++) {
                    ExtensibilityElement exElem = (ExtensibilityElement) list.get(i);
                    if (exElem instanceof UnknownExtensibilityElement) {
                        Element element = ((UnknownExtensibilityElement) exElem).getElement();
                        // Any element named schema is taken, whatever its namespace.
                        if ("schema".equals(element.getLocalName()))
                            nodes.add(element);
                    } else if (exElem instanceof Schema) {
                        nodes.add(((Schema) exElem).getElement());
                    }
                }
                if (nodes.size() > 0) {
                    Element[] schemas = (Element[]) nodes.toArray(new Element[nodes.size()]);

                    // Copy the string as the document location for absolute references
                    // Resolve it also for relative references:
                    try {
                        String baseStr = definition.getDocumentBaseURI();
                        URL baseURL = null;
                        // If the base string is not a URL, baseURL stays null and the raw string
                        // is passed as the location.
                        String locationURL = baseStr;
                        if (!StringUtils.isNullOrEmpty(baseStr, false)) {
                            try {
                                baseURL = NetUtils.getURL(null, baseStr);
                                locationURL = NetUtils.getURL(baseURL, baseStr).toExternalForm();
                            }
                            catch (MalformedURLException e) {
                                // Might be a file reference
                            }
                        }
                        schemaManager.parseSchemaList(schemas, baseURL, locationURL, true);
                    }
                    catch (Exception e) {
                        // Any exception from schema parsing or URL resolution surfaces as a
                        // PARSER_ERROR.
                        throw new WSDLException(WSDLException.PARSER_ERROR, resources.msg("wsdl.types.parsing"), e);
                    }
                }
            }
        }
    }

    /**
     * Ensures that the provided URI is mapped by a namespace in the definition.
     *
     * @param uri             The uri to be mapped if not already.
     * @param prefix          The prefix to use if the uri is not mapped.
     * @param definition      The definition to add the mapping to.
     */
    public static void ensureNamespaceMapped(String uri, String prefix, Definition definition)
    {
        if (definition == null || uri == null)
            return;

        // Retrieve the map
        Map namespaces;
        // With no mappings yet the prefix is used as given with no number, or ns0 when null.
        if ((namespaces = definition.getNamespaces()) == null || namespaces.size() == 0) {
            definition.addNamespace((prefix != null) ? prefix : "ns0", uri);
            return;
        }

        // Resolve whether the URI is mapped already
        Iterator iter = namespaces.entrySet().iterator();
        // Any prefix already bound to uri is enough; the given prefix itself is not checked.
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (uri.equals(entry.getValue())) {
                return;
            }
        }

        // Not found so we have to add the mapping
        prefix = (prefix != null) ? prefix: "ns";
        // Numbers are appended from 0 until a free prefix is found, even if the bare prefix is
        // unused. Example: prefix tns with tns0 taken gives tns1. The loop ends because the map is
        // finite.
        for (int i = 0;true; i++) {
            String candidate = prefix+i;
            if (!namespaces.containsKey(candidate)) {
                definition.addNamespace(candidate, uri);
                break;
            }
        }

    }
}
