/*
 * ClassDataType that always reports itself as an array and has no helper name; it is always
 * nillable and takes its item type from the componentType argument rather than from the Java
 * class.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;

public class ArrayDataType 
    extends ClassDataType
{
    public ArrayDataType(String targetNamespace, String schemaName, Class cls, DataType superType, DataType componentType, boolean hasDeclaration)
    {
        super(targetNamespace, schemaName, cls, superType, true, hasDeclaration, componentType, null);
    }

    public boolean isArray()
    {
        return true;
    }

    public String getHelperName()
    {
        return null;
    }
}
