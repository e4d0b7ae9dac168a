/*
 * Describes a Java type made of named fields, with lookup by name or by class and access to a base
 * type; NO_FIELDS is a shared empty array.
 */
package com.jalmedex.serialization.types;

public interface ComplexJavaType extends JavaType
{
    // Fields

    JavaField[] NO_FIELDS = new JavaField[0];

    // Methods

    JavaField[] getFields();

    void setFields(JavaField[] fields)
        throws TypesException;

    JavaField getField(String name);

    JavaField getField(Class underlying);

    JavaType getBaseType()
        throws TypesException;
}
