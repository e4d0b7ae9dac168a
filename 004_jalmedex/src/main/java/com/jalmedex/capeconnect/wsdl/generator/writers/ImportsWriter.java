/*
 * Builds the xsd:import elements a generated schema needs, one for each kind of external type the
 * Definition reports using. toXml asks the Definition four yes/no questions in a fixed order: SOAP
 * encoding, collection, Java collection, then standard types. Each positive answer becomes an
 * import through the shared createImport, so the result keeps that order. The CORBA import is
 * offered as a separate public method and is not part of that list.
 */
package com.jalmedex.capeconnect.wsdl.generator.writers;

import com.jalmedex.capeconnect.wsdl.generator.WsdlGenConfig;
import com.jalmedex.capeconnect.wsdl.generator.model.Definition;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ImportsWriter implements WsdlGenConfig {

    private static String MODULE = "ImportsWriter";

    private static final Logger logger = LogControl.getLogger(MODULE);

    /**
     * Generates any necessary imports as XML elements.
     * 
     * @param doc
     *                the document to use
     * @return an array of element objects, or null if no imports are needed
     */
    public static Element[] toXml(Document doc, Definition definition) {
        List importlist = new ArrayList(5);
        if (definition.usesSoapEncTypes())
            importlist.add(ImportsWriter.createSoapEncImport(doc));
        if (definition.usesCCCollectionTypes())
            importlist.add(ImportsWriter.createCollectionImport(doc));
        if (definition.usesCCJavaTypes())
            importlist.add(ImportsWriter.createJavaCollectionImport(doc));
        if (definition.usesCCStandardTypes())
            importlist.add(ImportsWriter.createStandardImport(doc));
        Element[] imports = null;
        int size = importlist.size();
        // Returns null, not an empty array, when no check matched. TypesWriter tests for both null
        // and zero length.
        if (size > 0) {
            imports = new Element[size];
            for (int i = 0; i < size; i++)
                imports[i] = (Element) importlist.get(i);
        }

        return imports;
    }

    /**
     * The SOAP encoding import carries a namespace only, because passing a null location makes
     * createImport leave out schemaLocation.
     */
    private static Element createSoapEncImport(Document doc) {

        // import the soap encoding schema and namespace
        return ImportsWriter.createImport(doc, "http://schemas.xmlsoap.org/soap/encoding/", null);
    }

    private static Element createCollectionImport(Document doc) {
        return ImportsWriter.createImport(doc, "http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd",
                "http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd");
    }

    private static Element createJavaCollectionImport(Document doc) {
        return ImportsWriter.createImport(doc,
                "http://schemas.capescience.com/ext-types/jalmedex-java-collection-types.xsd",
                "http://schemas.capescience.com/ext-types/jalmedex-java-collection-types.xsd");
    }

    private static Element createStandardImport(Document doc) {
        return ImportsWriter.createImport(doc, "http://schemas.capescience.com/ext-types/jalmedex-types.xsd",
                "http://schemas.capescience.com/ext-types/jalmedex-types.xsd");
    }

    /**
     * This is public and separate from toXml, so a caller producing CORBA types has to request
     * this import itself.
     */
    public static Element createCorbaImport(Document doc) {
        return ImportsWriter.createImport(doc, "http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd",
                "http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd");
    }

    /**
     * Each import logs its namespace. schemaLocation is set only for a non-null location, and for
     * the extension schemas the namespace and the location are the same string.
     */
    private static Element createImport(Document doc, String ns, String location) {
        logger.info(new StringBuffer().append("Generating ").append(ns).append(" schema import...").toString());
        Element importElement = doc.createElement("xsd:import");
        importElement.setAttribute("namespace", ns);
        if (location != null)
            importElement.setAttribute("schemaLocation", location);
        return importElement;
    }
}
