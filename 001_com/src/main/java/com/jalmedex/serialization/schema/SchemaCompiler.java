package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.XsdSchemaType;

/**
 * Base interface for compiling XSOM constructs into the internal structures 
 * used by the serialization layer.
 */
public interface SchemaCompiler {

    public SchemaRegistry getSchemaRegistry();

    /**
     * Binds an XSD type to the given Java type and returns the schema type the serializers use.
     */
    public SchemaType compileType(XsdSchemaType xsdType, JavaType javaType)
        throws SerializationException, SchemaValidityException;
}
