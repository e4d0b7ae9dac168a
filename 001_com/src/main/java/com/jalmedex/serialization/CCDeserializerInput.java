package com.jalmedex.serialization;

import javax.xml.namespace.QName;

/**
 * Input that deserializers read values from.
 */
public interface CCDeserializerInput
{
  CCDeserializationContext getDeserializationContext();

  /**
   * Find the deserializer for a Java class and/or an XML type, or null if none is registered.
   */
  CCDeserializer getDeserializer(Class cls, QName xmlType) throws SerializationException;

  /**
   * Read an object with the given deserializer, or one found by type if it is null or cannot
   * handle the value.
   */
  Object readObject(Object id, Class javaType, CCDeserializer deserializer) throws SerializationException;

  String readString() throws SerializationException;

  boolean readBoolean() throws SerializationException;

  byte readByte() throws SerializationException;

  char readChar() throws SerializationException;

  double readDouble() throws SerializationException;

  float readFloat() throws SerializationException;

  int readInt() throws SerializationException;

  long readLong() throws SerializationException;
}
