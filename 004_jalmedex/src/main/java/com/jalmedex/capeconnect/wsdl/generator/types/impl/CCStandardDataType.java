/*
 * ClassDataType flagged as a standard type, which makes isDefined true. The constructors pass on
 * progressively more: only the class (nillable, no super type), then a super type and nillability,
 * then also a component type and an explicit field list. None of them ever has a declaration.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeField;

public class CCStandardDataType
    extends ClassDataType
{
    public CCStandardDataType(String targetNamespace, String schemaName, Class cls)
    {
        super(targetNamespace, schemaName, cls, false);
    }
    
    public CCStandardDataType(String targetNamespace, String schemaName, Class cls, DataType superType, boolean nillable)
    {
        super(targetNamespace, schemaName, cls, superType, nillable, false);
    }

    public CCStandardDataType(String targetNamespace, String schemaName, Class cls, DataType superType, boolean nillable, DataType componentType, DataTypeField[] fields)
    {
        super(targetNamespace, schemaName, cls, superType, nillable, false, componentType, fields);
    }

    public boolean isCCStandardType()
    {
        return true;
    }
}
