package com.jalmedex.xml.schema.types;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * xsd:time value: hour, minute, second and fraction of a second with a time zone.
 */
public class CCTime extends DateTimeBase
{
    public CCTime()
    {
        super();
    }

    public CCTime(Calendar cal)
    {
        super(cal);
    }

    /**
     * @param fraction the fraction of a second, 0 or more and below 1.
     * @param tz the time zone, or null for the default (UTC).
     */
    public CCTime(int hour, int minute, int second, double fraction, TimeZone tz)
    {
        super(tz);
        // fields set on a cleared calendar in the zone: the date part stays 1970-01-01
        getInternalCalendar().clear();
        setHour(hour);
        setMinute(minute);
        setSecond(second);
        setFractionOfSecond(fraction);
    }
}
