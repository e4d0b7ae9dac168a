package com.jalmedex.ccvalue;

/**
 * An ArrayValue represents an ordered collection of CCValues, like a
 * java array, all components must be of the same type. The
 * internal representation of this object provides a facility
 * for setting an offset value which can be used to ignore
 * some initial values in the underlying Java arrays when
 * processing them.
 *
 */
public interface ArrayValue
extends CCValue {

	/**
	 * Sets the number of elements in this array. If this is different 
	 * to the actual number of elements then the array is either trucated
	 * or null filled.
	 *
	 * @param newSize the new count of elements
	 * @throws CCValueException if the value cannot be set (for example
	 * if new values need to be added and they cannot be added without
	 * invalidating this object)
	 */
	public void setSize(int newSize)
	throws CCValueException;

	/**
	 * Gets the number of values represented by this array
	 *
	 * @return the size of this array
	 */
	public int getSize();

	/**
	 * Sets the offset in the number of values that this array represents as to
	 * where to ignore values at the initial portion of this structure,
	 * for example if an underlying java array 'jarray' was being represented
	 * by this object then "size" elements starting at "offset" would be
	 * represented.
	 *
	 * @param newOffset the number of values in the underlying Java array to
	 * ignore
	 * @throws CCValueException if the offset and size of this representation
	 * would lead to values more than size + offset being put into this structure
	 */
	public void setOffset(int newOffset)
	throws CCValueException;

	/**
	 * Gets the offset as to where the values represented by this
	 * object start
	 *
	 * @return the offset
	 */
	public int getOffset();

	/**
	 * Adds a value at the end of the current collection of values in this object
	 *
	 * @param newValue the new value
	 * @throws CCValueException if the value cannot be added to this structure
	 */
	public void addRepresentationValue(CCValue newValue)
	throws CCValueException;

	/**
	 * inserts a value at index, shifting any subsequent values in
	 * this array
	 *
	 * @param index the position to insert the value
	 * @param newValue the new value
	 * @throws CCValueException if the new value cannot be added to the supplied position
	 */
	public void addRepresentationValue(int index, CCValue newValue)
	throws CCValueException;

	/**
	 * Get the CCValue at index but allow the conversion of
	 * the object to a CCValue in place.
	 *
	 * @param index the array index
	 * @return the CCValue at that index
	 * @throws CCValueException if a method to create a new CCValue
	 * in place has failed
	 * @throws ArrayIndexOutOfBoundsException if index is not in range
	 */
	public CCValue getRepresentationValue(int index)
	throws CCValueException, ArrayIndexOutOfBoundsException;

	/**
	 * Adds a java primitive or object to the array at the end of this
	 * arrays current size
	 *
	 * @param value the new value
	 * @throws CCValueException if the new value cannot be added
	 */
	public void addValue(Object value)
	throws CCValueException;

	/**
	 * Adds a java primitive or object to the array at position index
	 *
	 * @param index the position
	 * @param value the new value
	 * @throws CCValueException if the new value cannot be added
	 */
	public void addValue(int index, Object value)
	throws CCValueException;


	/**
	 * Gets the object at "index".
	 *
	 * @param index the array index
	 * @return the object (maybe a wrapped java primitive)
	 * @throws CCValueException if there is a problem converting the CCvalue at index
	 * into an instance
	 * @throws ArrayIndexOutOfBoundsException if index out of range
	 */
	public Object getValue(int index)
	throws CCValueException, ArrayIndexOutOfBoundsException;

	/**
	 * Gets the object at "index" converted to the given type.
	 *
	 * @param index the array index
	 * @param type the type the value should be converted to
	 * @return the converted object
	 * @throws CCValueException if the value at index cannot be converted
	 * to the given type
	 * @throws ArrayIndexOutOfBoundsException if index out of range
	 */
	public Object getValueAs(int index, Class type)
	throws CCValueException, ArrayIndexOutOfBoundsException;

	/**
	 * Sets the type being represented by this CCValue as a qualified class name
	 *
	 * @param newType the new java type name of the type being
	 * represented, for example "java.lang.String"
	 * @throws CCValueException if newType is not a qualified
	 * java class name
	 */
	public void setPseudoComponentType(String newType)
	throws CCValueException;

	/**
	 * Gets the declared type of the component parts represented by
	 * this CCValue. This is semantically nothing to do with the internal CCValues which
	 * can still be of any type.
	 *
	 * @return the java type name being represented, for example "java.lang.String"
	 */
	public String getPseudoComponentType();
}
