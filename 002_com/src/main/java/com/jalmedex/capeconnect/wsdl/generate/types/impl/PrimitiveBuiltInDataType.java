/*
 * Wraps another DataType and forwards each query to it, except that isNillable, isEnum and
 * isChoice are fixed to false. Because nillable is false, DataTypeXmlWriterImpl omits
 * nillable="true" for fields of this type while keeping the wrapped type's schema name and
 * built-in flag.
 */
package com.jalmedex.capeconnect.wsdl.generate.types.impl;

import com.jalmedex.capeconnect.wsdl.generate.types.DataType;
import com.jalmedex.capeconnect.wsdl.generate.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generate.types.DataTypeField;

public class PrimitiveBuiltInDataType implements DataType {

	private final DataType delegate;

	public PrimitiveBuiltInDataType(DataType primitiveObject) {
		delegate = primitiveObject;
	}

	public String getTargetNamespace() {
		return delegate.getTargetNamespace();
	}

	public Class getJavaType() {
		return delegate.getJavaType();
	}

	public String getSchemaName() {
		return delegate.getSchemaName();
	}

	/**
	 * Renames the wrapped object itself, so the change is seen by everything that holds the
	 * delegate.
	 */
	public void setSchemaName(String name) {
		delegate.setSchemaName(name);
	}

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

	/**
	 * Always false, so the XML writer never casts this wrapper to EnumDataType.
	 */
	public boolean isEnum() {
		return false;
	}

	public boolean isChoice() {
		return false;
	}

	public DataType getComponentDataType() {
		return delegate.getComponentDataType();
	}

	/**
	 * Fixed to false whatever the delegate says; this is what separates the wrapper from the type
	 * it wraps.
	 */
	public boolean isNillable() {
		return false;
	}

	public DataTypeFactory getFactory() {
		return delegate.getFactory();
	}

	public String getHelperName() {
		return delegate.getHelperName();
	}
}
