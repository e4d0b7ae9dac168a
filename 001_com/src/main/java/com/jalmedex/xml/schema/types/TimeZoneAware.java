package com.jalmedex.xml.schema.types;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * Base for values that carry a TimeZone. Through the constructors and setTimeZone, tz is never
 * null because null becomes the shared UTC zone.
 */
public abstract class TimeZoneAware implements Serializable, Cloneable
{
    /**
     * Every instance given a null zone holds this same object, so changing it would change them
     * all.
     */
    public static final TimeZone defaultTimeZone = TimeZone.getTimeZone( "UTC" );

    /**
     * The TimeZone associated with the instance of a TimeZone aware instance.
     */
    TimeZone tz;



    public TimeZoneAware()
    {
        this( null );
    }


    /**
     *
     * @param tz the <tt>TimeZone</tt> instance associated with settings for this instance.
     *           May be null to use the <tt>TimeZone</tt> returned from {@link #getDefaultTimeZone()}.
     */
    public TimeZoneAware( TimeZone tz )
    {
        setTimeZone( tz );
    }



    /**
     * The TimeZone is cloned so the copy can change its zone without affecting this instance.
     */
    public Object clone()
    {
        DateTimeBase newObj = null;

        try
        {
            newObj = (DateTimeBase)super.clone();

            if ( tz != null )
            {
                newObj.tz = (TimeZone)tz.clone();
            }
        }
        catch( CloneNotSupportedException cnse )
        {
            // assert -- shouldn't happen, we implement this interfac
        }

        return newObj;
    }


    /**
     * Get the <tt>TimeZone</tt> associated with this instance.
     *
     * <p>
     * This should never return null if it does it is definately a bug!
     * </p>
     */
    public TimeZone getTimeZone()
    {
        return tz;
    }


    /**
     *
     * @param tz the <tt>TimeZone</tt> instance associated with settings for this instance.
     *           May be null to default to using the <tt>UTC</tt> <tt>TimeZone</tt>.
     */
    public void setTimeZone( TimeZone tz )
    {
        this.tz = ( tz == null ? getDefaultTimeZone() : tz );
    }



    /**
     * Get the raw offset from UTC (GMT), without daylight savings.
     */
    public int getTimeZoneOffset()
    {
        // Milliseconds from UTC, excluding daylight saving; for example 0 for the UTC default.
        return tz.getRawOffset();
    }


    /**
     * Get the current default (default to UTC) <tt>TimeZone</tt>.
     *
     * @return the current default <tt>TimeZone</tt>.
     */
    public static final TimeZone getDefaultTimeZone() { return defaultTimeZone; }
}
