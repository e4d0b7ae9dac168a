package com.jalmedex.serialization;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.SerializationContext;
import javax.xml.rpc.encoding.Serializer;
import javax.xml.rpc.encoding.SerializerFactory;
import javax.xml.rpc.encoding.TypeMapping;

/**
 * The type mapping and mechanism a writer takes its serializers from.
 */
public class CCSerializationContext implements SerializationContext
{
  private final TypeMapping typeMapping;
  private final String mechanismType;

  public CCSerializationContext(TypeMapping typeMapping, String mechanismType)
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
   * The serializer of the mechanism from the factory registered for the pair, or null if the type
   * mapping has no factory for it.
   */
  public Serializer getSerializer(Class cls, QName xmlType)
  {
    SerializerFactory factory = typeMapping.getSerializer(cls, xmlType);
    return (factory == null) ? null : factory.getSerializerAs(mechanismType);
  }
}
