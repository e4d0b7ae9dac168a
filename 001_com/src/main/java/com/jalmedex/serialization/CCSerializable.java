package com.jalmedex.serialization;

/**
 * An object that is both serializer and deserializer of a type.
 */
public interface CCSerializable extends CCSerializer, CCDeserializer
{
}
