/*
 * Holds an XML Schema gYear as a plain int year, stored as given without a range check, together
 * with the zone kept by TimeZoneAware. equals compares the year and the zone's raw UTC offset, so
 * differently named zones with the same standard offset match. toString appends the zone name and
 * offset only when a zone is set.
 */
package com.jalmedex.xml.schema.types;

import java.util.TimeZone;

public class GYear extends TimeZoneAware
{
    private int year;  

    public GYear() { }

    public GYear(int year, TimeZone timeZone) {
        super(timeZone);
        setYear(year);        
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String toString() {
        String str = "gYear[year=" + year + "]";
        TimeZone timeZone = this.getTimeZone();

        if (timeZone != null) {
            str += "[TZ[name=" + timeZone.getDisplayName()
                + ",rawoffset=" + timeZone.getRawOffset() + "]]";
        }

        return str;
    }

    public boolean equals(Object obj) {        
        if (!(obj instanceof GYear)) {
            return false;
        }
        GYear other = (GYear) obj;
        return (getYear() == other.getYear()) && 
               (getTimeZone().getRawOffset() == other.getTimeZone().getRawOffset());
    }
}
