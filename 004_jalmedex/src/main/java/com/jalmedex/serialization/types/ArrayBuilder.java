/*
 * Collects items one at a time into an array, then returns the finished value.
 */
package com.jalmedex.serialization.types;

public interface ArrayBuilder
{
    // Methods

    int addItem(Object item)
        throws TypesException;

    Object getValue()
        throws TypesException;
}
