/*
 * Lets an object hold a JavaField that can be read back or replaced.
 */
package com.jalmedex.serialization.types;

public interface JavaFieldBinding
{
    // Methods

    JavaField getJavaField();

    void setJavaField(JavaField field)
        throws TypesException;
}
