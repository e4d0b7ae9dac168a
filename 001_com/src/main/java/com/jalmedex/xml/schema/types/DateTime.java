package com.jalmedex.xml.schema.types;

import java.util.Calendar;

/**
 * xsd:dateTime value: a date and a time of day with a time zone.
 */
public class DateTime extends DateTimeBase
{
    public DateTime()
    {
        super();
    }

    public DateTime(Calendar cal)
    {
        super(cal);
    }

    /**
     * Joins the year, month and day of the date with the time of day, fraction and time zone of
     * the time, as the lexical form "date T time" carries its zone at the end of the time.
     */
    public DateTime(CCDate date, CCTime time)
    {
        super(time.getTimeZone());
        getInternalCalendar().clear();
        setYear(date.getYear());
        setMonth(date.getMonth());
        setDay(date.getDay());
        setHour(time.getHour());
        setMinute(time.getMinute());
        setSecond(time.getSecond());
        setFractionOfSecond(time.getFractionOfSecond());
    }
}
