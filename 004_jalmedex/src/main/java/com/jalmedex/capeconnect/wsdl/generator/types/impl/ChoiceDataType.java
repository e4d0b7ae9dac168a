/*
 * JavaBeanDataType that answers true to isChoice. Both constructors pass their arguments straight
 * to JavaBeanDataType, so everything except the choice flag comes from that parent.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.javabean.JavaBeanDataType;

public class ChoiceDataType 
    extends JavaBeanDataType
{
    
    public ChoiceDataType(String targetNamespace, String schemaName, Class cls, boolean hasDeclaration)
    {
        super(targetNamespace, schemaName, cls, hasDeclaration);
    }
    
    public ChoiceDataType(String targetNamespace, String schemaName, Class cls, DataType superType, boolean nillable, boolean hasDeclaration, DataType componentType)
    {
        super(targetNamespace, schemaName, cls, superType, nillable, hasDeclaration, componentType);
    }

    public boolean isChoice()
    {
        return true;
    }
}
