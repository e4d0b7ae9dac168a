package com.jalmedex.ccvalue;

/**
 * This interface defines a method of converting Java objects to CCValues
 * and back.
 */
public interface CCValueHelper {

	/**
	 * Given an implementation of the CCValue, create the appropriate
	 * instance and call the ccvalue.setRepresentedValue() to register the new
	 * instance and allow cyclic references. Subsequent conversions of the same
	 * ccvalue should return the cached version (see CCValue). This represents a
	 * complete type specific conversion from a CCValue type to an object.
	 *
	 * @param targetClazz the class of the instance to create
	 * @param ccvalue the type representation of a type that can be converted to a java instance
	 * @return a fully filled instance of the type
	 * @throws CCValueException if the values in ccvalue cannot be converted into an object
	 */
	public Object toInstanceValue(Class targetClazz,CCValue ccvalue)
	throws CCValueException;


	/**
	 * Creates a CCValue representation of an instance of a Java object
	 * using the supplied provider.
	 *
	 * @param instance the instance to represent as a CCValue
	 * @param provider the provider used to create the CCValue
	 * @return a CCValue representation of an object
	 * @throws CCValueException if the object cannot be represented or
	 * if access is prohibited to this object.
	 */
	public CCValue toRepresentation(Object instance,CCValueProvider provider)
	throws CCValueException;

}
