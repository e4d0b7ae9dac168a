/*
 * Common base for type descriptions. It checks its inputs, registers the new instance with the
 * factory under its class, and keeps the factory, the class and a flavor code from 0 to 3.
 */
package com.jalmedex.serialization.types.impl;

import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.utils.assertion.Assert;

public abstract class AbstractJavaType implements JavaType {
	
	protected JavaTypeFactory factory;
	private final int flavor;
	protected final Class cls;
	
	protected AbstractJavaType(JavaTypeFactory factory, Class cls){
		this(factory, 3, cls);
	}
	
	protected AbstractJavaType(JavaTypeFactory factory, int flavor, Class cls){
        Assert.PreCondition(factory != null, "JavaType cannot be created without a JavaTypeFactory instance");
        Assert.PreCondition(flavor >= 0 && flavor <= 3, "invalid JavaType flavor " + flavor);
        Assert.PreCondition(cls != null, "JavaType cannot represent a null class!");

        // Registration runs before any subclass constructor body, so the factory already holds
        // this instance when subclasses call back into it during construction.
        factory.setJavaType(cls, this);
        this.factory = factory;
        this.flavor = flavor;
        this.cls = cls;
	} 
	
	public JavaTypeFactory getJavaTypeFactory(){
		return factory;
	}
	
	public int getFlavor() {
		return flavor;
	
	}
	
	public Class getJavaClass() {
		return cls;
	}	

}
