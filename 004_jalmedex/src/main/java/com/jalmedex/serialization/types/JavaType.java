/*
 * Common view of any Java type: its factory, its class, and a flavor code from SIMPLE (0) through
 * UNKNOWN (4).
 */
package com.jalmedex.serialization.types;

public interface JavaType
{
    // Constants

    int SIMPLE = 0;
    int COMPLEX = 1;
    int ARRAY = 2;
    int CUSTOM = 3;
    int UNKNOWN = 4;

    // Methods

    JavaTypeFactory getJavaTypeFactory();

    int getFlavor();

    Class getJavaClass();
}
