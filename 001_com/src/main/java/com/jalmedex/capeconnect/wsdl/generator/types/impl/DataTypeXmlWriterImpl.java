/*
 * Builds XML Schema DOM elements that describe data types for a WSDL. The layout depends on the
 * kind of type (array, enum, choice, simple content or plain complex) and on the generation
 * properties. toXml dispatches each type to one builder, and arrays are further split by WSDL use
 * into literal and encoded forms. Complex and choice types share doComplexType, which writes each
 * field as an xsd:element. Type names pass through generatePartTypeName, which records whether
 * swa:swaRef was emitted, so hasSwaRef is meaningful only after the toXml calls it should cover.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.wsdl.generator.WsdlUtils;
import com.jalmedex.capeconnect.wsdl.generator.config.GenerationProperties;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeField;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeXmlWriter;
import com.jalmedex.capeconnect.wsdl.generator.types.TypesException;
import com.jalmedex.utils.TypeUtils;

import java.lang.reflect.Modifier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataTypeXmlWriterImpl implements DataTypeXmlWriter{
    private final Document document;
    private final GenerationProperties properties;
    /**
     * Set by generatePartTypeName and never reset, so it covers every type written by this
     * instance.
     */
    private boolean seenSwaRef;
    
    public DataTypeXmlWriterImpl(Document document, GenerationProperties properties){ 
        this.document = document; 
        this.properties = properties;
    }

    /**
     * Reports whether any earlier toXml call on this writer emitted swa:swaRef.
     */
    public boolean hasSwaRef() {
        return seenSwaRef;
    }

    public Element toXml(DataType type) throws TypesException{
        Element result;
        
        // Checks run in this order, so a type reporting several kinds is written by the first
        // matching branch.
        if(type.isArray())
            result = generateArrayType((ArrayDataType)type);
        else if(type.isEnum())
            result = generateEnumType(type.getSchemaName(), (EnumDataType)type);
        else if(type.isChoice())
            result = generateChoiceType(type.getSchemaName(), (ChoiceDataType)type);
        else if(type.isSimpleContent())
            result = generateSimpleContentType(type.getSchemaName(), (SimpleContentDataType)type);
        else 
            result = generateComplexType(type.getSchemaName(), type, properties.doSchemaInheritance());
        
        return result;
    }

    protected Element generateArrayType(ArrayDataType type) throws TypesException{ 
        Element element = null;
        String use = properties.getUse();

        if("literal"==use)
            element = generateLiteralArrayType(type);
        else if("encoded"==use)
            element = generateEncodedArrayType(type);
        else 
            throw new TypesException("Invalid WSDL use: " + use);

        return element;
    }
    
    /**
     *  Creates the complex type for a literal array; returns null when the
     *  array is written inline instead of as its own declaration.
     */
    protected Element generateLiteralArrayType(final ArrayDataType type) throws TypesException{
        Element result = null;

        // When none of these conditions hold, null is returned; doComplexType then writes fields
        // of such an array type inline, as repeated elements of the component type.
        if(properties.getUse() != "literal" || type.hasDeclaration() || properties.isWrappedLiteralArrays()) { 
            final DataType componentType = type.getComponentDataType();

            // Simple non-string components become xsd:list types when simpleTypeLists is set,
            // while string components need stringLists. Any other case falls through to a named
            // complexType.
            if(properties.isSimpleTypeLists() && isSimpleType(componentType) && !isStringType(componentType)) {
                result = generateLiteralListArrayType(type);
            } else if(properties.isStringLists() && isStringType(componentType)) {
                result = generateLiteralListArrayType(type);
            } else {
                // Marking the array as declared makes later fields of this type refer to it by
                // name, because doComplexType's inline test requires hasDeclaration to be false.
                type.setHasDeclaration(true);

                result = document.createElement("xsd:complexType");
                result.setAttribute("name", type.getSchemaName());

                Element seq = document.createElement("xsd:sequence");
                result.appendChild(seq);
                Element elem = document.createElement("xsd:element");
                seq.appendChild(elem);

                String elemName;

                // Built-in XML Schema components use the item name "item"; other components derive
                // it from their own schema name.
                if(!"http://www.w3.org/2001/XMLSchema".equals(componentType.getTargetNamespace())) {
                    String schemaName = componentType.getSchemaName();
                    // The loop leaves i at the first non-upper-case index, or at the length if
                    // every character is upper case.
                    int i = -1;

                    // find the end of the leading run of upper case letters
                    while(i < schemaName.length()) {
                        i++;

                        if(i == schemaName.length() || !Character.isUpperCase(schemaName.charAt(i))) {
                            break;
                        }
                    }

                    // Worked examples: "URLAddress" gives i=4 and becomes "urlAddress", because
                    // the last capital starts the next word; "ID" gives i=2 and becomes "iD";
                    // "Person" gives i=1 and becomes "person"; "item" gives i=0 and is kept as is.
                    if(i > 1) {
                        elemName = schemaName.substring(0, i - 1).toLowerCase() + schemaName.substring(i - 1);
                    } else if(i == 1) {
                        elemName = Character.toLowerCase(schemaName.charAt(0)) + schemaName.substring(1);
                    } else {
                        elemName = schemaName;
                    }
                } else {
                    elemName = "item";                    
                }
                    
                elem.setAttribute("name", elemName);

                // Literal item types may resolve to swaRef, so doSwaRef is true here; this can set
                // seenSwaRef.
                elem.setAttribute("type", generatePartTypeName(type.getComponentDataType(), true));
                elem.setAttribute("minOccurs", "0");
                elem.setAttribute("maxOccurs", "unbounded");

                // nillable is written only when both the component and the properties allow it,
                // and only if the wrapper/primitive check on the component's Java type passes.
                if(componentType.isNillable() && properties.isUseNillable()) {
                    Class cls = TypeUtils.getWrapperOrPrimitive(componentType.getJavaType());

                    if(cls == null || TypeUtils.getWrapperOrPrimitive(cls) == cls) {
                        elem.setAttribute("nillable", "true");
                    }
                }                
            }
        }

        return result;
    }

    /**
     * Delegates naming to WsdlUtils and records swaRef only for calls made with doSwaRef true.
     */
    private String generatePartTypeName(DataType type, boolean doSwaRef) {
        String result = WsdlUtils.generatePartTypeName(type, doSwaRef);
        
        if(doSwaRef && result == "swa:swaRef") {
            seenSwaRef = true;
        }
        
        return result;
    }

    /**
     * Walks up the supertype chain until it reaches the string type (true) or stops at null,
     * anyType or anySimpleType (false).
     */
    protected boolean isStringType(DataType type) {
        boolean result = false;

        if(type == null || type == DataTypeFactory.anyType || type == DataTypeFactory.anySimpleType) { 
            result = false;
        } else if(type == DataTypeFactory.stringtype) {
            result = true;
        } else {
            result = isStringType(type.getSuperType());
        }

        return result;
    }

    /**
     * True when the supertype chain reaches anySimpleType before reaching anyType or null.
     */
    protected boolean isSimpleType(DataType type) {
        boolean result;

        if(type == null || type == DataTypeFactory.anyType) {
            result = false;
        } else if(type == DataTypeFactory.anySimpleType) {
            result = true;
        } else {
            result = isSimpleType(type.getSuperType());
        }

        return result;
    }

    /**
     * Writes a named xsd:simpleType holding an xsd:list of the component type. doSwaRef is false,
     * so list item types never set seenSwaRef.
     */
    protected Element generateLiteralListArrayType(ArrayDataType type) throws TypesException{
        String arrayTypeName = type.getSchemaName();
        DataType arrayComponent = type.getComponentDataType();

        Element simpleTypeElement = document.createElement("xsd:simpleType");

        simpleTypeElement.setAttribute("name", arrayTypeName);

        Element listElement = document.createElement("xsd:list");

        listElement.setAttribute("itemType", generatePartTypeName(arrayComponent, false));
        simpleTypeElement.appendChild(listElement);
        
        return simpleTypeElement;
    }

    /**
     * Builds the SOAP-encoded array form, a restriction of SOAP-ENC:Array with repeated item
     * elements.
     */
    protected Element generateEncodedArrayType(ArrayDataType type) throws TypesException{
        Element complexTypeElement = document.createElement("xsd:complexType");
        complexTypeElement.setAttribute("name", type.getSchemaName());

        Element complexContentElement = document.createElement("xsd:complexContent");
        complexTypeElement.appendChild(complexContentElement);

        Element restrictionElement = document.createElement("xsd:restriction");
        complexContentElement.appendChild(restrictionElement);
        restrictionElement.setAttribute("base", "SOAP-ENC:Array");

        Element sequenceElement = document.createElement("xsd:sequence");
        restrictionElement.appendChild(sequenceElement);

        Element elementElement = document.createElement("xsd:element");
        sequenceElement.appendChild(elementElement);
        elementElement.setAttribute("name", "item"); 
        String generatedPartType = generatePartTypeName(type.getComponentDataType(), false);
        elementElement.setAttribute("type", generatedPartType); 
        elementElement.setAttribute("minOccurs", "0");
        elementElement.setAttribute("maxOccurs", "unbounded");

        Element attributeElement = document.createElement("xsd:attribute");
        restrictionElement.appendChild(attributeElement);
        attributeElement.setAttribute("ref", "SOAP-ENC:arrayType");
        // The arrayType attribute is the item type name plus "[]", so an item type of xsd:int
        // yields "xsd:int[]".
        attributeElement.setAttribute("wsdl:arrayType", generatedPartType+"[]");

        return complexTypeElement;
    }

    protected Element generateComplexType(String xsdName, DataType dataType, boolean doPolymorphism) throws TypesException{
        return doComplexType(xsdName, dataType, doPolymorphism, "xsd:sequence");
    }

    /**
     * Restricts the enum's supertype and adds one xsd:enumeration per value. If the values are
     * null, the restriction is left empty.
     */
    protected Element generateEnumType(String schemaName, EnumDataType enumType) throws TypesException{
        Element simpleType  = document.createElement("xsd:simpleType");
        simpleType.setAttribute("name", schemaName);

        Element restriction = document.createElement("xsd:restriction");
        String base = generatePartTypeName(enumType.getSuperType(), false);
        restriction.setAttribute("base", base);
        simpleType.appendChild(restriction);

        String values[] = enumType.getEnumerationValues();
        int len = (values == null) ? 0 : values.length;

        for (int i = 0; i < len; i++){ 
            Element enumeration = document.createElement("xsd:enumeration");
            enumeration.setAttribute("value", values[i]);
            restriction.appendChild(enumeration);
        }

        return simpleType;
    }

    protected Element generateChoiceType(String schemaName, ChoiceDataType dataType) throws TypesException{
        return doComplexType(schemaName, dataType, false, "xsd:choice");
    }
    
    /**
     * Always extends xsd:string with no attributes, whatever the content type of dataType.
     */
    protected Element generateSimpleContentType(String schemaName, SimpleContentDataType dataType) throws TypesException{
        Element ctElement   = document.createElement("xsd:complexType");
        ctElement.setAttribute("name", schemaName);

        Element contentElement   = document.createElement("xsd:simpleContent");
        ctElement.appendChild(contentElement);
        
        Element extElement   = document.createElement("xsd:extension");
        extElement.setAttribute("base", "xsd:string");
        contentElement.appendChild(extElement);

        return ctElement;
    }

    /**
     * Shared by complex and choice types; groupName sets the field container, either xsd:sequence
     * or xsd:choice.
     */
    protected Element doComplexType(String xsdName, DataType dataType, boolean doPolymorphism, String groupName) throws TypesException{
        String base = null;
        if(doPolymorphism){
            DataType superType = dataType.getSuperType();
            if(superType != null){
                // No base is used when the supertype is java.lang.Object or the schema anyType, so
                // such types are written without an extension.
                if(Object.class !=  superType.getJavaType() && !"anyType".equals(superType.getSchemaName())){
                    base = generatePartTypeName(superType, false);
                }
            }
        }

        Element ctElement   = document.createElement("xsd:complexType");
        ctElement.setAttribute("name", xsdName);

        if(isAbstract(dataType))
            ctElement.setAttribute("abstract", "true");

        Element seqElement = document.createElement(groupName);
        Element extension  = null;

        //we check again here as the base might be null after the superType check
        if(doPolymorphism && base != null){
            // With a base, the field group is nested inside complexContent/extension, so the
            // written type extends its supertype.
            extension = document.createElement("xsd:extension");
            extension.setAttribute("base", base);
            extension.appendChild(seqElement);

            Element complexContent = document.createElement("xsd:complexContent");
            complexContent.appendChild(extension);

            ctElement.appendChild(complexContent);
        }
        else{
            // last ends as the highest supertype in the unbroken run of undefined supertypes above
            // dataType. If polymorphism is on but no base was found, the loop is skipped and last
            // stays null.
            DataType last = null, superType = dataType;

            if(!doPolymorphism){
                while((superType = superType.getSuperType()) != null && !superType.isDefined())
                    last = superType;
            }

            // If that supertype is an array, the array type is returned in place of this complex
            // type and xsdName is not used.
            if(last != null && last.isArray())
                return generateArrayType((ArrayDataType)last);
            else ctElement.appendChild(seqElement);
        }

        // The polymorphic form lists getDeclaredFields; the flat form lists getFields.
        DataTypeField[] fields = doPolymorphism ? dataType.getDeclaredFields() : dataType.getFields();
        int fieldLen = (fields == null) ? 0 : fields.length;

        for (int i = 0; i < fieldLen; i++){    
            DataTypeField field = fields[i];
            String fieldName = field.getName();

            DataType fieldType = field.getType();
            // An array field is inlined only for literal use, when wrapped arrays are off and the
            // array has no declaration of its own; this matches the case where
            // generateLiteralArrayType returns null.
            boolean useInlineArray = fieldType.isArray() && properties.getUse() == "literal" && !properties.isWrappedLiteralArrays() && !fieldType.hasDeclaration();
            String nillable = null;
            String minOccurs = null;
            String maxOccurs = null;
            DataType type = null;
            
            if(useInlineArray) {
                minOccurs = "0";
                maxOccurs = "unbounded";
                
                type = fieldType.getComponentDataType();
                
                // For inline arrays, nillable follows the component type, not the array type.
                if(properties.isUseNillable() && type.isNillable()) {
                    nillable = "true";
                }
            } else {
                // Without nillable support, a nillable field is written with minOccurs="0"
                // instead.
                if(fieldType.isNillable()) {
                    if(properties.isUseNillable()) {
                        nillable = "true";                        
                    } else {
                        minOccurs = "0";                        
                    }
                }
                
                type = fieldType;
            }

            Element innerElemElement = document.createElement("xsd:element"); 
            innerElemElement.setAttribute("name", fieldName);

            // A field whose type has the same schema name as the enclosing type refers to it with
            // the "xsd1:" prefix. This test uses fieldType even when an inline array writes its
            // component type.
            if(fieldType.getSchemaName().equals(dataType.getSchemaName()))
                 innerElemElement.setAttribute("type", "xsd1:"+dataType.getSchemaName());
            else innerElemElement.setAttribute("type", generatePartTypeName(type, properties.getUse() == "literal"));

            if(nillable != null) {
                innerElemElement.setAttribute("nillable", nillable);                
            }
            
            if(minOccurs != null) {
                innerElemElement.setAttribute("minOccurs", minOccurs);
            }
            
            if(maxOccurs != null) {
                innerElemElement.setAttribute("maxOccurs", "unbounded");
            }
            
            seqElement.appendChild(innerElemElement);
        }

        return ctElement;
    }

    /**
     * Reads the Java class modifiers, so getJavaType must not return null here.
     */
    protected boolean isAbstract(DataType type) {
        return Modifier.isAbstract(type.getJavaType().getModifiers());
    }
}
