/*
 * Builds a WSDL types element holding one xsd:schema for a Definition. toXml first collects the
 * schema imports and emits nothing unless there are types or imports; schemaToXml then writes the
 * imports followed by each type that is not already defined. One DataTypeXmlWriterImpl, made per
 * schema, writes each type and its optional element declaration.
 */
package com.jalmedex.capeconnect.wsdl.generator.writers;

import com.jalmedex.capeconnect.wsdl.generator.WsdlGenConfig;
import com.jalmedex.capeconnect.wsdl.generator.config.GenerationProperties;
import com.jalmedex.capeconnect.wsdl.generator.model.Definition;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeXmlWriter;
import com.jalmedex.capeconnect.wsdl.generator.types.TypesException;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.DataTypeXmlWriterImpl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TypesWriter implements WsdlGenConfig {

    private static String MODULE = "TypesWriter";

    private static final Logger logger = LogControl.getLogger(MODULE);

    /**
     * Returns null when there are no types and no imports, for example an empty type list with a
     * null imports array, so callers must handle a missing types element.
     */
    public static Element toXml(Document doc, Definition definition, GenerationProperties properties)
            throws TypesException {
        Element typesElement = null;
        Collection types = definition.getTypes();
        // A null type collection is treated as zero types.
        int size = types == null ? 0 : types.size();
        // generate the list of any required schema imports
        Element[] imports = ImportsWriter.toXml(doc, definition);
        // if we have any types to translate or a list of imports then generate
        // a <types> and an xsd:schema to hold the imports and the types.
        if (size > 0 || imports != null && imports.length > 0) {
            logger.info("Generating types element...");
            typesElement = doc.createElement("types");
            // generate the xsd:schema
            Element schema = schemaToXml(doc, imports, definition, properties);
            typesElement.appendChild(schema);
        }
        return typesElement;
    }

    private static Element schemaToXml(Document doc, Element[] imports, Definition definition,
            GenerationProperties properties) throws TypesException {

        logger.info("Generating xsd:schema element...");
        Element schema = doc.createElement("xsd:schema");
        schema.setAttribute("targetNamespace", definition.getSchemaTargetNamespace());
        schema.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        schema.setAttribute("xmlns:wsdl", "http://schemas.xmlsoap.org/wsdl/");

        // Imports go in before any type definitions, because XML Schema requires xsd:import
        // elements to come before other declarations.
        if (imports != null)
            for (int i = 0; i < imports.length; i++)
                schema.appendChild(imports[i]);

        // One writer is shared by every type in this schema.
        DataTypeXmlWriter writer = new DataTypeXmlWriterImpl(doc, properties);
        Collection typeList = definition.getTypes();
        Iterator types = typeList == null ? Collections.EMPTY_LIST.iterator() : typeList.iterator();
        while (types.hasNext()) {
            DataType datatype = (DataType) types.next();
            // Types whose isDefined() is true are skipped, and nothing is written for them.
            if (datatype.isDefined())
                continue;

            logger.info(new StringBuffer().append("Generating ").append(datatype.getSchemaName()).append(
                    " type...").toString());
            schema.appendChild(writer.toXml(datatype));

            // The element declaration follows its own type directly, so each type and its
            // declaration stay next to each other in the schema.
            if (datatype.hasDeclaration()) {
                logger.info(new StringBuffer().append("Generating ").append(datatype.getSchemaName()).append(
                        " element...").toString());
                schema.appendChild(writer.toDeclarationXml(datatype));
            }
        }

        return schema;
    }
}
