/*
 * DateTimeBase holds an XML Schema date or time value in a lazily created Calendar, plus a
 * separate fraction of a second kept as a double. The field setters check their ranges and write
 * straight into that calendar. The bulk setters (setCalendar, setFromUtilDate, setTimeMillis)
 * replace the instant, then derive the fraction from the calendar's milliseconds and push the
 * calendar's zone to the inherited time zone so the two stay in step. Conversions read from the
 * same calendar to produce java.util and java.sql dates or sibling schema types.
 */
package com.jalmedex.xml.schema.types;

import com.jalmedex.utils.ConvertibleType;
import com.jalmedex.utils.I18NHelper;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

abstract public class DateTimeBase extends TimeZoneAware implements Cloneable, ConvertibleType
{	
	private static final long serialVersionUID = -2789142939652795297L;

	private static final I18NHelper resources = I18NHelper.getInstance(DateTimeBase.class);
	
	/**
	 * The three constants follow from one another: 60000 is 60 × 1000 and 3600000 is 60 × 60000.
	 */
	public static final long MSEC_PER_SEC  = 1000;
	public static final long MSEC_PER_MIN  = 60000;
	public static final long MSEC_PER_HOUR = 3600000;
	
	private Calendar cal;
	/**
	 * This can be finer than the calendar can hold: 0.1234 is kept here while the calendar stores
	 * 123 ms.
	 */
	private double fractionOfSecond;
	
	public DateTimeBase()
    {
        super();
    }
	
	public DateTimeBase(TimeZone tz)
	{
		super(tz);
	}

	/**
	 * The Date only supplies an instant, so the calendar keeps its own zone.
	 */
	public DateTimeBase(Date date)
	{
		if (date == null)
			throw new IllegalArgumentException(resources.msg("xml.schema.types.dt.datenull"));
		
		Calendar cal = getInternalCalendar();
		cal.setTime(date);
		// The fraction is recomputed from the milliseconds, so 1500 ms past a second gives 0.5.
		setFractionOfSecond(cal.get(Calendar.MILLISECOND)/1000D);
			
	}
	
	public DateTimeBase(Calendar cal)
	{
		setCalendar(cal);
	}	
	
	public TimeZone getTimeZone()
	{
		return getInternalCalendar().getTimeZone();
	}
	
	/**
	 * A null zone falls back to the inherited default before both copies are updated.
	 */
	public void setTimeZone(TimeZone tz)
	{
		if (tz == null) {
			tz = getDefaultTimeZone();
		}
		super.setTimeZone(tz);

		// Setting the calendar timezone also affects the localized time,
		// so sync the timezone
		Calendar calendar = getInternalCalendar();
		calendar.setTimeZone(tz);
	}
	
	/**
	 * There is no year zero, so 1 BC is passed as -1.
	 */
	public void setYear(int year)
	{
		Calendar cal = getInternalCalendar();
		if (year == 0) 
			throw new IllegalArgumentException(resources.msg("xml.schema.types.dt.year0"));
		
		// negative years are stored as BC years
		if (year > 0) {
			cal.set(Calendar.ERA, GregorianCalendar.AD);
		} 
		else {
			cal.set(Calendar.ERA, GregorianCalendar.BC);
			// For example, -44 is stored as ERA BC with YEAR 44, and getYear turns it back into
			// -44.
			year = -year;
		}
		cal.set(Calendar.YEAR, year);
	}
	
	public int getYear()
	{
		Calendar cal = getInternalCalendar();
		int multiplier = cal.get(Calendar.ERA) == GregorianCalendar.AD ? 1 : -1;
		return cal.get(Calendar.YEAR) * multiplier;
	}
	
	/**
	 * Months are zero-based, as in Calendar.MONTH, so January is 0 and December is 11.
	 */
	public void setMonth(int month)
	{
        if (month < 0 || month > 11) 
            throw new IllegalArgumentException(resources.msg("xml.schema.types.dt.month",new Integer(month)));
		else 
		    getInternalCalendar().set(Calendar.MONTH,month);
	}
	
	public int getMonth()
	{
		return getInternalCalendar().get(Calendar.MONTH);
	}
	
	/**
	 * Only the range 1..31 is checked here, not whether the day exists in the current month.
	 */
	public void setDay(int day)
	{
	    if (day > 31 || day < 1) 
	        throw new IllegalArgumentException(resources.msg("xml.schema.types.dt.day",new Integer(day)));
	    else 
	        getInternalCalendar().set(Calendar.DAY_OF_MONTH,day);
	}
	
	public int getDay()
	{
		return getInternalCalendar().get(Calendar.DAY_OF_MONTH);
	}
	
	public void setHour(int hour)
	{
		if (hour < 0 || hour > 23) 
            throw new IllegalArgumentException(resources.msg("xml.schema.types.dt.hour",new Integer(hour)));
		else 
            getInternalCalendar().set(Calendar.HOUR_OF_DAY, hour);
	}
	
	public int getHour()
	{
		return getInternalCalendar().get(Calendar.HOUR_OF_DAY);
	}
	
	public void setMinute(int minutes)
	{
		if (minutes < 0 || minutes > 59) 
            throw new IllegalArgumentException(resources.msg("xml.schema.types.dt.mins",new Integer(minutes)));
		else 
            getInternalCalendar().set(Calendar.MINUTE, minutes);
	}
	
	public int getMinute()
	{
		return getInternalCalendar().get(Calendar.MINUTE);
	}
	
	public void setSecond(int seconds)
	{
		if (seconds < 0 || seconds > 59) 
            throw new IllegalArgumentException(resources.msg("xml.schema.types.dt.secs",new Integer(seconds)));
		else 
            getInternalCalendar().set(Calendar.SECOND, seconds);
	}
	
	public int getSecond()
	{
		return getInternalCalendar().get(Calendar.SECOND);
	}
	
	public void setFractionOfSecond(double fraction)
	{
		if (fraction >= 1.0 || fraction < 0.0) 
            throw new IllegalArgumentException(resources.msg("xml.schema.types.dt.fraction",new Double(fraction)));
		else 
        {
			fractionOfSecond = fraction;            
            // The calendar keeps whole milliseconds only: a fraction of 0.5 becomes 500.
            getInternalCalendar().set(Calendar.MILLISECOND, (int)(fraction*1000));
		} 
	}
	
	public double getFractionOfSecond()
	{
		return fractionOfSecond;
	}
	
	public Date getUtilDate()
	{
		return getInternalCalendar().getTime();
	}
	
	public java.sql.Time getSqlTime()
	{
		return new java.sql.Time(getUtilDate().getTime());
	}
	
	public java.sql.Date getSqlDate() 
	{
		return new java.sql.Date(getUtilDate().getTime());
	}
	
	public Timestamp getSqlTimestamp()
	{
		return new Timestamp(getUtilDate().getTime());
	}
	  
	/**
	 * The Date carries no zone, so the calendar keeps its zone and setTimeZone only re-syncs the
	 * inherited zone with it.
	 */
	public void setFromUtilDate(Date date)
	{
        if (date == null)
            throw new IllegalArgumentException(resources.msg("xml.schema.types.dt.datenull"));
        else 
        {
            Calendar calendar = getInternalCalendar();
            calendar.setTime(date);
            setFractionOfSecond(calendar.get(Calendar.MILLISECOND)/1000D);
            setTimeZone(calendar.getTimeZone());
        }
    }
	
	public long getTimeMillis()
	{
		return getInternalCalendar().getTime().getTime();
	}
	
	public void setTimeMillis(long msec)
	{
		getInternalCalendar().setTime(new Date(msec));
		setFractionOfSecond(getInternalCalendar().get(Calendar.MILLISECOND)/1000D);
		// setTimeZone also passes the calendar's zone on to the superclass.
		setTimeZone(getTimeZone());   // re-apply the current time zone
	}
	
	public Calendar getCalendar()
	{
		Calendar cal = getInternalCalendar();
		// A copy is returned, so changes made by callers do not reach this object.
		return (Calendar)cal.clone();
	}
	
	protected Calendar getInternalCalendar()
	{
		// The first access creates a calendar set to the current moment in the default zone. An
		// object built with the no-argument constructor therefore reads as the time of that first
		// access.
		if (cal == null) {
			cal = Calendar.getInstance();
		}
		return cal;
	}
	
	public void setCalendar(Calendar cal)
	{
		// The argument is cloned so the caller's calendar and this object stay independent. A null
		// argument drops the calendar, so the next access creates a fresh one.
		this.cal = cal == null ? null : (Calendar)cal.clone();
		setFractionOfSecond(getInternalCalendar().get(Calendar.MILLISECOND)/1000D);
		// super is called rather than this.setTimeZone because the calendar already has this zone
		// and only the inherited copy needs it.
		super.setTimeZone(getInternalCalendar().getTimeZone());
	}
	
	public Object clone()
	{
		DateTimeBase newObj = (DateTimeBase)super.clone();
		// The calendar is replaced with a copy so the clone and the original never share one.
		newObj.cal = this.getCalendar();	
		newObj.fractionOfSecond = this.fractionOfSecond;
		return newObj;
	}
	
    public String toString()
    {
        return getCalendar().getTime().toString();
    }
    
    public boolean setValueFrom(Object value)
    {
    	if (value instanceof Date)
    	{
    		setFromUtilDate((Date)value);
            return true;
    	}
    	
    	if (value instanceof Calendar)
    	{
    		// setCalendar clones again, so the argument is never kept.
    		setCalendar((Calendar)((Calendar)value).clone());
            return true;
    	}
    	
    	if (value instanceof DateTimeBase)
    	{
    		setCalendar(((DateTimeBase)value).getCalendar());
            return true;
    	}
        
    	return false;
    }
    
    /**
     * Unknown target classes give null.
     */
    public Object getValueAs(Class cls)
    {
    	if (Calendar.class.isAssignableFrom(cls))
    		return getInternalCalendar();
    	
    	if (cls == Date.class)
    		return getUtilDate();
    	
    	if (cls == java.sql.Date.class)
    		return getSqlDate();
    	
    	if (cls == Time.class)
    		return getSqlTime();
    	
    	if (cls == Timestamp.class)
    		return getSqlTimestamp();
    	
    	if (cls == CCDate.class)
    		return this.getClass() == CCDate.class ? this : new CCDate(getInternalCalendar());
    	
    	if (cls == CCTime.class)
    		return this.getClass() == CCTime.class ? this : new CCTime(getInternalCalendar());
    	
    	if (cls == DateTime.class)
    		return this.getClass() == DateTime.class ? this : new DateTime(getInternalCalendar());
    	
    	return null;
    }
}
