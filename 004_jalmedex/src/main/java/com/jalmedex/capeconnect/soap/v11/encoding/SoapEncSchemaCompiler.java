/*
 * Makes the literal schema compiler build SOAP 1.1 encoding objects: every model group becomes a
 * SoapEncModelGroup, array types restricted with a matching arrayType attribute become a
 * SoapEncArray, and elements accept their local name without a namespace as well as their full
 * name.
 */
package com.jalmedex.capeconnect.soap.v11.encoding;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.literal.LiteralSchemaCompiler;
import com.jalmedex.serialization.schema.SchemaElement;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.SchemaModelGroup;
import com.jalmedex.serialization.schema.SchemaType;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.xml.schema.som.SchemaManager;
import com.jalmedex.xml.schema.som.XsdAttribute;
import com.jalmedex.xml.schema.som.XsdComplexDerivation;
import com.jalmedex.xml.schema.som.XsdComplexType;
import com.jalmedex.xml.schema.som.XsdElement;
import com.jalmedex.xml.schema.som.XsdModelGroup;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * A schema compiler that compiles and processes models that are taken from
 * SOAP 1.1 Encoding.
 * @see LiteralSchemaCompiler
 */
public class SoapEncSchemaCompiler extends LiteralSchemaCompiler {

    public SoapEncSchemaCompiler(SchemaManager schemaManager) {
        super (schemaManager);
    }

    /**
     * The definition is not consulted, so each model group is built the same way and only shares
     * the schema registry.
     */
    protected SchemaModelGroup createModelGroup(XsdModelGroup defn)
        throws SchemaException
    {
        return new SoapEncModelGroup(getSchemaRegistry());
    }

    /**
     * Reads the array type from the restriction's attributes and falls back to the superclass when
     * it cannot find one.
     */
    public SchemaType createSoapEncArray(XsdComplexType aComplexType, JavaType javaType)
        throws SchemaException, SerializationException
    {
        // Locate the arrayType attribute.
        XsdComplexDerivation restriction = (XsdComplexDerivation) aComplexType.getContentModel().getDerivation();
        String arrayType = null;

        List attributeList = restriction.getAttributeList();
        for (int i = 0; i < attributeList.size(); i++) {
            XsdAttribute attribute = (XsdAttribute) attributeList.get(i);

            // Check if it's the correct attribute...
            if (attribute.hasRef() && QNAME_SOAPENC_ARRAYTYPE.equals(attribute.getRef())) {
                arrayType = attribute.getOtherNSAttribute(QNAME_WSDL_ARRAYTYPE);
                // Only the first attribute that references QNAME_SOAPENC_ARRAYTYPE is used, even
                // if its QNAME_WSDL_ARRAYTYPE value is null.
                break;
            }
        }

        // Null means no referencing attribute was found, or the one found carried no such value.
        if (arrayType == null) {
            return super.createSoapEncArray(aComplexType, javaType);
        }

        // The owning schema's namespace declarations are passed along with the raw arrayType
        // string.
        SoapEncArray result =
            new SoapEncArray(
                getSchemaRegistry(),
                aComplexType.getName(),
                arrayType,
                aComplexType.getOwningSchema().getDefinedNamespaces()
            );
        result.setJavaType(javaType);

        return result;
    }

    protected SchemaElement createElement(XsdElement defn, QName name)
        throws SchemaException
    {
        return new SchemaElement(getSchemaRegistry(), name) {
            private QName unqualifiedName;

            public boolean isValidName(QName elementName) {
                // Rebuilt on each call from the current name, so for {urn:x}item both an element
                // named item with no namespace and {urn:x}item are accepted.
                unqualifiedName = new QName("", getName().getLocalPart());
                return unqualifiedName.equals(elementName) || getName().equals(elementName);
            }
        };
    }
}
