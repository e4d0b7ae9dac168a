package com.jalmedex.serialization;

import javax.xml.rpc.encoding.Deserializer;

/**
 * Reads a Java object from a deserializer input, such as an XML reader.
 */
public interface CCDeserializer extends Deserializer, CCSerializationBase
{
  /**
   * @param source the id of the value being read, or null.
   * @param expectedClass the Java class to create, or null if not known.
   * @param input the input to read from.
   */
  Object deserialize(Object source, Class expectedClass, CCDeserializerInput input) throws SerializationException;
}
