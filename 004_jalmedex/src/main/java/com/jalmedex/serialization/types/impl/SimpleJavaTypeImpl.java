/*
 * Converts values of one simple type between text and objects. asString uses toString; fromString
 * returns null for null text on reference types, hands String targets the text unchanged, builds
 * characters from the first char, and otherwise calls the wrapper class's public String
 * constructor, cached after first lookup. canHandleClass matches supertypes of the class or its
 * paired class.
 */
package com.jalmedex.serialization.types.impl;

import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.SimpleJavaType;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;

import java.lang.reflect.Constructor;

public class SimpleJavaTypeImpl extends AbstractJavaType implements SimpleJavaType {

    /**
     * Cached Class objects, filled on first use by loadClass.
     */
    static Class javaTypeFactoryClass;
    static Class stringClass;

    protected static final I18NHelper resources = I18NHelper.getInstance(
    		(javaTypeFactoryClass == null ? (javaTypeFactoryClass = loadClass("com.jalmedex.serialization.types.JavaTypeFactory")) : javaTypeFactoryClass));
    
    /**
     * Looked up once on first use; args is one reused argument array, so both are only touched
     * under the lock below.
     */
    private Constructor constructor;
    private Object[] args = {null};
	protected Class primitiveOrWrapper;
	
	public SimpleJavaTypeImpl(JavaTypeFactory factory, Class cls)
			throws TypesException {
		super(factory, 0, cls);
		primitiveOrWrapper = TypeUtils.getWrapperOrPrimitive(cls);
	}
	
	public String asString(Object instance) throws TypesException {
		return instance == null ? null : instance.toString();
	}

	public Object fromString(String extVal, Class type) throws TypesException {
		if (extVal == null) {
			// A primitive can't hold null, so null text is an error there.
			if (cls.isPrimitive())
				throw new TypesException(resources.msg(
						"serialization.types.impl.primitivenull", cls.getName()));
			return null; // must be a reference type!
		}
		// This tests the requested type, not cls.
		if (type == (stringClass == null ? (stringClass = loadClass("java.lang.String"))
                : stringClass)) {
            return extVal;
        }
		// Character has no String constructor, so it is built from the first character.
		if (cls == Character.TYPE || cls == Character.class) {
			try {
				// Empty text makes charAt throw, which becomes a TypesException; extra characters
				// are ignored.
				return Character.valueOf(extVal.charAt(0));
			} catch (Exception e) {
				throw new TypesException(resources.msg(
						"serialization.types.impl.instance", getJavaClass()
						.getName()), e);
			}
		}
		// Holding the lock keeps concurrent calls from overwriting each other's entry in the
		// shared args array.
		synchronized(this){
			if(constructor == null){
				try{
				    Class objectClass = TypeUtils.primitiveToWrapper(cls, true);
					constructor = objectClass.getConstructor(stringClass == null ? (stringClass = loadClass("java.lang.String"))
	                        : stringClass);
				}catch(Exception e){
					throw new TypesException(resources.msg(
							"serialization.types.impl.constructor",cls.getName()), e);
				}
			}
			// from here on extVal is non-null
	        try {
	            args[0] = extVal;
	            return constructor.newInstance(args);
	        } catch (Exception e) {
	            throw new TypesException(resources.msg(
	                    "serialization.types.impl.instance", getJavaClass()
	                    .getName()), e);
	        }
		}
	}

	public boolean canHandleClass(Class type) {
	    // If cls is int and primitiveOrWrapper is Integer, Number passes only through the second
	    // test.
	    return type.isAssignableFrom(cls) || primitiveOrWrapper != null && type.isAssignableFrom(primitiveOrWrapper);
	}

    /**
     * Rethrows a missing class as an unchecked Error so static initializers need no try.
     */
    static Class loadClass(String clsName){
        try{return Class.forName(clsName);}
        catch(ClassNotFoundException e){throw new NoClassDefFoundError(e.getMessage());}
    }
}
