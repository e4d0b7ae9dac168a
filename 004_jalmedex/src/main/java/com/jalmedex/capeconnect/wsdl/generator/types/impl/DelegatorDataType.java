package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeField;

/**
 * <code>DelegatorDataType</code> delegates method invocations to the given
 * <code>DataType</code>.
 *
 * In practice, subclasses of this class will change the behavior of certain
 * methods on the delegate.
 *
 * @see com.jalmedex.capeconnect.wsdl.generator.types.DataType
 */
public class DelegatorDataType implements DataType {

    /**
     * Never null once the constructor has returned; setDelegate rejects null.
     */
    private DataType delegate;

    /**
     * Creates a new DelegatorDataType object.
     *
     * @param delegate 
     */
    public DelegatorDataType(DataType delegate) throws IllegalArgumentException {
        setDelegate(delegate);
    }

    /**
     * Sets the delegate attribute.
     *
     * @param delegate
     * @throws IllegalArgumentException - if delegate is <code>null</code>
     * @see PrimitiveBuiltInDataType
     */
    protected void setDelegate(DataType delegate) throws IllegalArgumentException {
        // Subclasses may replace the delegate later, but the null check still applies.
        if (delegate == null) {
            throw new IllegalArgumentException("delegate cannot be null");
        }

        this.delegate = delegate;
    }

    /**
     * Gets the delegate attribute.
     *
     * @return this instance's delegate
     * @see PrimitiveBuiltInDataType
     */
    protected DataType getDelegate() {
        return delegate;
    }

    /**
     * {@inheritDoc}
     */
    public String getTargetNamespace() {
        return delegate.getTargetNamespace();
    }

    /**
     * {@inheritDoc}
     */
    public Class getJavaType() {
        return delegate.getJavaType();
    }

    /**
     * {@inheritDoc}
     */
    public void setJavaTypeHolder(Class holder) {
        // Changes the delegate itself, so every wrapper around the same delegate sees the new
        // holder.
        delegate.setJavaTypeHolder(holder);
    }

    /**
     * {@inheritDoc}
     */
    public Class getJavaTypeHolder() {
        return delegate.getJavaTypeHolder();
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasJavaTypeHolder() {
        return delegate.hasJavaTypeHolder();
    }

    /**
     * {@inheritDoc}
     */
    public String getSchemaName() {
        return delegate.getSchemaName();
    }

    /**
     * {@inheritDoc}
     */
    public void setSchemaName(String name) {
        // Renames the delegate itself, so every wrapper sharing this delegate reports the new
        // name.
        delegate.setSchemaName(name);
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasDeclaration() {
        return delegate.hasDeclaration();
    }

    /**
     * {@inheritDoc}
     */
    public DataType getSuperType() {
        // The super type comes from the delegate, not from the wrapper, so subclass overrides are
        // not seen through it.
        return delegate.getSuperType();
    }

    /**
     * {@inheritDoc}
     */
    public DataTypeField[] getDeclaredFields() {
        return delegate.getDeclaredFields();
    }

    /**
     * {@inheritDoc}
     */
    public DataTypeField[] getFields() {
        return delegate.getFields();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isBuiltIn() {
        return delegate.isBuiltIn();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isArray() {
        return delegate.isArray();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isMime() {
        return delegate.isMime();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isCCStandardType() {
        return delegate.isCCStandardType();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isCCStandardCollectionType() {
        return delegate.isCCStandardCollectionType();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isCCStandardCorbaType() {
        return delegate.isCCStandardCorbaType();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isDefined() {
        return delegate.isDefined();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEnum() {
        return delegate.isEnum();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isChoice() {
        return delegate.isChoice();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSimpleContent() {
        return delegate.isSimpleContent();
    }

    /**
     * {@inheritDoc}
     */
    public DataType getComponentDataType() {
        return delegate.getComponentDataType();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isNillable() {
        return delegate.isNillable();
    }

    /**
     * {@inheritDoc}
     */
    public DataTypeFactory getFactory() {
        return delegate.getFactory();
    }

}
