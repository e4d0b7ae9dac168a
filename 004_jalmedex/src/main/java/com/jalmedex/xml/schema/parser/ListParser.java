/*
 * Turns a list element into an XsdList on a ListCapable container and sets its item type from the
 * itemType attribute, resolved as a QName against the in-scope namespaces.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;
import com.jalmedex.xml.schema.som.XsdList;

import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class ListParser extends BasePartParser
{
    public SchemaDeclBase createPart(Element element,
                                     Map attribs,
                                     SchemaDeclBase container,
                                     Namespaces namespaces)
        throws SchemaValidityException
    {
        // The list is created on the container before itemType is checked. A missing itemType
        // therefore throws only after createList has already run.
        XsdList list = ((Capabilities.ListCapable)container).createList();
        // Removed from attribs rather than just read.
        String itemTypeStr = (String)attribs.remove(SchemaConstants.ATTRIB_QNAME_LISTITEMTYPE);
        
        // A 'List' needs an 'itemType'
        if (itemTypeStr != null)
        {
            // A prefixed value is resolved through namespaces. For example, "xs:string" with xs
            // bound to the schema namespace becomes that namespace's QName for string.
            QName qname = QNameUtils.createQName(itemTypeStr, namespaces);
            list.setItemType(qname);
        }
        else
        {
            throw new SchemaValidityException(
                resources.msg("xml.schema.parser.listitem"));
        }
        
        return list;
    }
}
