/*
 * Turns a Date into a Calendar set to that instant in the default time zone and locale, and passes
 * a Calendar through unchanged. Anything else, including null, gives null, and cls is not read.
 */
package com.jalmedex.utils.types.converters;

import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.exception.TypeConversionException;

import java.util.Calendar;
import java.util.Date;

/**
 * A convert capable of converting a Date to a Calendar
 */
public class CalendarTypeConverter implements TypeConverter {

  public Object convert(Object value, Class cls) throws TypeConversionException {
    if (value instanceof Calendar) {
      return value;
    }
    else if (value instanceof Date) {
      Calendar result = Calendar.getInstance();
      result.setTime((Date)value);
      return result;
    }
    return null;
  }
}
