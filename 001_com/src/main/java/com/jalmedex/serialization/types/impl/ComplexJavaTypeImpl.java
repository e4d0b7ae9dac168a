package com.jalmedex.serialization.types.impl;

import com.jalmedex.serialization.types.ComplexJavaType;
import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaFieldExtractor;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.reflection.ReflectionFieldExtractor;

/**
 * Basic concrete implementation of JavaType. Automatically registers itself into
 * the given {@link JavaTypeFactory} when constructed.
 */
public class ComplexJavaTypeImpl extends AbstractJavaType implements ComplexJavaType {

	/**
	 * Instances of the field descriptors.
	 */
	private JavaField[] fieldList = ComplexJavaType.NO_FIELDS;

	/**
	 * My basal parent type, if any.
	 */
	private JavaType baseType;

	/**
	 * Constructs a JavaType of flavor 1 whose fields are obtained from the given
	 * extractor, or by reflection if no extractor is given.
	 */
	public ComplexJavaTypeImpl(JavaTypeFactory factory, Class cls, JavaFieldExtractor extractor)
	throws TypesException {
		// Flavor 1. The superclass registers this type with the factory before fields are
		// extracted.
		super(factory, 1, cls);

		if (extractor == null) {
			extractor = new ReflectionFieldExtractor();
		}

		// The extractor gets the factory argument as passed, which may be null, not this.factory.
		fieldList = extractor.extractFields(factory, cls);

	}


	// @see JavaType#getFields()
	public JavaField[] getFields() {
		return fieldList;
	}


	// @see JavaType#getField(String)
	public JavaField getField(String name) {
		for (int i = 0; i < fieldList.length; i++) {
			if (fieldList[i].getName().equals(name))
				return fieldList[i];
		}
		return null;
	}


	// @see JavaType#getField(Class)
	public JavaField getField(Class type) {
		for (int i = 0; i < fieldList.length; i++) {
			// The first field of a matching class wins.
			if (fieldList[i].getFieldClass().equals(type))
				return fieldList[i];
		}
		// The base type is obtained through getBaseType, so inherited fields are searched too.
		JavaType base = null;
		if (cls.getSuperclass() != null) {
			try {
				base = getBaseType();
			} catch (TypesException e) {
				return null;
			}
		}
		if (base instanceof ComplexJavaType) {
			return ((ComplexJavaType) base).getField(type);
		}
		return null;
	}


	// @see JavaType#setFields(JavaField[])
	public void setFields(JavaField[] fields) throws TypesException {
		// Null resets to the shared empty array, so getFields never returns null.
		fieldList = ((fields == null) ? ComplexJavaType.NO_FIELDS : fields);
	}


	// @see JavaType#getBaseType()
	public JavaType getBaseType() throws TypesException {
		if (baseType == null) {
			// The result is cached. A null result, as for Object whose superclass is null, is
			// looked up again on every call.
			baseType = factory.getJavaType(cls.getSuperclass());
		}
		return baseType;
	}

}
