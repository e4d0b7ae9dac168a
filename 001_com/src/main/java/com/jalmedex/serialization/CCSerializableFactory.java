package com.jalmedex.serialization;

/**
 * A serializable that serves as its own serializer and deserializer factory.
 */
public interface CCSerializableFactory extends CCSerializable, CCSerializerFactory, CCDeserializerFactory
{
}
