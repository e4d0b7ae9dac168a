/*
 * Specialises the literal schema compiler for SOAP encoding: model groups are built as
 * SoapEncModelGroup, SOAP-encoded arrays take their type from a WSDL arrayType attribute when one
 * is declared, and elements accept their local name without a namespace as well as their qualified
 * name. Each method overrides a creation step of the literal compiler.
 */
package com.jalmedex.capeconnect.soap.v11.encoding;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.literal.LiteralSchemaCompiler;
import com.jalmedex.serialization.schema.SchemaElement;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.SchemaModelGroup;
import com.jalmedex.serialization.schema.SchemaType;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.SchemaManager;
import com.jalmedex.xml.schema.som.XsdAttribute;
import com.jalmedex.xml.schema.som.XsdComplexDerivation;
import com.jalmedex.xml.schema.som.XsdComplexType;
import com.jalmedex.xml.schema.som.XsdElement;
import com.jalmedex.xml.schema.som.XsdModelGroup;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * CapeConnect.SOAP.v11.Encoding.SoapEncSchemaCompiler<br/>
 * Compiler for mapping XML schemas onto Java based on SOAP Encoding rules,
 * plus additional rules specific to WSDL, such as the use of arrayType attributes.
 *
 */
public class SoapEncSchemaCompiler extends LiteralSchemaCompiler {
    public SoapEncSchemaCompiler(SchemaManager aManager) {
        super(aManager);
    }
    
    protected SchemaModelGroup createModelGroup(XsdModelGroup aModelGroup) throws SchemaException {
        // Every model group, whatever its XSD form, becomes a SoapEncModelGroup sharing this
        // compiler's registry.
        return new SoapEncModelGroup(getSchemaRegistry());
    }

    /**
     * SOAP Arrays have an arrayType attribute specifying the type of the array.
     */
    public SchemaType createSoapEncArray(XsdComplexType aComplexType, JavaType javaType) throws SerializationException, SchemaValidityException {
        // The cast requires the content model's derivation to be an XsdComplexDerivation; any
        // other kind throws ClassCastException.
        XsdComplexDerivation restriction = (XsdComplexDerivation) aComplexType.getContentModel().getDerivation();
        String arrayType = null;
        List attributeList = restriction.getAttributeList();
        for (int i = 0; i < attributeList.size(); i++) {
            XsdAttribute attribute = (XsdAttribute) attributeList.get(i);
            // The first attribute that refers to the SOAP-encoding arrayType attribute supplies
            // the value of its WSDL arrayType attribute; later matches are ignored.
            if (attribute.hasRef() && QNAME_SOAPENC_ARRAYTYPE.equals(attribute.getRef())) {
                arrayType = attribute.getOtherNSAttribute(QNAME_WSDL_ARRAYTYPE);
                break;
            }
        }
        // If no attribute matched, or the lookup yielded null, array creation falls back to the
        // literal compiler.
        if (arrayType == null) {
            return super.createSoapEncArray(aComplexType, javaType);
        }
        // The arrayType string is kept as it is, together with the namespace declarations of the
        // owning schema, the context for reading any prefix in it.
        SoapEncArray result = new SoapEncArray(getSchemaRegistry(), aComplexType.getName(), arrayType, 
                aComplexType.getOwningSchema().getDefinedNamespaces());
        result.setJavaType(javaType);
        return result;
    }
    
    /**
     * Every element gets this anonymous subclass, whose name check is looser than an exact QName
     * match.
     */
    protected SchemaElement createElement(XsdElement defn, QName qualifiedName) throws SchemaException {
        return new SchemaElement(getSchemaRegistry(), qualifiedName) {
            /**
             * Also accepts an unqualified name with the same local part.
             * @see com.jalmedex.serialization.schema.SchemaElement#isValidName(javax.xml.namespace.QName)
             */
            public boolean isValidName(QName elemName) {
                if (elemName == null) {
                    return false;
                }
                QName name = getName();
                // Example: for an element named {urn:a}item, the names item with no namespace and
                // {urn:a}item are accepted, {urn:b}item is rejected, and a null name is never
                // valid.
                if (elemName.getNamespaceURI().length() == 0 && 
                        elemName.getLocalPart().equals(name.getLocalPart())) {
                    return true;
                }
                return elemName.equals(name);
            }    
        };
    }
}
