/*
 * Converts schema gDay values to and from text of the form ---DD, with an optional time-zone
 * suffix. asString checks the value's type before calling format. fromString returns null for
 * null, the raw text when String is requested, and otherwise the result of parse. Zone text is
 * produced and read by the BaseDateTimeJavaType helpers formatTimeZone and getTimeZone.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.types.GDay;

import java.util.Date;
import java.util.TimeZone;

/**
 * A java-type for schema gDays represented by a class, typically 
 * but not necessarily {@link com.jalmedex.xml.schema.types.GDay}.
 */
public class GDayJavaType extends BaseDateTimeJavaType {

    public GDayJavaType() {
        super(null, GDay.class);
    }

    public String asString(Object obj) throws TypesException {
        if (obj == null) {
            return null;
        }
        else if (obj instanceof GDay) {
            return format((GDay)obj);
        }
        else {
            throw new TypesException(
                        new ResourceKey("serialization.types.schema.type"),
                        new Object[] {
                            obj.getClass().getName(), 
                            "gDay",
                            GDay.class.getName()
                        });
        }
    }

    public Object fromString(String s, Class asClass) throws TypesException {
        return (s == null) 
                ? null 
                : (asClass == String.class) ? s : parse(s);
    }

    // ------------------------------------------------------------

    public String format(GDay gday) {
        StringBuffer buf = new StringBuffer(20);
        buf.append("---");
        
        int day = gday.getDay();
        // A single-digit day gets a leading zero, so day 7 is written as ---07.
        if (day < 10) {
            buf.append('0');
        }
        buf.append(day);

        TimeZone tz = gday.getTimeZone();
        // Daylight saving is judged for the current moment, so the offset written for a zone with
        // daylight time can depend on when format runs.
        String tzs = formatTimeZone(tz, tz.inDaylightTime(new Date()));
        if (tzs.length() > 1) { // not empty, not Z
            buf.append(tzs);
        }

        return buf.toString();        
    }

    public GDay parse(String s) throws TypesException {
        if (s == null) {
            return null;
        }
        
        try {
            int day = 0;
            TimeZone tz = null;
            int len = s.length();
            
            // At least five characters are needed, three dashes and two day digits, as in ---15.
            if (len < 5 
                    || s.charAt(0) != '-'
                    || s.charAt(1) != '-'
                    || s.charAt(2) != '-') {
                throw new TypesException(
                            new ResourceKey("serialization.types.gday.invalid"), 
                            new Object[] { s });
            }
            
            
            String xx = s.substring(3, 5);
            day = Integer.parseInt(xx);
            // The day must be 1 to 31, so ---00 and ---32 are rejected.
            if (day < 1 || day > 31) {
                throw new TypesException(
                            new ResourceKey("serialization.types.gday.invalid"), 
                            new Object[] { s });
            }
            
            // Text after the two day digits is the zone designator; for example, ---15Z passes Z
            // to getTimeZone.
            if (len > 5) {
                String str = s.substring(5);
                tz = getTimeZone(str);
            }
            
            return new GDay(day, tz);
        }
        catch (TypesException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new TypesException(
                        new ResourceKey("serialization.types.gday.invalid"), 
                        new Object[] { s });
        }
    }
    
}
