/*
 * Describes one mapping between a schema type and a Java type, with holder, serializer factory and
 * deserializer factory names, all as strings. Every field starts as an empty string. equals
 * compares all five null-safely, while hashCode sums only three of them.
 */
package com.jalmedex.capeconnect.application.config;

import java.io.Serializable;

public class TypeMappingConfig implements Serializable {
  private String schemaType;
  private String javaType;
  private String holder;
  private String serializerFactory;
  private String deserializerFactory;

  public String getSchemaType() {
    return schemaType;
  }

  public void setSchemaType(String theSchematype) {
    schemaType = theSchematype;
  }

  public String getJavaType() {
    return javaType;
  }

  public void setJavaType(String theJavaType) {
    javaType = theJavaType;
  }

  public String getHolder() {
    return holder;
  }

  public void setHolder(String theHelper) {
    holder = theHelper;
  }

  public String getDeserializerFactory()
  {
    return deserializerFactory;
  }

  public void setDeserializerFactory(String deserializerFactory)
  {
    this.deserializerFactory = deserializerFactory;
  }

  public String getSerializerFactory()
  {
    return serializerFactory;
  }

  public void setSerializerFactory(String serializerFactory)
  {
    this.serializerFactory = serializerFactory;
  }
  
  /**
   * Two freshly built mappings are equal until a setter changes one of them.
   */
  public TypeMappingConfig() {
    schemaType = "";
    javaType = "";
    holder = "";
    serializerFactory = "";
    deserializerFactory = "";
  }

  public boolean equals(Object o) {
    if (!(o instanceof TypeMappingConfig)) {
      return false;
    }
    TypeMappingConfig aTypeMapping = (TypeMappingConfig) o;
    // Setters accept null, so each field is compared null-safely; a null and an empty string count
    // as different.
    if (holder == null ? aTypeMapping.holder != null : !holder.equals(aTypeMapping.holder)) {
      return false;
    }
    if (javaType == null ? aTypeMapping.javaType != null : !javaType.equals(aTypeMapping.javaType)) {
      return false;
    }
    if (schemaType == null ? aTypeMapping.schemaType != null : !schemaType.equals(aTypeMapping.schemaType)) {
      return false;
    }
    if (serializerFactory == null ? aTypeMapping.serializerFactory != null : !serializerFactory.equals(aTypeMapping.serializerFactory)) {
      return false;
    }
    if (deserializerFactory == null ? aTypeMapping.deserializerFactory != null : !deserializerFactory.equals(aTypeMapping.deserializerFactory)) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    // Sums the hashes of schemaType, javaType and holder only. Configs that differ just in a
    // factory name share a hash but are unequal, and equal configs still always hash alike.
    return (schemaType != null ? schemaType.hashCode() : 0) + (javaType != null ? javaType.hashCode() : 0) + (holder != null ? holder.hashCode() : 0) ;
  }
} // End of TypeMappingConfig
