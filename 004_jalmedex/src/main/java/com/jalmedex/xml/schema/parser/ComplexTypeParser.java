/*
 * Creates a complex type on its container, named from the name attribute, which is removed first
 * so the base attribute step does not handle it again.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class ComplexTypeParser extends BasePartParser {

    public SchemaDeclBase createPart(Element  element,
                                Map      attribs,
                                SchemaDeclBase container,
                                Namespaces namespaces)
         throws SchemaValidityException {

        String  name = (String)attribs.remove(SchemaConstants.ATTRIB_QNAME_NAME);
        // A top-level type without a name is only logged, not rejected, and the null name still
        // reaches createComplexType.
        if (container instanceof Schema && name == null) {
            logger.error("failed to get name attribute of top-level complexType, names="+attribs+", Element="+element.getClass().getName());
        }
        // The container must be complex-type capable, or the cast fails and parseComponent reports
        // an invalid part.
        return ((Capabilities.ComplexTypeCapable)container).createComplexType(name);
    }

}
