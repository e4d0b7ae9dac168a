/*
 * Turns generator `DataType` descriptions into detached XML Schema DOM elements for the types
 * section of a WSDL, plus `xsd:element` declarations that refer to them. `toXml` picks a builder
 * by the type's kind: array, enum, choice, simple content or plain complex type. The builders
 * share `generatePartTypeName` to turn any referenced type into a prefixed QName string.
 * `GenerationProperties` decides whether arrays are literal or encoded, whether arrays become
 * `xsd:list` simple types, and whether complex types extend their supertype or flatten inherited
 * fields.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.wsdl.generator.config.GenerationProperties;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeField;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeXmlWriter;
import com.jalmedex.capeconnect.wsdl.generator.types.TypesException;
import com.jalmedex.xml.schema.SchemaConstants;

import java.lang.reflect.Modifier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A <code>DataTypeXmlWriter</code> implementation.
 * @see com.jalmedex.capeconnect.wsdl.generator.types.DataType
 * @see com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory
 */
public class DataTypeXmlWriterImpl implements DataTypeXmlWriter {

    private static final String XSD_STRING = SchemaConstants.TYPE_STRING.getLocalPart();

    /**
     * Every element is created through this document, but nothing here appends to it; callers must
     * attach the returned elements themselves.
     */
    private final Document document;
    /**
     * Read on each call for the WSDL use, the list options and the inheritance flag, so one writer
     * follows a single configuration.
     */
    private final GenerationProperties properties;

    /**
     * Creates a new DataTypeXmlWriterImpl object for the specified document
     * and configuration.
     *
     * @param document - an XML document used as a factory to generate XML instances
     * @param properties - configuration for the output
     */
    public DataTypeXmlWriterImpl(Document document, GenerationProperties properties) {
        this.document = document;
        this.properties = properties;
    }

    /**
     * {@inheritDoc}
     */
    public Element toXml(DataType type) throws TypesException {
        type.getFactory(); // return value is not needed here
        Element result;

        // The flags are tested in this order and the cast assumes each flag matches the concrete
        // class, so a type flagged as an array must be an `ArrayDataType`.
        if (type.isArray()) {
            result = generateArrayType((ArrayDataType) type);
        } else if (type.isEnum()) {
            result = generateEnumType(type.getSchemaName(), (EnumDataType) type);
        } else if (type.isChoice()) {
            result = generateChoiceType(type.getSchemaName(), (ChoiceDataType) type);
        } else if (type.isSimpleContent()) {
            result = generateSimpleContentType(type.getSchemaName(), (SimpleContentDataType) type);
        } else {
            // Anything not caught above becomes an `xsd:complexType`, with supertype extension
            // only when the configuration asks for schema inheritance.
            result = generateComplexType(type.getSchemaName(), type, properties.doSchemaInheritance());
        }

        return result;
    }

    /**
     * Builds a top-level element whose name is the type's schema name and whose type is the same
     * name with its namespace prefix.
     */
    public Element toDeclarationXml(DataType type) throws TypesException {
        Element declaration = document.createElement("xsd:element");

        declaration.setAttribute("name", type.getSchemaName());
        declaration.setAttribute("type", generatePartTypeName(type));

        return declaration;
    }

    /**
     * The first matching category wins: built-in gets `xsd:`, then the two CC standard categories,
     * otherwise the target prefix `xsd1:`; for example a built-in `int` yields `xsd:int`.
     */
    protected String generatePartTypeName(DataType dataType) throws TypesException {
        String schemaName = dataType.getSchemaName();
        String xsdName = null;

        if (dataType.isBuiltIn()) {
            xsdName = new StringBuffer().append("xsd:").append(schemaName).toString();
        } else if (dataType.isCCStandardType()) {
            xsdName = new StringBuffer().append("cc:").append(schemaName).toString();
        } else if (dataType.isCCStandardCollectionType()) {
            xsdName =  new StringBuffer().append("cc-coll:").append(schemaName).toString();
        } else {
            xsdName = new StringBuffer().append("xsd1:").append(schemaName).toString();
        }

        return xsdName;
    }

    protected Element generateArrayType(ArrayDataType type) throws TypesException {
        Element element = null;
        String use = properties.getUse();

        if ("literal" == use) {
            element = generateLiteralArrayType(type);
        } else if ("encoded" == use) {
            element = generateEncodedArrayType(type);
        } else {
            // Any use other than the two known values fails the generation instead of producing a
            // guessed schema.
            throw new TypesException(new StringBuffer().append("Invalid WSDL use: ").append(use).toString());
        }

        return element;
    }

    protected Element generateLiteralArrayType(ArrayDataType type) throws TypesException {
        String arrayTypeName = type.getSchemaName();
        DataType arrayComponent = type.getComponentDataType();
        Element element = null;

        // Non-string simple components become an `xsd:list` only when simple-type lists are
        // enabled; strings are excluded here and handled by the separate string-list flag below.
        if (properties.isSimpleTypeLists() && isSimpleType(arrayComponent) && !isStringType(arrayComponent)) {
            element = generateLiteralListArrayType(type);
        }

        if (properties.isStringLists() && isStringType(arrayComponent)) {
            element = generateLiteralListArrayType(type);
        }

        // When neither list option applies, literal arrays fall back to the same SOAP-encoded
        // array structure.
        if (element == null) {
            element = generateEncodedArrayType(type);
        }

        return element;
    }

    /**
     * Walks up the supertype chain until it reaches the string type (true) or hits null, `anyType`
     * or `anySimpleType` (false), so types derived from string also count.
     */
    protected boolean isStringType(DataType type) {
        if (type == null || type == DataTypeFactory.anyType || type == DataTypeFactory.anySimpleType) {
           return false;
        }

        if (type == DataTypeFactory.stringtype) {
            return true;
        }

        return isStringType(type.getSuperType());
   }

    /**
     * Walks up the supertype chain and answers true once it reaches `anySimpleType`, false at null
     * or `anyType`.
     */
    protected boolean isSimpleType(DataType type) {
        if (type == null || type == DataTypeFactory.anyType) {
           return false;
        }

        if (type == DataTypeFactory.anySimpleType) {
            return true;
        }

        return isSimpleType(type.getSuperType());
    }

    /**
     * Produces a named `xsd:simpleType` whose `xsd:list` item type is the component's prefixed
     * name, so values travel as one whitespace-separated list.
     */
    protected Element generateLiteralListArrayType(ArrayDataType type) throws TypesException {
        String arrayTypeName = type.getSchemaName();
        DataType arrayComponent = type.getComponentDataType();
        Element simpleTypeElement = document.createElement("xsd:simpleType");

        simpleTypeElement.setAttribute("name", arrayTypeName);

        Element listElement = document.createElement("xsd:list");

        listElement.setAttribute("itemType", generatePartTypeName(arrayComponent));
        simpleTypeElement.appendChild(listElement);

        return simpleTypeElement;
    }

    /**
     * Builds a complex type restricting `SOAP-ENC:Array` with an optional, unbounded `item`
     * element and a `SOAP-ENC:arrayType` attribute reference.
     */
    protected Element generateEncodedArrayType(ArrayDataType type) throws TypesException {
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

        // For a built-in `string` component this is `xsd:string`, so the `wsdl:arrayType` value
        // below becomes `xsd:string[]`.
        String generatedPartType = generatePartTypeName(type.getComponentDataType());

        elementElement.setAttribute("type", generatedPartType);
        elementElement.setAttribute("minOccurs", "0");
        elementElement.setAttribute("maxOccurs", "unbounded");

        Element attributeElement = document.createElement("xsd:attribute");

        restrictionElement.appendChild(attributeElement);
        attributeElement.setAttribute("ref", "SOAP-ENC:arrayType");
        attributeElement.setAttribute("wsdl:arrayType",
                                      new StringBuffer().append(generatedPartType).append("[]").toString());

        return complexTypeElement;
    }

    protected Element generateComplexType(String xsdName, DataType dataType, boolean doPolymorphism) throws TypesException {
        return doComplexType(xsdName, dataType, doPolymorphism, "xsd:sequence");
    }

    /**
     * Emits a simple type that restricts the enum's supertype, with one `xsd:enumeration` per
     * value in the order the type returns them.
     */
    protected Element generateEnumType(String schemaName, EnumDataType enumType) throws TypesException {
        Element simpleType = document.createElement("xsd:simpleType");
        simpleType.setAttribute("name", schemaName);

        Element restriction = document.createElement("xsd:restriction");
        String base =  generatePartTypeName(enumType.getSuperType());
        restriction.setAttribute("base",  base);
        simpleType.appendChild(restriction);

        String [] values = enumType.getEnumerationValues();
        // A null value array gives a restriction with no enumeration facets.
        int len = values == null? 0: values.length;

        for (int i = 0; i < len; i++) {
            Element element = document.createElement("xsd:enumeration");
            element.setAttribute("value", values[i]);
            restriction.appendChild(element);
        }

        return simpleType;
    }

    /**
     * Choices never extend a base type, so the choice group holds all fields, inherited ones
     * included.
     */
    protected Element generateChoiceType(String schemaName, ChoiceDataType dataType) throws TypesException {
        return doComplexType(schemaName, dataType, false, "xsd:choice");
    }

    /**
     * Only the empty string extension is emitted; fields of the given type are not written.
     */
    protected Element generateSimpleContentType(String schemaName, SimpleContentDataType dataType) throws TypesException {
        Element ctElement = document.createElement("xsd:complexType");
        ctElement.setAttribute("name", schemaName);

        Element contentElement = document.createElement("xsd:simpleContent");
        ctElement.appendChild(contentElement);

        Element extElement = document.createElement("xsd:extension");
        extElement.setAttribute("base", "xsd:string"); // base is always xsd:string
        contentElement.appendChild(extElement);

        return ctElement;
    }

    /**
     * Holds `java.lang.Object` once it is first looked up in `doComplexType`, so later calls skip
     * `Class.forName`.
     */
    static Class objectClass;

    protected Element doComplexType(String xsdName, DataType dataType, boolean doPolymorphism, String groupName) throws TypesException {
        String base = null;

        if (doPolymorphism) {
            DataType superType = dataType.getSuperType();

            // A base is used only when there is a supertype, its Java type is not `Object`, and
            // its schema name is not `anyType`.
            if (superType != null && (objectClass != null? objectClass: (objectClass = classForName("java.lang.Object"))) != superType.getJavaType() && !"anyType".equals(superType.getSchemaName())) {
                base = generatePartTypeName(superType);
            }
        }

        Element ctElement = document.createElement("xsd:complexType");
        ctElement.setAttribute("name", xsdName);

        // Abstract Java classes give abstract schema types, so instances must use a concrete
        // subtype.
        if (isAbstract(dataType)) {
            ctElement.setAttribute("abstract", "true");
        }

        Element seqElement = document.createElement(groupName);
        Element extension = null;

        // With a base, fields are wrapped in an extension inside `xsd:complexContent`, and only
        // declared fields are written because inherited ones come from the base.
        if (doPolymorphism && base != null) {
            extension = document.createElement("xsd:extension");
            extension.setAttribute("base", base);
            extension.appendChild(seqElement);

            Element complexContent = document.createElement("xsd:complexContent");
            complexContent.appendChild(extension);
            ctElement.appendChild(complexContent);
        } else {
            DataType last = null;

            // Without polymorphism, this climbs through supertypes that are not yet defined and
            // keeps the topmost one reached before a defined type or the chain's end.
            if (!doPolymorphism) {
                DataType superType = dataType;
                
                while ((superType = superType.getSuperType()) != null && !superType.isDefined()) {
                    last = superType;
                }
            }

            // If that topmost undefined supertype is an array, the array's schema replaces this
            // complex type entirely and no fields are written.
            if (last != null && last.isArray()) {
                return generateArrayType((ArrayDataType) last);
            }

            ctElement.appendChild(seqElement);
        }

        // Declared fields are used whenever polymorphism is on, even if no base was found;
        // otherwise all fields, inherited included, are flattened in.
        DataTypeField[] fields = doPolymorphism? dataType.getDeclaredFields(): dataType.getFields();
        int fieldLen = fields == null? 0: fields.length;

        for (int i = 0; i < fieldLen; i++) {
            DataTypeField field = fields[i];
            String fieldName = field.getName();
            DataType fieldType = field.getType();
            Element innerElemElement = document.createElement("xsd:element");

            if (fieldType.isNillable()) {
                innerElemElement.setAttribute("nillable", "true");
            }

            innerElemElement.setAttribute("name", fieldName);

            // A field whose type has this type's own schema name refers back to it with `xsd1:`
            // directly, without going through prefix selection.
            if (fieldType.getSchemaName().equals(dataType.getSchemaName())) {
                innerElemElement.setAttribute("type", new StringBuffer().append("xsd1:").append(dataType.getSchemaName()).toString());
            } else {
                innerElemElement.setAttribute("type", generatePartTypeName(fieldType));
            }

            seqElement.appendChild(innerElemElement);
        }

        return ctElement;
    }

    /**
     * Types without a Java class are never treated as abstract.
     */
    protected boolean isAbstract(DataType type) {
        Class javaType = type.getJavaType();
        return javaType != null && Modifier.isAbstract(javaType.getModifiers());
    }

    /**
     * A missing class becomes `NoClassDefFoundError`, an unchecked error, so callers need no extra
     * `throws` clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
