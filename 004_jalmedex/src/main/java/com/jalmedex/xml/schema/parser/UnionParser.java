/*
 * Creates an XsdUnion on a UnionCapable container and adds each QName listed in the memberTypes
 * attribute, resolved against the in-scope namespaces, as a member type.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;
import com.jalmedex.xml.schema.som.XsdUnion;

import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class UnionParser extends BasePartParser
{
    public SchemaDeclBase createPart( Element element,
                                      Map attribs,
                                      SchemaDeclBase container,
                                      Namespaces namespaces)
        throws SchemaValidityException
    {
        XsdUnion union = ((Capabilities.UnionCapable)container).createUnion();
        String memberTypesStr = 
            (String)attribs.remove(SchemaConstants.ATTRIB_QNAME_MEMBERTYPES);
        
        // When memberTypes is absent, the union is returned without adding any member types.
        if (memberTypesStr != null)
        {
            // split string into tokens
            StringTokenizer strtok = new StringTokenizer(memberTypesStr);
            // StringTokenizer splits on whitespace. "xs:int  xs:string" adds two member types in
            // that order, and an empty string adds none.
            while (strtok.hasMoreTokens())
            {
                QName typeQName = 
                    QNameUtils.createQName(strtok.nextToken(), namespaces);
                union.addMemberType(typeQName);
            }
        }

        return union;
    }
}
