/*
 * Creates a group within its container, taking the name attribute out of the map first. Inside a
 * container other than the schema, a group is rejected when attributes or an anyAttribute were
 * already added, since children are parsed in document order.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.XPathUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class GroupParser extends BasePartParser {

     public SchemaDeclBase createPart (Element  element,
                                 Map      attribs,
                                 SchemaDeclBase container,
                                 Namespaces namespaces)
          throws SchemaValidityException {

         String  name  = (String)attribs.remove(SchemaConstants.ATTRIB_QNAME_NAME);

         // named groups must be defined before any attributes appear
         boolean valid = true;
         // Groups directly under the schema skip the ordering check.
         if (!(container instanceof Schema)) {
             // Each check runs only for a capability the container has; with neither, valid stays
             // true.
             if (container instanceof Capabilities.AttributeListCapable)
                 valid = ((Capabilities.AttributeListCapable)container).getAttributeList().size() == 0;
             if (valid && container instanceof Capabilities.AnyAttributeCapable)
                 valid = !((Capabilities.AnyAttributeCapable)container).hasAnyAttribute();
         }
         // The message includes the element path so the misplaced group can be found in the source
         // document.
         if (!valid)
             throw new SchemaValidityException(
                 "unexpected "+element.getLocalName()+
                 ". Group must be defined before attributes at " + XPathUtils.pathToElement(element));

         // A container that holds a list of groups is preferred; otherwise it must be group
         // capable, or the cast fails.
         return container instanceof Capabilities.GroupListCapable ?
                 ((Capabilities.GroupListCapable)container).createGroup(name) :
                 ((Capabilities.GroupCapable)container).createGroup(name);
     }

}
