package com.jalmedex.utils.types.converters;

import com.jalmedex.utils.TypeConverter;

import java.util.Calendar;
import java.util.Date;

/**
 * Converts values to Calendar objects from java.util.Date objects
 */
public class CalendarTypeConverter implements TypeConverter {

    /**
     * convert from the value to the required type cls
     *
     * @param value any object
     * @param cls the desired type
     *
     * @return a Calendar. If this method is unable to perform the
     * conversion, returns null.
     */
    public Object convert(final Object value, final Class cls) throws IllegalArgumentException {
        // cls is ignored. A Calendar is returned as the same instance, not a copy.
        if (value instanceof Calendar) return value;
        if (value instanceof Date) {
            // Time zone and locale are the JVM defaults; only the instant comes from the Date.
            Calendar result = Calendar.getInstance();
            result.setTime(((Date) value));
            return result;
        }
        return null;
    }
}
