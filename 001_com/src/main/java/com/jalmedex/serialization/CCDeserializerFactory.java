package com.jalmedex.serialization;

import javax.xml.rpc.encoding.DeserializerFactory;

/**
 * Deserializer factory that is set up for the Java class and XML type it serves.
 */
public interface CCDeserializerFactory extends DeserializerFactory, CCSerializationBase
{
}
