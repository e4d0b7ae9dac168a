/*
 * Converts XML Schema gYearMonth values between GYearMonth objects and "yyyy-mm" text with an
 * optional zone. fromString passes the work to parse and asString to format, and both use the
 * inherited padding and time zone helpers. parse turns every failure into a TypesException keyed
 * as an invalid gYearMonth.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.types.GYearMonth;

import java.util.Date;
import java.util.TimeZone;

/**
 * A serializer for the <code>GYearMonth</code> type.
 */
public class GYearMonthJavaType extends BaseDateTimeJavaType {
    public GYearMonthJavaType() {
        super(null, GYearMonth.class);
    }

    /**
     * Non-GYearMonth objects raise a TypesException naming their class, the schema type and the
     * expected class.
     */
    public String asString(Object value) throws TypesException {
        if (value == null)
            return null;
        if(value instanceof GYearMonth) {
            return format((GYearMonth)value);
        }
        throw new TypesException(new ResourceKey("serialization.types.schema.type"), //$NON-NLS-1$
								 new Object[] {
                                     value.getClass().getName(), "gYearMonth",
                                     GYearMonth.class.getName()
                                 });
    }

    public Object fromString(String string, Class asClass) throws TypesException {
        if(string == null)
            return null;
        if (asClass == String.class)
            return string;
        return parse(string);
    }

    public String format(GYearMonth gYearMonth) {
        StringBuffer sb = new StringBuffer(40);
        // The year is padded to at least four digits and the month to two, so 2004 and 7 give
        // "2004-07".
        sb.append(paddedNumber(gYearMonth.getYear(), 4));
        sb.append('-');
        sb.append(paddedNumber(gYearMonth.getMonth(), 2));
        TimeZone tz = gYearMonth.getTimeZone();
        // The zone's daylight state is judged at the current time. A zone string of one character
        // or less is omitted.
        String tzString = formatTimeZone(tz, tz.inDaylightTime(new Date()));
        if (tzString.length() > 1)
            sb.append(tzString);
        return sb.toString();
    }

    public GYearMonth parse(String text) throws TypesException {
        // There is no null check here, so a null text throws inside the try and comes out as an
        // invalid-value error.
        try {
            TimeZone tz = null;
            int length = text.length();
            // The search starts at index 1 so a leading minus sign is not taken as the separator:
            // "-0045-03" gives a year of -45 and month 3.
            int i = text.indexOf('-', 1); //had better be where it is
            int year = Integer.parseInt(text.substring(0, i));
            // The month is exactly the two characters after the separator, so "2004-7" runs past
            // the end and fails as invalid.
            int month = Integer.parseInt(text.substring(i+1, i+3));
            // The zone, if any, directly follows the month: either "Z" or a six-character offset
            // such as "+05:00". Nothing after the month leaves the zone null; anything else fails.
            String tzstr = text.substring(i+3, length);
            if (tzstr.equals("Z")) {
                tz = getTimeZone("Z");
            } else if (tzstr.length() > 0) {
                if (tzstr.length() != 6 || (tzstr.charAt(0) != '+' && tzstr.charAt(0) != '-')) {
                    throw new TypesException(new ResourceKey("serialization.types.gyearmonth.invalid"), //$NON-NLS-1$
											 new Object[] { text });
                }
                tz = getTimeZone(tzstr);
            }
            // The month range is checked after the zone is parsed, so a bad zone is reported
            // first, though both give the same error.
            if (month < 1 || month > 12) {
                throw new TypesException(new ResourceKey("serialization.types.gyearmonth.invalid"), //$NON-NLS-1$
										 new Object[] { text });
            }
            return new GYearMonth(year, month, tz);
        } catch (TypesException e) {
            throw e;
        } catch (Exception e) {
            throw new TypesException(new ResourceKey("serialization.types.gyearmonth.invalid"),
									 new Object[] { text });
        }
    }
}
