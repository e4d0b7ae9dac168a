/*
 * Builds a type-map DOM document that pairs schema type names with Java class names.
 * generateSchemaMapDocument adds a "typemap" root element to the caller's document and fills a
 * "mappings" child with one "mapping" element per entry. The supplied document must not already
 * have a document element, because DOM allows only one. Mapping elements follow the map's key
 * iteration order; for CORBA services an extra reference mapping comes first.
 */
package com.jalmedex.capeconnect.wsdl.generate;

import com.jalmedex.capeconnect.wsdl.generate.types.DataType;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class for generating a type map document mapping between Schema types and
 * Java classes
 */
public class SchemaMapGenerator {

    /**
     * Constructor
     */
    public SchemaMapGenerator() {
    }

    /*
     * Generate a type map document
     */
    public Document generateSchemaMapDocument(Map typesMap, String methodNamespace, Document document, boolean corbaService) {

        // Appends the root element to the document, so this call must come before anything else is
        // attached to the document.
        Element serviceMapping = initSchemaMapDocument(document);

        // Create the mappings element
        Element mappings = document.createElement("mappings");
        // The mappings element takes the method namespace as its targetNamespace, so every
        // schematype below belongs to that namespace.
        mappings.setAttribute("targetNamespace", methodNamespace);

        // create the type mapping elements
        getSchemaMapTypes(document, mappings, typesMap, methodNamespace, corbaService);

        // Attached only after every mapping child has been added.
        serviceMapping.appendChild(mappings);

        return document;
    }

    /*
     * Create the type mappings
     */
    private Element getSchemaMapTypes(Document document, Element serviceMapping, Map typesMap, String methodNamespace, boolean corbaService) {

        // For CORBA services, a fixed mapping from CCReference to org.omg.CORBA.Object is added
        // ahead of the map's entries.
        if (corbaService) {
            // add the CORBA Object mapping
            Element type = document.createElement("mapping");

            String key = "CCReference";
            type.setAttribute("schematype", key);

            String value = "org.omg.CORBA.Object";
            type.setAttribute("javatype", value);

            serviceMapping.appendChild(type);
        }

        // With a null map, the output holds at most the CORBA mapping.
        if (typesMap != null) {

            Iterator keyiter = typesMap.keySet().iterator();

            while (keyiter.hasNext()) {
                String key = (String) keyiter.next();

                Element type = document.createElement("mapping");

                type.setAttribute("schematype", key);

                String className = null;
                String helper = null;
                // Each map value must be either a DataType or a class-name String; any other type
                // fails the String cast below.
                Object value = typesMap.get(key);

                if (value instanceof DataType) {
                    DataType dataType = (DataType) value;

                    // get the Helper Name if applicable
                    helper = dataType.getHelperName();

                    Class javaType = dataType.getJavaType();

                    // Skip if the type is Attachment
                    if (java.io.InputStream.class.isAssignableFrom(javaType) || javax.activation.DataSource.class.isAssignableFrom(javaType)
                            || javax.activation.DataHandler.class.isAssignableFrom(javaType)
                            || javax.mail.internet.MimeBodyPart.class.isAssignableFrom(javaType))
                        continue;

                    // Class.getName gives the binary name, so a nested class appears as
                    // "Outer$Inner".
                    className = javaType.getName();
                } else {
                    className = (String) value;
                }

                type.setAttribute("javatype", className);
                // Only DataType values can supply a helper; String values never produce a helper
                // attribute.
                if (helper != null) {
                    type.setAttribute("helper", helper);
                }
                serviceMapping.appendChild(type);
            }
        }

        return serviceMapping;
    }

    /*
     * Create the typemap root element
     */
    private Element initSchemaMapDocument(Document document) {

        // Create the typemap root element
        Element typeMapElement = document.createElement("typemap");
        document.appendChild(typeMapElement);

        return typeMapElement;
    }

}
