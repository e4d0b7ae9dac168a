package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;

/**
 * <code>PrimitiveBuiltInDataType</code> represents built-in types that have
 * primitive Java types as instance types.
 */
public class PrimitiveBuiltInDataType extends DelegatorDataType {

    /**
     * The primitive class, such as int.class, reported in place of the wrapper class held by the
     * delegate.
     */
    private final Class primitive;

    /**
     * Creates a new PrimitiveBuiltInDataType object.
     *
     * @param javaType
     * @param primitiveObject
     */
    public PrimitiveBuiltInDataType(Class javaType, DataType primitiveObject) {
        // All other answers, including the schema name and super type, come from the object type
        // passed here.
        super(primitiveObject);
        primitive = javaType;
    }

    /**
     * {@inheritDoc}
     *
     * @return <code>primitive</code>.
     */
    public Class getJavaType() {
        return primitive;
    }

    /**
     * {@inheritDoc}
     *
     * @return <code>false</code>.
     */
    public boolean isEnum() {
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * @return <code>false</code>.
     */
    public boolean isChoice() {
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * @return <code>false</code>.
     */
    public boolean isSimpleContent() {
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * @return <code>false</code>.
     */
    public boolean isNillable() {
        // A primitive Java value cannot be null, so the type is never nillable.
        return false;
    }

}
