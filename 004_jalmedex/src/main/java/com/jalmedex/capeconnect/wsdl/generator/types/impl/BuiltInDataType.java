/*
 * ClassDataType flagged as built in, which also makes isDefined true. Instances are always
 * nillable and never have a declaration, and the three-argument form leaves the super type to be
 * derived from the Java superclass.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;

public class BuiltInDataType
    extends ClassDataType
{
    public BuiltInDataType(String targetNamespace, String schemaName, Class cls)
    {
        this(targetNamespace, schemaName, cls, null);
    }
    
    public BuiltInDataType(String targetNamespace, String schemaName, Class cls, DataType superType)
    {
        super(targetNamespace, schemaName, cls, superType, true, false);
    }

    public boolean isBuiltIn()
    {
        return true;
    }
}
