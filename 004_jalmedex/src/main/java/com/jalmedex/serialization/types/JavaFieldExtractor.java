/*
 * Produces the JavaField array for a given class, with a JavaTypeFactory passed in.
 */
package com.jalmedex.serialization.types;

public interface JavaFieldExtractor
{
    JavaField[] extractFields(JavaTypeFactory factory, Class underlying)
        throws TypesException;
}
