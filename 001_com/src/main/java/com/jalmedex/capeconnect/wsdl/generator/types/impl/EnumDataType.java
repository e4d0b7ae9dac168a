/*
 * Enumeration data type whose value names are read from its Java class and super type through
 * JaxRpcUtils on first request and then cached; isEnum always answers true.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.soap.JaxRpcUtils;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;

public class EnumDataType extends ClassDataType {
    private String[] enumNames;

    public EnumDataType( String targetNamespace, String schemaName, Class javaType, DataType superType, boolean hasDeclaration) {
        super(targetNamespace, schemaName, javaType, superType, true, hasDeclaration);
    }

    public boolean isEnum() {
        return true;
    }

    public String[] getEnumerationValues() {
        // A null result is not cached, so the lookup repeats; a non-null super type is required.
        if( null == enumNames )
            enumNames = JaxRpcUtils.getEnumerationNames(getJavaType(), getSuperType().getJavaType());

        return enumNames;
    }
}
