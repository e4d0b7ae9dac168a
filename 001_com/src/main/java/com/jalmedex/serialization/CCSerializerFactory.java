package com.jalmedex.serialization;

import javax.xml.rpc.encoding.SerializerFactory;

/**
 * Serializer factory that is set up for the Java class and XML type it serves.
 */
public interface CCSerializerFactory extends SerializerFactory, CCSerializationBase
{
}
