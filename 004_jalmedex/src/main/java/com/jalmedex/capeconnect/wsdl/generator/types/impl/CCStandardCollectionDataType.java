/*
 * ClassDataType flagged as a standard collection type, which makes isDefined true. The three
 * constructors differ only in what they pass on: the shortest is nillable with no super type, the
 * next takes a super type and nillability, and the longest adds a component type and a field list.
 * None of them ever has a declaration.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeField;

public class CCStandardCollectionDataType
    extends ClassDataType
{
    public CCStandardCollectionDataType(String targetNamespace, String schemaName, Class cls)
    {
        super(targetNamespace, schemaName, cls, false);
    }
    
    public CCStandardCollectionDataType(String targetNamespace, String schemaName, Class cls, DataType superType, boolean nillable)
    {
        super(targetNamespace, schemaName, cls, superType, nillable, false);
    }

    public CCStandardCollectionDataType(String targetNamespace, String schemaName, Class cls, DataType superType, boolean nillable, DataType componentType, DataTypeField[] fields)
    {
        super(targetNamespace, schemaName, cls, superType, nillable, false, componentType, fields);
    }

    public boolean isCCStandardCollectionType()
    {
        return true;
    }
}
