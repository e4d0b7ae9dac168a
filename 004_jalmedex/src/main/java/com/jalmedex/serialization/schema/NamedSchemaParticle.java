package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.assertion.Assert;

import javax.xml.namespace.QName;

/**
 * Base class for all named schema particles (i.e. elements and attributes)
 * that holds all the common attributes.
 * 
 *
 */
public abstract class NamedSchemaParticle extends SchemaParticle {

  /** default value for the particle */
  String defaultValue;
  /** fixed value for the particle */
  String fixedValue;

  /** is the element to follow the xsi:nil rules */
  boolean nillable;

  /** where the instanceName is qualified or not */
  boolean form;

  /** is this element abstract */
  boolean isAbstract;

  /** shcema type of this particle. */
  SchemaType schemaType;

  /** cache the qualified name of the schema type that this element refers to */
  QName schemaTypeName;

  /** default serializer for this element */
  CCSerializer defaultSerializer;

  /** default deserializer for this element */
  CCDeserializer defaultDeserializer;

  /**
   * Create a schema element.
   */
  public NamedSchemaParticle(SchemaRegistry schemaRegistry, QName name,
      int minOccurs, int maxOccurs) throws SchemaException {
    super(schemaRegistry, 3, name,
        minOccurs, maxOccurs);
    // The name is required because instanceName, and so all element matching, is derived from it.
    Assert.PreCondition(name != null, "SchemaElement cannot be created without name");
    this.name = name;
  }

  /**
   * Get the default value of the element. 
   * @return the default value or null if there is none.
   */
  public String getDefaultValue() {
    return defaultValue;
  }

  /**
   * Get the fixed value of the element.
   * 
   * @return the fixed value or null if there is none.
   */
  public String getFixedValue() {
    return fixedValue;
  }

  public boolean isNillable() {
    return nillable;
  }

  public boolean isAbstract() {
    return isAbstract;
  }

  public SchemaType getSchemaType() {
    return schemaType;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public void setFixedValue(String fixedValue) {
    this.fixedValue = fixedValue;
  }

  public boolean isFormQualified() {
    return this.form;
  }

  /**
   * instanceName is the name matched against incoming XML. Qualified, it is the full QName;
   * unqualified, it is the local part with no namespace.
   */
  public void setFormQualified(boolean qualified) {
    if ( name != null ) {
      if ( qualified ) {
        instanceName = name;
      } else {
        instanceName = new QName(null, name.getLocalPart());
      }
    }
    this.form = qualified;
  }

  public void setAbstract(boolean isAbstract) {
    this.isAbstract = isAbstract;
  }

  public void setNillable(boolean nillable) {
    this.nillable = nillable;
  }

  /**
   * The schema type also serves as the default serializer and deserializer. A null type clears
   * both but keeps any earlier schemaTypeName, so later lookups fall back to the writer or reader
   * by that name.
   */
  public void setSchemaType(SchemaType schemaType) {
    this.schemaType = schemaType;
    this.defaultSerializer = schemaType;
    this.defaultDeserializer = schemaType;

    if ( schemaType != null ) {
      this.schemaTypeName = schemaType.getName();
    }
  }

  public QName getSchemaTypeName() {
    return this.schemaTypeName;
  }

  public void setSchemaTypeName(QName name) {
    this.schemaTypeName = name;
  }

  /**
   * Optional means the particle may occur zero times.
   */
  public boolean isOptional() {
    return minOccurs == 0;
  }

  //
  //  SchemaParticle methods
  //
  public boolean isValidFirstElement(QName firstElement) {
    return (firstElement != null) && firstElement.equals(instanceName);
  }

  public boolean isValidName(QName otherName) {
    return instanceName.equals(otherName);
  }

  /**
   * Get the serializer for the named field in that aClass object.
   */
  protected CCSerializer getSerializer(XmlWriter writer, Class aClass)
      throws SerializationException {
    // first assume the typeSerializer is not specific enough
    if (defaultSerializer == null && schemaTypeName != null) {
      // The looked-up serializer is cached in defaultSerializer and reused on later calls.
      defaultSerializer = writer.getSerializer(getJavaField().getFieldClass(),
          schemaTypeName);
    }

    // so if there is a default serializer, and it doesn't conflict with what we
    // already know about our java field type (getJavaField().getFieldClass())
    if (defaultSerializer != null) {
      // With no runtime class to check against, the default is accepted as is.
      if (aClass == null) {
        return defaultSerializer;
      }
      if (defaultSerializer.canHandleClass(aClass)) {
        return defaultSerializer;
      }
    }

    // so, some yeah, what we had was not adequate, so try some more specific
    // serializer.
    CCSerializer serializer = null;

    //  try getting a default serializer based on schemaTypeName and actual class 
    if ( aClass != null ) {
      // Lookups from here on are not cached and run on every call that reaches them.
      serializer = writer.getSerializer(aClass, schemaTypeName);
      if (serializer != null) {
        return serializer;
      }
    }
 
    // sometimes a serializer is found by specific xml type
    if (schemaTypeName != null) {
      serializer = writer.getSerializer(null, schemaTypeName);
      if (serializer != null) {
        return serializer;
      }
    }

    // sometimes a serializer is found by specific class
    if (aClass != null) {
      serializer = writer.getSerializer(aClass, null);
      if (serializer != null) {
        return serializer;
      }
    }

    // Reached only when no lookup, by class and type, by type alone or by class alone, found a
    // serializer.
    throw new SerializationException(resources.msg("serialization.schema.element.noserializer", schemaTypeName));
  }

  /**
   * Get the deserializer for this element.
   */
  protected CCDeserializer getDeserializer(XmlReader reader, QName xmlType,
      Class aClass) throws SerializationException {
    // first assume the typeSerializer is not specific enough
    if (defaultDeserializer == null) {
      // Cached for later calls. A null result is looked up again on the next call.
      defaultDeserializer = reader.getDeserializer(getJavaClass(),
          schemaTypeName);
    }

    // so if there is a default serializer, and it doesn't conflict with what we
    // already know about our java field type (getJavaField().getFieldClass())
    if (defaultDeserializer != null
        && (xmlType == null || defaultDeserializer.canHandleXmlType(xmlType))
        && (aClass == null || defaultDeserializer.canHandleClass(aClass))) {
      return defaultDeserializer;
    }

    // so, some yeah, what we had was not adequate, so try some more specific
    // serializer.
    // sometimes a serializer is found by specific xml type
    CCDeserializer deserializer = reader.getDeserializer(null, schemaTypeName);
    if (deserializer != null) {
      return deserializer;
    }

    // try getting a default deserializer based on xmlType and actual
    // class 
    deserializer = reader.getDeserializer(aClass, xmlType);
    if (deserializer != null) {
      return deserializer;
    }

    // sometimes a serializer is found by specific class
    if (aClass != null && xmlType == null) {
      // A class-only lookup is tried only when the input carries no xml type.
      deserializer = reader.getDeserializer(aClass, null);
      if (deserializer != null) {
        return deserializer;
      }
    }

    // sometimes a serializer is found by specific xml type
    if (xmlType != null) {
      deserializer = reader.getDeserializer(null, xmlType);
      if (deserializer != null) {
        return deserializer;
      }
    }

    throw new SerializationException(resources.msg("serialization.schema.element.nodeserializer", schemaTypeName));
  }
}
