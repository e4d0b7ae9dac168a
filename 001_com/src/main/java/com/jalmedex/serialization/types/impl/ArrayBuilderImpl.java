package com.jalmedex.serialization.types.impl;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.ArrayBuilder;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

import java.lang.reflect.Array;

/**
 * Utility class for the {@link JavaType} facility.  Implements the ArrayBuilder, which
 * simply tries to make constructing arrays easier.  The component type is used as the 
 * base for the array type.
 */
public class ArrayBuilderImpl implements ArrayBuilder {

	private Object array;
	private int size;
	private int capacity;
	private Class compClass;	// component class for array


	/**
	 * Constructor for the array builder.
	 * @param compClass the array Class whose component type is used for the array.
	 * @param sizeHint  initial hint for the size, will be exact size if isRealSize is true.
	 * @param isRealSize whether sizeHint is real size or just hint for expected size.
	 * @exception TypesException if the given class is null or not an array.
	 */
	public ArrayBuilderImpl(Class compClass, int sizeHint, boolean isRealSize)
	    throws TypesException
	{
		if (compClass == null || !compClass.isArray()) {
			throw new TypesException(
				new ResourceKey("serialization.types.arraybuilder.notarray"),
				new Object[]{ (compClass == null ? "(not defined)" : compClass.getName()) }
			);
		}
		// The constructor argument is the array class; the field keeps its component type, e.g.
		// String[].class gives String.class.
		this.compClass = compClass.getComponentType();

		// just try to be reasonable...
		capacity = (!isRealSize && (sizeHint < 0 || sizeHint >= 50)) ? 50 : sizeHint;
		// A real size is used as given. A hint that is negative or at least 50 becomes 50, e.g.
		// hint 10 gives 10 and hint 200 gives 50. A negative real size makes newInstance throw
		// NegativeArraySizeException.
		array = Array.newInstance(this.compClass, capacity); 
	}
	
	// @see ArrayBuilder#addItem(Object)
	public int addItem(Object obj) throws TypesException {
		// Capacity doubles when full, e.g. 50, 100, 200, so repeated adds cost amortised constant
		// time.
		if (size == capacity) {
			// just double the size (an empty array grows to one slot)
			capacity = (capacity == 0) ? 1 : capacity << 1;
			Object tmp = Array.newInstance(compClass, capacity);
			System.arraycopy(array,0,tmp,0,size);
			array = tmp;
		}
		// Primitive components skip conversion and rely on Array.set to unwrap the value. Null is
		// stored as-is in reference arrays.
		if (!compClass.isPrimitive() && obj != null && !compClass.isAssignableFrom(obj.getClass())) {
			// attempt conversion to desired type
			try {
				obj = TypeUtils.convertValue(obj, compClass);
			}
			catch (TypeConversionException e) {
				// o well, we tried...
				throw new TypesException(new ResourceKey("serialization.types.arraybuilder.wrongtype"),
					new Object[]{compClass.getName(),obj.getClass().getName()});
			}
		}
		Array.set(array,size++,obj);
		// Returns the count after adding, so the first item returns 1.
		return size;
	}
	

	// @see ArrayBuilder#getValue()
	public Object getValue() throws TypesException {
		// When full, the internal array itself is returned without a copy.
		if (size == capacity) {
			// straight
			return array;
		}
		// need to trim the array
		Object tmp = Array.newInstance(compClass, size);
		System.arraycopy(array,0,tmp,0,size);
		return tmp;
	}

}
