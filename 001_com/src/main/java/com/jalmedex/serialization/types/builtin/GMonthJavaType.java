/*
 * Converts schema gMonth values to and from text of the form --MM, with an optional time-zone
 * suffix. asString checks the value's type and hands it to format. fromString returns null for
 * null, the text itself when a String is requested, and otherwise the GMonth built by parse. Zone
 * text is handled by the BaseDateTimeJavaType helpers formatTimeZone and getTimeZone.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.types.GMonth;

import java.util.Date;
import java.util.TimeZone;

/**
 * A java-type for schema gMonths represented by a class, typically 
 * but not necessarily {@link com.jalmedex.xml.schema.types.GMonth}.
 */
public class GMonthJavaType extends BaseDateTimeJavaType {
    
    public GMonthJavaType() {
        super(null, GMonth.class);
    }

    public String asString(Object obj) throws TypesException {
        if (obj == null) {
            return null;
        }
        else if (obj instanceof GMonth) {
            return format(obj);
        }
        else {
            throw new TypesException(
                        new ResourceKey("serialization.types.schema.type"),
                        new Object[] {
                            obj.getClass().getName(), 
                            "gMonth",
                            GMonth.class.getName()
                        });
        }
    }
    
    public Object fromString(String s, Class asClass) throws TypesException {
        return (s == null) 
                ? null 
                : (asClass == String.class) ? s : parse(s);
    }
    
    // ------------------------------------------------------------

    public String format(Object obj) {
        GMonth gmonth = (GMonth)obj;
        StringBuffer buf = new StringBuffer(12);
        buf.append("--");
        int month = gmonth.getMonth();
        // A month below 10 gets a leading zero so it always fills two digits; for example, 3
        // becomes --03.
        if (month < 10) {
            buf.append('0').append(month);
        }
        else {
            buf.append(month);
        }
        
        TimeZone tz = gmonth.getTimeZone();
        // Daylight saving is judged for the current moment, so the offset written for a zone with
        // daylight time can depend on when format runs.
        String tzs = formatTimeZone(tz, tz.inDaylightTime(new Date()));
        if (tzs.length() > 1) { // not empty, not Z
            buf.append(tzs);
        }
        
        return buf.toString();
    }

    public GMonth parse(String s) throws TypesException {
        try {
            int month = 0;
            TimeZone tz = null;
            int len = s.length();
            
            if (len < 4 
                    || s.charAt(0) != '-'
                    || s.charAt(1) != '-') {
                throw new TypesException(
                            new ResourceKey("serialization.types.gmonth.invalid"), 
                            new Object[] { s });
            }
            
            String xx = s.substring(2, 4);
            month = Integer.parseInt(xx);
            
            if (len > 4) {
                String str = s.substring(4);
                // A -- following the month is dropped before the zone is read, so --05-- parses
                // like --05, and --05--Z passes only Z on to getTimeZone.
                if (str.startsWith("--")) {
                	str = str.substring(2);
                }
                // When nothing remains after the skipped --, no zone is read and tz stays null.
                if (str.length() > 0) {
	                tz = getTimeZone(str);
                }
            }
            
            return new GMonth(month, tz);
        }
        catch (TypesException ex) {
            throw ex; 
        }
        catch (Exception ex) {
            throw new TypesException(
                        new ResourceKey("serialization.types.gmonth.invalid"), 
                        new Object[] { s });
        }
    }
}
