package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.xml.schema.som.XsdSchemaType;

/**
 * Compiles XML schema types into the intermediate schema language,
 *  installing the result into a given Java type.
 * <br> 
 */
public interface SchemaCompiler {
    /**
     * Obtain access to the schema registry.
     *  
     * @return the registry
     */
    public SchemaRegistry getSchemaRegistry();
    /**
     * Compile an XML schema type into an intermediate language
     *  
     * @param type the type definition to compile
     * @param javaType the Java type to install the schema into
     * @return the compiled schema type
     * @throws SchemaException if a schema error is detected
     * @throws SerializationException if an error occurs
     */
    public SchemaType compileType(
        XsdSchemaType type, JavaType javaType) throws SchemaException, SerializationException;
}
