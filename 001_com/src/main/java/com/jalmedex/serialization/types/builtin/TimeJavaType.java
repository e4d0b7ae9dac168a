/*
 * Serializes XML Schema time values as "hh:mm:ss" with an optional fraction and zone. format
 * accepts any object the inherited getCalendar turns into a Calendar. It takes the fraction from
 * DateTimeBase or from milliseconds. parse builds a CCTime, and fromString then converts it with
 * getValueAs to the requested class.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.types.CCTime;
import com.jalmedex.xml.schema.types.DateTimeBase;
import com.jalmedex.xml.schema.types.TimeZoneAware;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The built in type for <code>CCTime</code>.
 */
public class TimeJavaType extends BaseDateTimeJavaType {

    public TimeJavaType() {
        super(null, CCTime.class);
    }

    /**
     * Accepts DateTimeBase, Calendar and java.util.Date types. Only java.sql.Date itself is
     * excluded, since the check compares that class exactly.
     */
    public boolean canHandleClass(Class checkClass) {
        return DateTimeBase.class.isAssignableFrom(checkClass)
        || Calendar.class.isAssignableFrom(checkClass)
        || (java.sql.Date.class != checkClass &&
            java.util.Date.class.isAssignableFrom(checkClass));
    }


    public String asString(Object value) throws TypesException {
        if (value == null)
            return null;
        return format(value);
    }

    public Object fromString(String string, Class asClass) throws TypesException {
        if(string == null)
            return null;
        // A null target class falls back to this type's Java class.
        if (asClass == null) asClass = getJavaClass();
        if (asClass == String.class)
            return string;
        CCTime ccTime = parse(string);
        if (asClass == CCTime.class)
            return ccTime;
        // A null from getValueAs means the parsed time cannot be expressed as asClass, and that is
        // reported as an error.
        Object result = ccTime.getValueAs(asClass);
        if (result == null) { //means that this value can't be converted to the requested class
            throw new TypesException(new ResourceKey("serialization.types.time.fromstring"),
									 new Object[] { string, asClass });
        }

        return result;
    }

    public String format(Object obj) throws TypesException {
        String result = null;

        Calendar toFormat = null;
        if (obj != null) {
            toFormat = getCalendar(obj);
        }

        if (toFormat != null) {
            // For a Calendar holding 250 milliseconds the fraction is 0.25.
            double fraction = (obj instanceof DateTimeBase) ? ((DateTimeBase) obj).getFractionOfSecond() : ((double) toFormat.get(Calendar.MILLISECOND))/1000;
            StringBuffer buf = new StringBuffer(20);
            appendBasicTime(toFormat, fraction, buf);
            appendTimeZone(toFormat, buf);
            result = buf.toString();
        }

        return result;
    }

    protected void appendBasicTime(Calendar toFormat, double fraction, StringBuffer buf) {
        buf.append(paddedNumber(toFormat.get(Calendar.HOUR_OF_DAY), 2)).append(':')
           .append(paddedNumber(toFormat.get(Calendar.MINUTE), 2)).append(':')
           .append(paddedNumber(toFormat.get(Calendar.SECOND), 2));
        if (fraction > 0) {
            // The plain string of a fraction below one starts with "0.", which substring(2) drops,
            // and trailing zeros are stripped first. So 0.25 yields "12:30:05.25", and a zero
            // fraction writes nothing.
            buf.append('.').append(BigDecimal.valueOf(fraction).stripTrailingZeros().toPlainString().substring(2));
        }
    }

    public CCTime parse(String text) throws TypesException {
        CCTime result = null;
        if (text != null) {
            try {
                int len = text.length();
                int index = text.indexOf(':');
                int hour, minute, second;

                // The text must have colons at positions 2 and 5, as in "12:30:05". A string too
                // short for this check throws and is reported as invalid.
                if (index == 2 && text.charAt(index+3) == ':') {
                    hour = parseInt(text, 0, index);
                    minute = parseInt(text, index+1, 2);
                    second = parseInt(text, index+4, 2);
                    // index now points just past the seconds, at position 8.
                    index += 6;

                    double fraction = 0.0;
                    if (index < len && text.charAt(index) == '.') {
                        long value = 0;
                        char chr;
                        long div = 1;
                        // Reads digits up to the first non-digit: ".125" gives value 125 and div
                        // 1000, a fraction of 0.125. index is left on the first character after
                        // the digits.
                        while (++index < len &&
                               (chr = text.charAt(index)) >= '0' && chr <= '9') {
                            value = value*10 + (chr-'0');
                            div = div*10;
                        }
                        fraction = value/(double)div;
                    }

                    TimeZone tz;
                    // Whatever follows goes to getTimeZone. With nothing left, the default zone
                    // from TimeZoneAware is used rather than null.
                    if (index < len) {
                        String tzString = text.substring(index);
                        tz = getTimeZone(tzString);
                    } else tz = TimeZoneAware.getDefaultTimeZone();

                    result = new CCTime(hour, minute, second, fraction, tz);
                }
                else {
                    throw new TypesException(new ResourceKey("serialization.types.time.invalid"), //$NON-NLS-1$
											 new Object[] { text });
                }
            } catch (TypesException pe) {
                throw pe;
            } catch (Exception e) {
                throw new TypesException(new ResourceKey("serialization.types.time.invalid"), //$NON-NLS-1$
										 new Object[] { text });
            }
        }
        return result;
    }

}
