package com.jalmedex.xml.schema.types;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * xsd:date value: a year, month and day with a time zone; the time of day is zero.
 */
public class CCDate extends DateTimeBase
{
    public CCDate()
    {
        super();
    }

    public CCDate(Calendar cal)
    {
        super(cal);
    }

    /**
     * @param year the year; negative for BC, never 0.
     * @param month the zero-based month, as in Calendar.MONTH.
     * @param day the day of the month, 1 to 31.
     * @param tz the time zone, or null for the default (UTC).
     */
    public CCDate(int year, int month, int day, TimeZone tz)
    {
        super(tz);
        // the fields are set on a cleared calendar already in the zone, so they are taken as
        // they are and not shifted from another zone
        getInternalCalendar().clear();
        setYear(year);
        setMonth(month);
        setDay(day);
    }
}
