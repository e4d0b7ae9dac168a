package com.jalmedex.serialization;

import javax.xml.namespace.QName;

/**
 * Output that serializers write values to.
 */
public interface CCSerializerOutput
{
  CCSerializationContext getSerializationContext();

  /**
   * Find the serializer for a Java class and/or an XML type, or null if none is registered.
   */
  CCSerializer getSerializer(Class cls, QName xmlType) throws SerializationException;

  /**
   * Write an object with the serializer found for its class.
   */
  void writeObject(Object obj) throws SerializationException;

  /**
   * Write an object with the given serializer, or the one found for its class if the serializer
   * is null or cannot handle it.
   */
  void writeObject(Object obj, CCSerializer serializer) throws SerializationException;

  void writeString(String s) throws SerializationException;

  void writeBoolean(boolean b) throws SerializationException;

  void writeByte(byte b) throws SerializationException;

  void writeChar(char c) throws SerializationException;

  void writeDouble(double d) throws SerializationException;

  void writeFloat(float f) throws SerializationException;

  void writeInt(int i) throws SerializationException;

  void writeLong(long l) throws SerializationException;
}
