package com.jalmedex.serialization.types.impl;

import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaFieldExtractor;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.javabean.JavaBeanFieldExtractor;
import com.jalmedex.serialization.types.reflection.ReflectionFieldExtractor;
import com.jalmedex.utils.ArrayUtils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;

/**
 * <p>
 * An introspection service which extracts a class's subject fields through a
 * combination of Reflection and JavaBeans design-pattern. JavaBeans results are
 * always included; Reflection-provided results are added only when no bean info
 * is available for the class. The results are a concatenation of the results of
 * our delegate extractors.
 */
public class DefaultFieldExtractor implements JavaFieldExtractor {

	/**
	 * Reflection-based introspector, used when no bean info is available.
	 */
	private final static ReflectionFieldExtractor reflectExtractor = new ReflectionFieldExtractor();

	/**
	 * JavaBeans-based introspector, always used.
	 */
	private final static JavaBeanFieldExtractor beanExtractor = new JavaBeanFieldExtractor();


	// @see JavaFieldExtractor#extractFields(JavaTypeFactory, Class)
	public JavaField[] extractFields(JavaTypeFactory factory, Class cls) throws TypesException {
		// first, make sure the class in question conforms to the rules of Java Beans...
		BeanInfo info = null;
		// An IntrospectionException leaves info null, which sends the class through reflection
		// below.
		try {
			info = JavaBeanFieldExtractor.getBeanInfo(cls, true);
		}
		catch (IntrospectionException ie) {
			// the class doesn't qualify, it's not a valid JavaBean
			//TODO: log/log-throw
		}
		// A null result here means nothing came from reflection.
		JavaField[] result = null;

		// if there's no bean info available, then use Java Reflection for the field
		// information as there's nothing to go on about fields otherwise...
		if (info == null) {
			result = reflectExtractor.extractFields(factory, cls);
		}

		// Bean extraction always runs, even after getBeanInfo failed. Reflection fields come
		// first, then bean fields, and duplicates are kept, so a field found by both may appear
		// twice.
		JavaField[] beans = beanExtractor.extractFields(factory, cls);
		// result may be null at this point, but that's A-OK in terms of ArrayUtils:
		result = (JavaField[]) ArrayUtils.concatArrays(result, beans);
		//TODO: need to perform a set-union class here to prevent unexpected repeats...

		return result;
	}
}
