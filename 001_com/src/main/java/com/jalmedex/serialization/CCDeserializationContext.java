package com.jalmedex.serialization;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializationContext;
import javax.xml.rpc.encoding.Deserializer;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.TypeMapping;

/**
 * The type mapping and mechanism a reader takes its deserializers from.
 */
public class CCDeserializationContext implements DeserializationContext
{
  private final TypeMapping typeMapping;
  private final String mechanismType;

  public CCDeserializationContext(TypeMapping typeMapping, String mechanismType)
  {
    this.typeMapping = typeMapping;
    this.mechanismType = mechanismType;
  }

  public TypeMapping getTypeMapping()
  {
    return typeMapping;
  }

  public String getMechanismType()
  {
    return mechanismType;
  }

  /**
   * The deserializer of the mechanism from the factory registered for the pair, or null if the
   * type mapping has no factory for it.
   */
  public Deserializer getDeserializer(Class cls, QName xmlType)
  {
    DeserializerFactory factory = typeMapping.getDeserializer(cls, xmlType);
    return (factory == null) ? null : factory.getDeserializerAs(mechanismType);
  }
}
