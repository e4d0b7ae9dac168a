/*
 * Base for field descriptions. Each instance holds a field's name, its owning class and the
 * factory. It resolves the owning class and the field's own class to JavaType objects through that
 * factory the first time each is asked for. Subclasses supply getFieldClass, which getJavaType
 * relies on.
 */
package com.jalmedex.serialization.types.impl;

import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.utils.assertion.Assert;

public abstract class AbstractJavaField implements JavaField {
	
	private String name;
	private JavaTypeFactory factory;
	private JavaType declaringType;
	private Class declaringClass;
	private JavaType fieldType;
	
	protected AbstractJavaField(JavaTypeFactory factory, String name, Class declaringClass){
		Assert.PreCondition(factory != null, "AbstractJavaField cannot be created with null factory");
		Assert.PreCondition(name != null, "AbstractJavaField cannot be created with null name");
		Assert.PreCondition(declaringClass != null, "AbstractJavaField cannot be created with null parentClass");
		this.factory = factory;
		this.name = name;
		this.declaringClass = declaringClass;
	}
	
	public String getName(){
		return name;
	}
	
	public JavaTypeFactory getJavaTypeFactory(){
		return factory;
	}
	
	public Class getDeclaringClass(){
		return declaringClass;
	}
	
	/**
	 * The result is looked up lazily and cached, so the factory is asked only once per field
	 * unless the lookup returned null.
	 */
	public JavaType getDeclaringType() throws TypesException{
		if(declaringType == null){
			declaringType = factory.getJavaType(this.declaringClass);
		}
		return declaringType;
	}
	
	/**
	 * Uses the same caching as getDeclaringType, keyed on whatever class the subclass's
	 * getFieldClass returns.
	 */
	public JavaType getJavaType() throws TypesException{
		if(fieldType == null){
			fieldType = factory.getJavaType(this.getFieldClass());
		}
		return fieldType;
	}	
}
