/*
 * Converts XML Schema gYear values between GYear objects and their text form, which may end in a
 * time zone. asString and fromString are the serializer's entry points and pass the work to format
 * and parse. Those two use the inherited helpers for zero padding and for zone text.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.types.GYear;

import java.util.Date;
import java.util.TimeZone;

/**
 * A serializer for the <code>GYear</code> type.
 */
public class GYearJavaType extends BaseDateTimeJavaType {
    public GYearJavaType() {
        super(null, GYear.class);
    }

    /**
     * Only GYear instances are accepted. Any other non-null object raises a TypesException naming
     * its class, the schema type and the expected class.
     */
    public String asString(Object value) throws TypesException {
        if (value == null)
            return null;
        if(value instanceof GYear) {
            return format((GYear)value);
        }
        throw new TypesException(new ResourceKey("serialization.types.schema.type"), //$NON-NLS-1$
								 new Object[] {
                                     value.getClass().getName(), "gYear",
                                     GYear.class.getName()
                                 });
    }

    public Object fromString(String string, Class asClass) throws TypesException {
        if(string == null)
            return null;
        // Asking for String returns the text unchanged, without validating it.
        if (asClass == String.class)
            return string;
        return parse(string);
    }

    public String format(GYear gYear) {
        StringBuffer sb = new StringBuffer(14);
        int year = gYear.getYear();
        // The sign is written separately so that padding applies only to the magnitude: year -12
        // becomes "-0012".
        if (year < 0)
            sb.append('-');
        sb.append(paddedNumber(Math.abs(year), 4));
        TimeZone tz = gYear.getTimeZone();
        // Daylight status is judged at the current moment, so the zone text can depend on when
        // formatting runs.
        String tzString = formatTimeZone(tz, tz.inDaylightTime(new Date()));
        // A zone string of one character or less is left off.
        if (tzString.length() > 1)
            sb.append(tzString);
        return sb.toString();
    }

    public GYear parse(String text) throws TypesException {
        if (text == null) {
            return null;
        }
        try {
            int length = text.length();
            if (length < 4) {
                throw new TypesException(new ResourceKey("serialization.types.gyear.invalid"), //$NON-NLS-1$
										 new Object[] { text });
            }
            //now read the year digits,
            //up to the next non-digit character.
            boolean negative = ((text.charAt(0) == '-'));
            int start = negative ? 1 : 0;
            int char_count = 0;
            // Counts consecutive digits after the optional sign, and the year ends at the first
            // non-digit. For "-0012Z", start is 1 and the count is 4.
            for(int i = start; i < length; i++) {
                if(!Character.isDigit(text.charAt(i)))
                    break;
                char_count++;
            }
            // Fewer than four year digits is rejected, so "-123" fails even though the whole text
            // passed the length check.
            if (char_count < 4) {
                throw new TypesException(new ResourceKey("serialization.types.gyear.invalid"), //$NON-NLS-1$
										 new Object[] { text });
            }
            int end = start + char_count; //add the negative character if needed
            int year = Integer.parseInt(text.substring(start, end));
            TimeZone tz = null;
            // Any remaining text is handed to getTimeZone, for "2004+05:00" the "+05:00". With
            // nothing left the zone stays null.
            if (end < length) {
                tz = getTimeZone(text.substring(end));
            }
            return new GYear(negative ? -1*year : year, tz);
        } catch (TypesException e) {
            throw e;
        } catch (Exception e) {
            throw new TypesException(new ResourceKey("serialization.types.gyear.invalid"),
									 new Object[] { text });
        }
    }

}
