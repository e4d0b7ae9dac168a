package com.jalmedex.serialization;

import javax.xml.rpc.encoding.Serializer;

/**
 * Writes a Java object to a serializer output, such as an XML writer.
 */
public interface CCSerializer extends Serializer, CCSerializationBase
{
  void serialize(Object theObject, CCSerializerOutput output) throws SerializationException;
}
