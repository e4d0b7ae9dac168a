/*
 * Lets an object hold a JavaType that can be set and read back.
 */
package com.jalmedex.serialization.types;

public interface JavaTypeBinding
{
    // Methods

    void setJavaType(JavaType javaType)
        throws TypesException;

    JavaType getJavaType();
}
