/*
 * Describes one field: its name, its class, its declaring class and type, and reading or writing
 * its value on a given object.
 */
package com.jalmedex.serialization.types;

public interface JavaField
{
    // Methods

    String getName();

    Class getFieldClass();

    Class getDeclaringClass();

    JavaType getDeclaringType()
        throws TypesException;

    Object get(Object obj)
        throws TypesException;

    void set(Object obj, Object value)
        throws TypesException;

    JavaType getJavaType()
        throws TypesException;
}
