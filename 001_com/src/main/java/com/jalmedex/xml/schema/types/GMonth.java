/*
 * Holds an XML Schema gMonth as a plain int month, stored as given without a range check, together
 * with the zone kept by TimeZoneAware. equals compares the month and the zone's raw UTC offset, so
 * differently named zones with the same standard offset match. toString appends the zone name and
 * offset only when a zone is set.
 */
package com.jalmedex.xml.schema.types;

import java.util.TimeZone;

public class GMonth extends TimeZoneAware
{
    private int month;  

    public GMonth() { }

    public GMonth(int month, TimeZone timeZone) {
        super(timeZone);
        setMonth(month);        
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String toString() {
        String str = "gMonth[month=" + month + "]";
        TimeZone timeZone = this.getTimeZone();

        if (timeZone != null) {
            str += "[TZ[name=" + timeZone.getDisplayName()
                + ",rawoffset=" + timeZone.getRawOffset() + "]]";
        }

        return str;
    }

    public boolean equals(Object obj) {        
        if (!(obj instanceof GMonth)) {
            return false;
        }
        GMonth other = (GMonth) obj;
        return (getMonth() == other.getMonth()) && 
               (getTimeZone().getRawOffset() == other.getTimeZone().getRawOffset());
    }
}
