package com.jalmedex.xml.schema.types;

import java.io.Serializable;

/**
 * xsd:duration value: years, months, days, hours, minutes and (fractional) seconds, with a sign
 * for the whole duration.
 */
public class Duration implements Serializable
{
    private boolean negative;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private double second;

    public Duration()
    {
    }

    public boolean isNegative()
    {
        return negative;
    }

    public void setNegative(boolean negative)
    {
        this.negative = negative;
    }

    public int getYear()
    {
        return year;
    }

    public void setYear(int year)
    {
        this.year = year;
    }

    public int getMonth()
    {
        return month;
    }

    public void setMonth(int month)
    {
        this.month = month;
    }

    public int getDay()
    {
        return day;
    }

    public void setDay(int day)
    {
        this.day = day;
    }

    public int getHour()
    {
        return hour;
    }

    public void setHour(int hour)
    {
        this.hour = hour;
    }

    public int getMinute()
    {
        return minute;
    }

    public void setMinute(int minute)
    {
        this.minute = minute;
    }

    public double getSecond()
    {
        return second;
    }

    public void setSecond(double second)
    {
        this.second = second;
    }

    /**
     * True when years, months and days are all zero.
     */
    public boolean isDateZero()
    {
        return year == 0 && month == 0 && day == 0;
    }

    /**
     * True when hours, minutes and seconds are all zero.
     */
    public boolean isTimeZero()
    {
        return hour == 0 && minute == 0 && second == 0.0;
    }

    public boolean isZero()
    {
        return isDateZero() && isTimeZero();
    }
}
