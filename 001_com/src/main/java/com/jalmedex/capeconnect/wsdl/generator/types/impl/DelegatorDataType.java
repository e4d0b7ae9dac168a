/*
 * Wraps another DataType and forwards every DataType call to it unchanged, so a subclass can
 * override only the methods whose answers should differ. Setters such as setSchemaName,
 * setJavaTypeHolder and setHasDeclaration change the wrapped object, so any other holder of that
 * delegate sees the change.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeField;

public class DelegatorDataType implements DataType {
    /**
     * Never null once construction succeeds, because setDelegate rejects null before assigning.
     */
    private DataType delegate;

    public DelegatorDataType(DataType delegate) throws IllegalArgumentException {
        setDelegate(delegate);
    }
    
    /**
     * Protected so subclasses can swap the wrapped type later; a null argument throws
     * IllegalArgumentException and leaves the previous delegate in place.
     */
    protected void setDelegate(DataType delegate) throws IllegalArgumentException {
        if(delegate == null)
            throw new IllegalArgumentException("delegate cannot be null");
        
        this.delegate = delegate;
    }
    
    protected DataType getDelegate() {
        return delegate;
    }
    
    public String getTargetNamespace() {
        return delegate.getTargetNamespace();
    }

    public Class getJavaType() {
        return delegate.getJavaType();
    }
    
    public void setJavaTypeHolder( Class holder ) {
        delegate.setJavaTypeHolder(holder);
    }
    
    public Class getJavaTypeHolder() {
        return delegate.getJavaTypeHolder();
    }
    
    public boolean hasJavaTypeHolder() {
        return delegate.hasJavaTypeHolder();
    }
    
    public String getSchemaName() {
        return delegate.getSchemaName();
    }

    public void setSchemaName(String name ) {
        delegate.setSchemaName(name);
    }
    
    public boolean hasDeclaration() {
        return delegate.hasDeclaration();
    }
    
    /**
     * The flag lives on the delegate, so marking this wrapper as declared also marks the wrapped
     * type.
     */
    public void setHasDeclaration(boolean hasIt ) {
        delegate.setHasDeclaration(hasIt);
    }
    
    /**
     * Returns the delegate's super type itself, so walking the chain upward leaves this wrapper
     * behind.
     */
    public DataType getSuperType() {
        return delegate.getSuperType();
    }

    public DataTypeField[] getDeclaredFields() {
        return delegate.getDeclaredFields();
    }

    public DataTypeField[] getFields() {
        return delegate.getFields();
    }

    public boolean isBuiltIn() {
        return delegate.isBuiltIn();
    }

    public boolean isArray() {
        return delegate.isArray();
    }

    public boolean isMime() {
        return delegate.isMime();
    }

    public boolean isCCStandardType(){
        return delegate.isCCStandardType();
    }

    public boolean isCCStandardCollectionType(){
        return delegate.isCCStandardCollectionType();
    }
    
    public boolean isCCStandardCorbaType() {
        return delegate.isCCStandardCorbaType();
    }
    
    public boolean isDefined() {
        return delegate.isDefined();
    }

    public boolean isEnum() {
        return delegate.isEnum();
    }

    public boolean isChoice() {
        return delegate.isChoice();
    }

    public boolean isSimpleContent() {
        return delegate.isSimpleContent();
    }
    
    public DataType getComponentDataType() {
        return delegate.getComponentDataType();
    }

    public boolean isNillable() {
        return delegate.isNillable();
    }
}
