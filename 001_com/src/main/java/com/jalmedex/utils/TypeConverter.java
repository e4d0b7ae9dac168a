/*
 * Contract for converting a value to a requested class, or throwing TypeConversionException.
 */
package com.jalmedex.utils;

import com.jalmedex.utils.exception.TypeConversionException;

public interface TypeConverter {
	Object convert(Object from, Class toType) throws TypeConversionException;
}
