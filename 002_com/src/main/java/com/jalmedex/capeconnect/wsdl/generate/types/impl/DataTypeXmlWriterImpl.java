/*
 * Builds XML Schema DOM elements for DataTypes, choosing the form by kind. Arrays become
 * SOAP-encoded Array restrictions, enums become simpleType enumerations, and choices and all other
 * types become complexTypes whose fields are xsd:element children of xsd:choice or xsd:sequence.
 * References use the xsd: prefix for built-in types and xsd1: otherwise. With polymorphism, a
 * non-Object supertype becomes an xsd:extension and only declared fields are written; without it,
 * all fields are written, and a non-built-in array ancestor turns the type into an array type.
 */
package com.jalmedex.capeconnect.wsdl.generate.types.impl;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.wsdl.generate.types.DataType;
import com.jalmedex.capeconnect.wsdl.generate.types.DataTypeField;
import com.jalmedex.capeconnect.wsdl.generate.types.DataTypeXmlWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataTypeXmlWriterImpl implements DataTypeXmlWriter {

  /**
   * Creates every element; the results are returned without being appended to it.
   */
  private final Document document;

  /**
   * Loaded on the first polymorphic complex type with a supertype, then compared by identity
   * against supertype classes.
   */
  static Class objectClass;

  public DataTypeXmlWriterImpl(Document document) {
    this.document = document;
  }


  /**
   * Tests array, enum and choice in that order, so a type that answers true to more than one is
   * written in the first matching form. Enum and choice types must be EnumDataType and
   * ChoiceDataType instances, or the casts fail.
   */
  public Element toXml(DataType type, boolean polymorphic) throws CCException {
    type.getFactory();

    Element result;
    if (type.isArray()) {
      result = generateArrayType(type.getSchemaName(), type.getComponentDataType());
    } else if (type.isEnum()) {
      result = generateEnumType(type.getSchemaName(), (EnumDataType)type);
    } else if (type.isChoice()) {
      result = generateChoiceType(type.getSchemaName(), (ChoiceDataType)type);
    } else {
      result = generateComplexType(type.getSchemaName(), type, polymorphic);
    }

    return result;
  }


  /**
   * A built-in type named string gives xsd:string; a non-built-in type named Person gives
   * xsd1:Person.
   */
  protected String generatePartTypeName(DataType dataType) throws CCException {
    String schemaName = dataType.getSchemaName();

    String xsdName = new StringBuffer().append(dataType.isBuiltIn() ? "xsd:" : "xsd1:").append(schemaName).toString();
    return xsdName;
  }


  /**
   * arrayComponent must be non-null, since its schema name forms the item type. For example, a
   * component reference of xsd:int gives wsdl:arrayType xsd:int[].
   */
  protected Element generateArrayType(String arrayTypeName, DataType arrayComponent) throws CCException {
    Element complexTypeElement = document.createElement("xsd:complexType");
    complexTypeElement.setAttribute("name", arrayTypeName);
    // Create an element of the form
    // <xsd:complexContent><xsd:restriction base="SOAP-ENC:Array">
    // This will now be bound to the complexTypeElement already constructed.
    Element complexContentElement = document.createElement("xsd:complexContent");
    complexTypeElement.appendChild(complexContentElement);
    // Now add the restriction element, of the form;
    // <xsd:restriction base= SOAP-ENC:Array pre generated.
    Element restrictionElement = document.createElement("xsd:restriction");
    complexContentElement.appendChild(restrictionElement);
    restrictionElement.setAttribute("base", "SOAP-ENC:Array");
    // Create Sequence element of the form.
    // <xsd:sequence><element name=item type=XX minOccurs=0 maxOccurs=unbounded/>
    Element sequenceElement = document.createElement("xsd:sequence");
    restrictionElement.appendChild(sequenceElement);
    Element elementElement = document.createElement("xsd:element");
    sequenceElement.appendChild(elementElement);
    elementElement.setAttribute("name", "item");
    String generatedPartType = generatePartTypeName(arrayComponent);
    elementElement.setAttribute("type", generatedPartType);
    elementElement.setAttribute("minOccurs", "0"); // generate a set of zero or
    // more nodes
    elementElement.setAttribute("maxOccurs", "unbounded");

    // Now add an attribute element of the form.
    // <xsd:attribute ref="SOAP-ENC:arrayType" wsdl:arrayType="XX[]">
    Element attributeElement = document.createElement("xsd:attribute");
    restrictionElement.appendChild(attributeElement);
    attributeElement.setAttribute("ref", "SOAP-ENC:arrayType");
    attributeElement.setAttribute("wsdl:arrayType", new StringBuffer().append(generatedPartType).append("[]").toString());

    // At this point this element is linked to the complexTypeElement and can
    // return that.
    return complexTypeElement;
  }


  /**
   * Regular types put their fields in a sequence and honour the polymorphism flag.
   */
  protected Element generateComplexType(String xsdName, DataType dataType, boolean doPolymorphism) throws CCException {
    return doComplexType(xsdName, dataType, doPolymorphism, "xsd:sequence");
  }


  /**
   * The restriction base comes from the enum's supertype, so that supertype must be non-null.
   * Values become xsd:enumeration children in array order; a null array leaves the restriction
   * empty.
   */
  protected Element generateEnumType(String schemaName, EnumDataType enumType) throws CCException {
    Element simpleType = document.createElement("xsd:simpleType");
    simpleType.setAttribute("name", schemaName);

    Element restriction = document.createElement("xsd:restriction");
    String base = generatePartTypeName(enumType.getSuperType());
    restriction.setAttribute("base", base);
    simpleType.appendChild(restriction);

    String[] values = enumType.getEnumerationValues();
    int len = values == null ? 0 : values.length;
    for (int i = 0; i < len; ++i) {
      Element element = document.createElement("xsd:enumeration");
      element.setAttribute("value", values[i]);
      restriction.appendChild(element);
    }

    return simpleType;
  }


  /**
   * Choices never use extension, so all their fields, inherited ones included, go into xsd:choice.
   */
  protected Element generateChoiceType(String schemaName, ChoiceDataType dataType) throws CCException {
    return doComplexType(schemaName, dataType, false, "xsd:choice");
  }


  /**
   * Returns the complexType element, or an array type when a non-polymorphic type has an array
   * ancestor. groupName is the element that wraps the fields.
   */
  protected Element doComplexType(String xsdName, DataType dataType, boolean doPolymorphism, String groupName)
      throws CCException {

    // Generate the complexTypeElement.
    // loop through the fields in the data type.

    // Is there a super class to this type? Does it have a super class that is not Object
    String base = null;
    // A supertype whose Java class is Object gives no base, so the type stays a plain complexType
    // even with polymorphism on.
    if (doPolymorphism) {
      DataType superType = dataType.getSuperType();
      if (superType != null &&
          (objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass) != superType.getJavaType()) {
        base = generatePartTypeName(superType);
      }
    }

    Element ctElement = document.createElement("xsd:complexType");
    ctElement.setAttribute("name", xsdName);
    Element seqElement = document.createElement(groupName);

    Element extension = null;
    // Nests the group as complexContent, then extension, then the group, so fields added below
    // land inside the extension.
    if (doPolymorphism && base != null) {
      extension = document.createElement("xsd:extension");
      extension.setAttribute("base", base);
      extension.appendChild(seqElement);
      Element complexContent = document.createElement("xsd:complexContent");
      complexContent.appendChild(extension);
      ctElement.appendChild(complexContent);
    } else {
      // check supertypes for arrays
      DataType last = null;
      // Walks up the supertype chain until it reaches null or a built-in type, keeping the topmost
      // non-built-in ancestor. For example, with Foo extending Bar whose supertype is built-in,
      // last ends as Bar's type.
      if (!doPolymorphism) {
        DataType superType = dataType;
        while ((superType = superType.getSuperType()) != null && !superType.isBuiltIn()) {
          last = superType;
        }
      }

      // If that topmost ancestor is an array, the type is written as an array of the ancestor's
      // component type and its fields are dropped.
      if (last != null && last.isArray()) {
        return generateArrayType(xsdName, last.getComponentDataType());
      } else {
        ctElement.appendChild(seqElement);
      }
    }
    // for polymorphism case, get the declared fields, else get them all
    DataTypeField[] fields = (doPolymorphism ? dataType.getDeclaredFields() : dataType.getFields());
    // A null field array is treated as empty, which gives an empty group.
    int fieldLen = (fields == null ? 0 : fields.length);

    // loop through all the fields and create the relevant xsd:element nodes
    for (int i = 0; i < fieldLen; ++i) {
      DataTypeField field = fields[i];
      String fieldName = field.getName();
      // The field type must be non-null, because its nillability and schema name are read below.
      DataType fieldType = field.getType();

      Element innerElemElement = document.createElement("xsd:element");
      innerElemElement.setAttribute("maxOccurs", "1");
      innerElemElement.setAttribute("minOccurs", "1");
      if (fieldType.isNillable()) {
        innerElemElement.setAttribute("nillable", "true");
      }
      innerElemElement.setAttribute("name", fieldName);
      // A field whose type shares the enclosing type's schema name always references xsd1:<that
      // name>. For example, a Node field inside Node gives xsd1:Node even if the field's type is
      // built-in.
      if (fieldType.getSchemaName().equals(dataType.getSchemaName())) { // circular reference
        innerElemElement.setAttribute("type", new StringBuffer().append("xsd1:").append(dataType.getSchemaName()).toString());
      } else {
        innerElemElement.setAttribute("type", generatePartTypeName(fieldType));
      }

      seqElement.appendChild(innerElemElement);
    }

    return ctElement;
  }


  /**
   * Resolves a class by name, turning ClassNotFoundException into NoClassDefFoundError.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
