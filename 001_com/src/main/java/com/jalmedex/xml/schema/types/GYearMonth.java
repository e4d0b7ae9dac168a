/*
 * Holds an XML Schema gYearMonth as two plain ints, year and month, stored as given with no range
 * check, together with the zone kept by TimeZoneAware. equals requires the same month, the same
 * year and the same raw UTC offset, so zones with different names but equal standard offsets
 * match. toString appends the zone name and offset only when a zone is set.
 */
package com.jalmedex.xml.schema.types;

import java.util.TimeZone;

public class GYearMonth extends TimeZoneAware {
    private int year;   
    private int month; 

    public GYearMonth() { }

    public GYearMonth(int year, int month, TimeZone timeZone) {
        super(timeZone);
        setYear(year);
        setMonth(month);        
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String toString() {
        String str = "gYearMonth[year=" + year + ",month=" + month + "]";
        TimeZone timeZone = this.getTimeZone();

        if (timeZone != null) {
            str += "[TZ[name=" + timeZone.getDisplayName()
                + ",rawoffset=" + timeZone.getRawOffset() + "]]";
        }

        return str;
    }

    public boolean equals(Object obj) {        
        if (!(obj instanceof GYearMonth)) {
            return false;
        }
        GYearMonth other = (GYearMonth) obj;
        return (getMonth() == other.getMonth()) &&
               (getYear() == other.getYear()) && 
               (getTimeZone().getRawOffset() == other.getTimeZone().getRawOffset());
    }
}
