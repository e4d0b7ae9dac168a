/*
 * Converts schema gMonthDay values to and from text of the form --MM-DD, with an optional
 * time-zone suffix. asString checks the value's type before calling format. fromString returns
 * null for null, the raw text when String is requested, and otherwise the result of parse. Zone
 * text is written and read through the BaseDateTimeJavaType helpers.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.types.GMonthDay;

import java.util.Date;
import java.util.TimeZone;

/**
 * A java-type for schema gMonthDays represented by a class, typically 
 * but not necessarily {@link com.jalmedex.xml.schema.types.GMonthDay}.
 */
public class GMonthDayJavaType extends BaseDateTimeJavaType {
    
    public GMonthDayJavaType() {
        super(null, GMonthDay.class);
    }
    
    public String asString(Object obj) throws TypesException {
        if (obj == null) {
            return null;
        }
        else if (obj instanceof GMonthDay) {
            return format((GMonthDay)obj);
        }
        else {
            throw new TypesException(
                        new ResourceKey("serialization.types.schema.type"),
                        new Object[] {
                            obj.getClass().getName(), 
                            "gMonthDay",
                            GMonthDay.class.getName()
                        });
        }
    }
    
    public Object fromString(String s, Class asClass) throws TypesException {
        return (s == null) 
                ? null 
                : (asClass == String.class) ? s : parse(s);
    }
    
    // ------------------------------------------------------------

    public String format(GMonthDay obj) throws ClassCastException {
        StringBuffer buf = new StringBuffer(14);
        buf.append("--");
        buf.append(paddedNumber(obj.getMonth(), 2));
        buf.append('-');
        buf.append(paddedNumber(obj.getDay(), 2));
        TimeZone tz = obj.getTimeZone();
        // Daylight saving is judged for the current moment, so the offset written for a zone with
        // daylight time can depend on when format runs.
        String tzs = formatTimeZone(tz, tz.inDaylightTime(new Date()));
        if (tzs.length() > 1) { // not empty, not Z
            buf.append(tzs);
        }

        return buf.toString();
    }

    public GMonthDay parse(String s) throws TypesException {
        if (s == null) {
            return null;
        }
        
        try {
            int month = 0;
            int day = 0;
            TimeZone tz = null;
            int len = s.length();
            
            // At least seven characters are needed, and positions 0, 1 and 4 must be dashes, so
            // --12-25 is the shortest accepted shape.
            if (len < 7 
                    || s.charAt(0) != '-'
                    || s.charAt(1) != '-'
                    || s.charAt(4) != '-') {
                throw new TypesException(
                            new ResourceKey("serialization.types.gmonthday.invalid"),
                            new Object[] { s });
            }
            
            String xx = s.substring(2, 4);
            month = Integer.parseInt(xx);
            
            xx = s.substring(5, 7);
            day = Integer.parseInt(xx);
            
            // Anything past the seventh character is treated as the zone designator and parsed by
            // getTimeZone.
            if (len > 7) {
                String str = s.substring(7);
                tz = getTimeZone(str);
            }
            
            // Range checks run only after the zone has been parsed. The month must be 1 to 12 and
            // the day 1 to 31, and the day bound is 31 for every month.
            if (month < 1 || month > 12 || day < 1 || day > 31) {
                throw new TypesException(
                            new ResourceKey("serialization.types.gmonthday.invalid"), 
                            new Object[] { s });
            }
            
            return new GMonthDay(month, day, tz);
        }
        catch (NumberFormatException ex) {
            throw new TypesException(
                        new ResourceKey("serialization.types.gmonthday.invalid"), 
                        new Object[] { s });
        }
    }    
}
