/*
 * Creates the model group for an all, choice or sequence element, all three of which share this
 * parser in SchemaParser's registry. Before creating it, the parser rejects a group that appears
 * after the container already holds attributes or an anyAttribute.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.XPathUtils;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;
import com.jalmedex.xml.schema.som.XsdModelGroup;

import java.util.Map;

import org.w3c.dom.Element;

public class ModelGroupParser extends BasePartParser
{
    public SchemaDeclBase createPart(Element element,
                                     Map attribs,
                                     SchemaDeclBase container,
                                     Namespaces namespaces)
        throws SchemaValidityException
    {
        // The local name picks the group kind. For example, "sequence" maps to its index.
        int type = XsdModelGroup.contentTypeToIndex(element.getLocalName());

        // some basic structure violation checks
        boolean valid = true;
        // Example: in a complexType whose attribute was parsed before its sequence, the attribute
        // list has size 1, valid becomes false, and the error reports the element's XPath.
        if (container instanceof Capabilities.AttributeListCapable)
            valid = ((Capabilities.AttributeListCapable)container).getAttributeList().size() == 0;
        if (valid && container instanceof Capabilities.AnyAttributeCapable)
            valid = !((Capabilities.AnyAttributeCapable)container).hasAnyAttribute();

        if (!valid)
            throw new SchemaValidityException(
                new StringBuffer()
                    .append("unexpected ").append(element.getLocalName())
                    .append(". Model Group must be defined ")
                    .append("before attributes at ")
                    .append(XPathUtils.pathToElement(element))
                    .toString());

        SchemaDeclBase result;

        // Containers that can hold several groups are checked first. Otherwise the container must
        // be ModelGroupCapable, or the cast throws ClassCastException.
        if (container instanceof Capabilities.ModelGroupListCapable)
            result = ((Capabilities.ModelGroupListCapable)container).createModelGroup(type);
        else
            result = ((Capabilities.ModelGroupCapable)container).createModelGroup(type);

        return result;
    }
}
