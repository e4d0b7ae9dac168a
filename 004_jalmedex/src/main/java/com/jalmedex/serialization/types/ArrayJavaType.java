/*
 * Describes an array Java type: its component type, a builder that creates instances, and
 * iteration over an existing array.
 */
package com.jalmedex.serialization.types;

import java.util.Iterator;

public interface ArrayJavaType extends JavaType
{
    JavaType getComponentType();

    ArrayBuilder getArrayBuilder(int size, boolean token, Class underlying)
        throws TypesException;

    Iterator iterator(Object array)
        throws TypesException;
}
