package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * A part parser for XSD ELEMENTs.
 */
public class ElementParser extends BasePartParser {

    /**
     * Creates the Java representation of the XSD element.
     * @param  element is the XML Element for ELEMENT
     * @param  attribs is a map of the attributes for ELEMENT
     * @param  container is the object that acts as a container
     *         for elements of this type.
     * @param namespaces is the namespace context in which QNames defined
     *        in this context could be used as values
     * @return an instance of Java representation of the XSD.
     */
    public SchemaDeclBase createPart (Element  element,
                                Map      attribs,
                                SchemaDeclBase container,
                                Namespaces namespaces)
         throws SchemaValidityException {

        // The name is removed before processAttributes and passed to createElement. It is null
        // when the attribute is absent.
        String  name = (String)attribs.remove(SchemaConstants.ATTRIB_QNAME_NAME);
        return ((Capabilities.ElementListCapable)container).createElement(name);
    }

}
