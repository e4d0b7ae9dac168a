/*
 * Holds an XML Schema gDay as a plain int day, stored without a range check, together with the
 * zone kept by TimeZoneAware. equals compares the day and the zone's raw UTC offset, so zones with
 * different names but the same standard offset match. toString appends the zone name and offset
 * only when a zone is set.
 */
package com.jalmedex.xml.schema.types;

import java.util.TimeZone;

public class GDay extends TimeZoneAware {
    private int day;  

    public GDay() { }

    public GDay(int day, TimeZone timeZone) {
        super(timeZone);
        setDay(day);        
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String toString() {
        String str = "gDay[day=" + day + "]";
        TimeZone timeZone = this.getTimeZone();

        if (timeZone != null) {
            str += "[TZ[name=" + timeZone.getDisplayName()
                + ",rawoffset=" + timeZone.getRawOffset() + "]]";
        }

        return str;
    }

    public boolean equals(Object obj) {        
        if (!(obj instanceof GDay)) {
            return false;
        }
        GDay other = (GDay) obj;
        return (getDay() == other.getDay()) && 
               (getTimeZone().getRawOffset() == other.getTimeZone().getRawOffset());
    }
}
