/*
 * Builds a DOM WSDL document from a Definition and its Config. toXml creates an empty document and
 * a definitions root carrying the namespace declarations, then appends children in a fixed order:
 * types with a shared xsd:schema, messages, port types, bindings, service, and a closing banner
 * comment. The type writers and MessagesWriter both fill that one schema, which is pruned
 * afterwards if it stayed empty. The product name shown in the banner is built once and cached in
 * a static field.
 */
package com.jalmedex.capeconnect.wsdl.generator.writers;

import com.jalmedex.capeconnect.wsdl.generator.WsdlGenConfig;
import com.jalmedex.capeconnect.wsdl.generator.config.Config;
import com.jalmedex.capeconnect.wsdl.generator.config.GenerationProperties;
import com.jalmedex.capeconnect.wsdl.generator.model.Definition;
import com.jalmedex.capeconnect.wsdl.generator.model.DefinitionException;
import com.jalmedex.capeconnect.wsdl.generator.types.TypesException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ProductInfo;
import com.jalmedex.xml.utils.DOMUtils;

import java.io.IOException;
import java.util.Calendar;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DefinitionWriter implements WsdlGenConfig {

    /**
     * Module name used both to obtain the logger and as the logger's identity.
     */
    private static String MODULE = "DefinitionWriter";

    private static final Logger logger = LogControl.getLogger(MODULE);

    /**
     * Null until the first getProductName call, then holds the string built there for the rest of
     * the run.
     */
    private static String PRODUCT_NAME;

    /**
     * Elements are appended to definitions in the order the writers run, so the document order is
     * types, messages, portTypes, bindings, service, then the banner. Failures while creating the
     * document or writing types surface as DefinitionException with the cause kept.
     */
    public static Document toXml(Config config, Definition definition, GenerationProperties properties)
            throws DefinitionException {

        logger.info(new StringBuffer().append("Generating ").append(config.getFileName()).append("...").toString());

        Document doc = null;
        try {
            // An IOException here is wrapped so callers only handle DefinitionException.
            doc = DefinitionWriter.createDocument();
        } catch (IOException ioe) {
            throw new DefinitionException("while creating document", ioe);
        }

        logger.info("Generating definitions element...");
        // The document is newly created, so the empty-document check in definitionToXml passes
        // here.
        Element def = DefinitionWriter.definitionToXml(doc, definition, config);
        doc.appendChild(def);

        // TypesWriter and MessagesWriter (the latter for wrapper elements) write into one
        // xsd:schema; the types element is kept only when something was written into it.
        Element types = doc.createElement("types");
        Element schemaRoot = doc.createElement("xsd:schema");
        schemaRoot.setAttribute("targetNamespace", definition.getSchemaTargetNamespace());
        schemaRoot.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        schemaRoot.setAttribute("xmlns:wsdl", "http://schemas.xmlsoap.org/wsdl/");
        types.appendChild(schemaRoot);
        def.appendChild(types);
        try {
            // component type 2 is a CORBA object
            if (config.getComponentType() != 2) {
                TypesWriter.toXml(definition, properties, schemaRoot);
            } else {
                Element corbaTypes = CorbaTypesWriter.toXml(doc, config);
                if (corbaTypes != null) {
                    def.replaceChild(corbaTypes, types);
                    corbaTypes.appendChild(schemaRoot);
                    types = corbaTypes;
                }
            }
        } catch (TypesException exc) {
            throw new DefinitionException(new StringBuffer().append("while writing ").append(definition.getName())
                    .toString(), exc);
        }

        // Messages are written after types because MessagesWriter may still add wrapper elements
        // to schemaRoot, which decides the pruning below.
        Element[] messages = MessagesWriter.toXml(doc, definition.getMessages(), properties, schemaRoot);
        if (messages != null)
            for (int i = 0; i < messages.length; i++)
                def.appendChild(messages[i]);
        // Pruning only runs once every schema writer has finished. Example: no types and no
        // wrapper elements leaves the schema empty, so it is removed, and types is dropped too
        // unless, as with a CORBA types element, it still has other children.
        if (schemaRoot.getParentNode() == types && schemaRoot.getFirstChild() == null) {
            types.removeChild(schemaRoot);
            if (types.getFirstChild() == null)
                def.removeChild(types);
        }

        Element[] porttypes = PortTypesWriter.toXml(doc, definition.getPortTypes());
        if (porttypes != null)
            for (int i = 0; i < porttypes.length; i++)
                def.appendChild(porttypes[i]);

        Element[] bindings = BindingsWriter.toXml(doc, properties, definition.getName(), definition.getPortTypes(),
                config);
        if (bindings != null)
            for (int i = 0; i < bindings.length; i++)
                def.appendChild(bindings[i]);

        Element service = ServicesWriter.toXml(doc, definition);
        if (service != null)
            def.appendChild(service);

        Comment banner = DefinitionWriter.bannerToXml(doc);
        if (banner != null)
            def.appendChild(banner);

        return doc;
    }

    private static Document createDocument() throws IOException {
        return DOMUtils.createDocument();
    }

    private static Element definitionToXml(Document doc, Definition definition, Config config)
            throws DefinitionException {
        // Precondition: the document must have no root yet, since the returned element becomes its
        // only root.
        if (doc.getDocumentElement() != null)
            throw new DefinitionException("Document cannot have child elements.");

        Element def = doc.createElement("definitions");
        def.setAttribute("name", definition.getName());
        def.setAttribute("targetNamespace", definition.getTargetNamespace());
        // xsd1 == this xml schema
        def.setAttribute("xmlns:xsd1", definition.getSchemaTargetNamespace());
        // tns == this target name space
        def.setAttribute("xmlns:tns", definition.getTargetNamespace());
        // soap == soap wsdl namespace
        def.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/wsdl/soap/");
        // wsdl == wsdl namespace
        def.setAttribute("xmlns", "http://schemas.xmlsoap.org/wsdl/");
        // xsd == xml schema
        def.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        // soap-enc == soap encoding
        def.setAttribute("xmlns:SOAP-ENC", "http://schemas.xmlsoap.org/soap/encoding/");
        // mime
        def.setAttribute("xmlns:mime", "http://schemas.xmlsoap.org/wsdl/mime/");

        // These prefixes are declared only when the definition reports using the matching
        // extension types, so unused namespaces stay out of the output.
        if (definition.usesCCCollectionTypes())
            def.setAttribute("xmlns:cc-coll", "http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd");

        if (definition.usesCCJavaTypes())
            def.setAttribute("xmlns:cc-java-coll",
                    "http://schemas.capescience.com/ext-types/jalmedex-java-collection-types.xsd");

        if (definition.usesCCStandardTypes())
            def.setAttribute("xmlns:cc", "http://schemas.capescience.com/ext-types/jalmedex-types.xsd");

        // Keyed to the same component type value 2 that toXml uses to choose the CORBA types
        // writer.
        if (config.getComponentType() == 2)
            def.setAttribute("xmlns:cc-corba", "http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd");

        return def;
    }

    private static Comment bannerToXml(Document doc) {
        // Takes the current time on each call, so the banner differs between runs even for
        // identical input.
        String capeComment = new StringBuffer().append("Created by ").append(getProductName()).append(" on ").append(
                Calendar.getInstance().getTime()).append(" See http://www.vendor.example for more details").toString();
        return doc.createComment(capeComment);
    }

    /**
     * Return the Product name and version information as a formatted string
     * 
     * @return the formatted string
     */
    public static String getProductName() {
        // Built lazily on the first call. If loading product info fails, the bare name is cached
        // instead, so later calls do not retry the load.
        if (null == PRODUCT_NAME) {
            String name = "Acme Studio, WSDL Generator";
            try {
                ProductInfo info = ProductInfo.loadProductIdent();
                // The result has the form name, " - Version ", version, " Build ", build number, "
                // Patch level ", patch level, each part taken from the loaded product info.
                name = new StringBuffer().append(name).append(" - ").append("Version ").append(
                        info.getProductVersion()).append(' ').append("Build ").append(info.getBuildNumber()).append(
                        ' ').append("Patch level ").append(info.getPatchLevel()).toString();
            } catch (IOException e) {
                logger.warning("Could not load product info.", e);
            }
            PRODUCT_NAME = name;
        }
        return PRODUCT_NAME;
    }
}
