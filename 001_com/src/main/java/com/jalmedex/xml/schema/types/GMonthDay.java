/*
 * Holds an XML Schema gMonthDay as two plain ints, month and day, stored as given with no range or
 * calendar check, together with the zone kept by TimeZoneAware. The constructor hands the zone to
 * the superclass and then sets it again through setTimeZone. equals requires the same day, the
 * same month and the same raw UTC offset, ignoring zone names. toString appends the zone name and
 * offset only when a zone is set.
 */
package com.jalmedex.xml.schema.types;

import java.util.TimeZone;

public class GMonthDay extends TimeZoneAware {
    private int day;   
    private int month; 

    public GMonthDay() { }

    public GMonthDay(int month, int day, TimeZone timeZone) {
        super(timeZone);
        setDay(day);
        setMonth(month);
        setTimeZone(timeZone);        
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String toString() {
        String str = "gMonthDay[month=" + month + ",day=" + day + "]";
        TimeZone timeZone = this.getTimeZone();

        if (timeZone != null) {
            str += "[TZ[name=" + timeZone.getDisplayName()
                + ",rawoffset=" + timeZone.getRawOffset() + "]]";
        }

        return str;
    }

    public boolean equals(Object obj) {        
        if (!(obj instanceof GMonthDay)) {
            return false;
        }
        GMonthDay other = (GMonthDay) obj;
        return (getDay() == other.getDay()) &&
               (getMonth() == other.getMonth()) && 
               (getTimeZone().getRawOffset() == other.getTimeZone().getRawOffset());
    }
}
