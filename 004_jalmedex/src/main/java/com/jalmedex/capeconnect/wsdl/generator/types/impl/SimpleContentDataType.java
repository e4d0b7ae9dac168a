/*
 * Marks a class-backed data type as simple content, which sends it to the writer's simple-content
 * generator unless it is also an array, enum or choice.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;

/**
 * <code>SimpleContentDataType</code> represents XSD data types that have
 * simple content with extended attributes.
 */
public class SimpleContentDataType extends ClassDataType {

    public SimpleContentDataType(String targetNamespace, String schemaName, Class cls, boolean hasDeclaration) {
        super(targetNamespace, schemaName, cls, hasDeclaration);
    }

    public SimpleContentDataType(String targetNamespace, String schemaName, Class cls, DataType superType, boolean nillable, boolean hasDeclaration, DataType componentType) {
        super(targetNamespace, schemaName, cls, superType, nillable, hasDeclaration, componentType, null);
    }

    /**
     * Fixed true regardless of constructor arguments.
     */
    public boolean isSimpleContent() {
        return true;
    }

}
