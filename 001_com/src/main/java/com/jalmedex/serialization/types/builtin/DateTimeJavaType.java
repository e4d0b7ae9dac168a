package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.types.CCDate;
import com.jalmedex.xml.schema.types.CCTime;
import com.jalmedex.xml.schema.types.DateTime;
import com.jalmedex.xml.schema.types.DateTimeBase;

import java.util.Calendar;
import java.util.Date;

/**
 * This implementation handles the conversion of XSDateTime into appropriate
 * Java types. <p>
 * 
 */
public class DateTimeJavaType extends BaseDateTimeJavaType
{
    /** The DateJavaType used for transforming date parts. */
    final DateJavaType dateJavaType;

    /** The TimeJavaType used for transforming time parts. */
    final TimeJavaType timeJavaType;

    /**
     * Constructs a new DateTimeJavaType.
     */
    public DateTimeJavaType ()
    {
        // The default Java class is Calendar.
        super(null, Calendar.class);
        // Each instance has its own date and time helpers, which parse and format the two halves
        // of the value.
        dateJavaType = new DateJavaType();
        timeJavaType = new TimeJavaType();
    }

    /**
     * Converts the given date time object to a string.
     *
     * @param value The object to convert. It is similar to {@link #format}
     * in terms of accepted types. The object should implement {@link TimeZoneAware}.
     * @return The xsddatetime string representing the given {@code value}.
     * @exception TypesException If the given {@code value} is an
     * unknown type.
     */
    public String asString (Object value) throws TypesException
    {
        // A null value gives null, through format.
        return format(value);
    }

    /**
     * Converts the given string into an object as specified by {@code asClass}.
     *
     * @param string The xsddatetime string to parse.
     * @param asClass The type of object to convert the string to. The choices
     * are {@link DateTime}, {@link DateTimeBase}, {@link Calendar},
     * {@link Date}, or {@link String}.
     * @return An object whose type is based on the given type class
     * (i.e. {@code asClass}).
     * @exception TypesException If the given string is not a valid
     * xsd date time.
     */
    public Object fromString (
        String string,
        Class asClass) throws TypesException
    {
        // A null string is not rejected here; parse returns null for null or empty text.
        if (asClass == null)
        {
            asClass = getJavaClass();
        }

        // A String target gets the input back unparsed, even when it is null.
        if (asClass == String.class)
        {
            // The requested type is a string. There is no parsing.
            return string;
        }

        // Parse the string into a DateTime instance.
        DateTime dateTime = parse(string);

        // A DateTime target, or a subtype of it, gets the parsed value, which may be null.
        if (DateTime.class.isAssignableFrom(asClass))
        {
            return dateTime;
        }
        else if (dateTime == null)
        {
            return null;
        }
        else
        {
            // Other targets are converted by DateTime.getValueAs.
            return dateTime.getValueAs(asClass);
        }
    }

    /**
     * This method identifies the class this implementation
     * works with.
     *
     * @param checkClass The class to check against. Will not be null. The
     * given checkClass may be the class this instances represents, a base
     * class, or a derived class.
     * @return True if this implementation is capable of handling the same
     * class as the given class.
     */
    public boolean canHandleClass (Class checkClass)
    {
        // Unlike DateJavaType, every Date subtype passes, java.sql.Time included.
        return DateTimeBase.class.isAssignableFrom(checkClass)
            || Calendar.class.isAssignableFrom(checkClass) || Date.class.isAssignableFrom(checkClass);
    }

    /**
     * Gets this dateTime value as a string representing an xsd:dateTime.
     * The object may be a object that implements TimeZoneAware; a
     * {@link java.util.Calendar}; or a {@link java.util.Date}.
     *
     * @param obj The object to format into a string
     * @return The string representing {@code obj}.
     * @exception TypesException If the given obj is not a known
     * type.
     */
    public String format (Object obj) throws TypesException
    {
        String result = null;
        Calendar toFormat = null;

        if (obj != null)
        {
            toFormat = getCalendar(obj);
        }

        if (toFormat != null)
        {
            double fraction;
            // The fraction source is chosen in order: the DateTimeBase's own fraction, then
            // Timestamp nanos, then Calendar millis. Nanos 123456789 give 0.123456789; 250 ms
            // gives 0.25.
            if (obj instanceof DateTimeBase)
            {
                fraction =
                    ((DateTimeBase)obj).getFractionOfSecond();
            }
            else if (obj instanceof java.sql.Timestamp)
            {
                // 1 billion nanos
                fraction =
                    ((java.sql.Timestamp)obj).getNanos() / 1000000000.0;
            }
            else
            {
                fraction = toFormat.get(Calendar.MILLISECOND) / 1000.0;
            }

            // The parts are written in order: date, 'T', time, then one zone taken from the
            // calendar.
            StringBuffer buf = new StringBuffer(34);
            dateJavaType.appendBasicDate(toFormat, buf);
            buf.append('T');
            timeJavaType.appendBasicTime(toFormat, fraction, buf);
            appendTimeZone(toFormat, buf);
            result = buf.toString();
        }

        return result;
    }

    /**
     * Parses the given string into a DateTime instance. The format is 
     * YYYY-mm-ddTHH:MM:SS.NNNZ, where &apos;YYYY&apos; maybe negative, the
     * &apos;.NNN&apos; may be missing or may be any number of digits after
     * the decimal point, and the &apos;Z&apos; may be missing or may be any
     * of the following: +HH:MM, -HH:MM, Z.
     * <p>
     *
     * @param text The dateTime string to parse.
     * @return A DateTime instance representing the parsed string, or null
     * if the given string is null or empty.
     * @exception TypesException If the date portion is not a valid xsd
     * date or if the time portion is not a valid xsd time.
     */
    public DateTime parse (String text)
        throws TypesException
    {
        DateTime result = null;

        // Null or empty text gives null.
        if ((text != null) && (text.length() > 0))
        {
            // The split is at the first 'T': "2004-01-15T10:20:30Z" gives "2004-01-15" and
            // "10:20:30Z". The zone stays with the time part, so the date part gets CCDate's
            // default zone.
            int index = text.indexOf('T');

            if (index < 0)
            {
                throw new TypesException(
                    new ResourceKey("serialization.types.datetime.invalid"),
                    new Object[] { text });
            }

            String datePart = text.substring(0, index);
            String timePart = text.substring(index+1);

            // The date part is YYYY-MM-DD. YYYY maybe preceded with a minus
            // sign.

            index = datePart.indexOf('-');

            // Skips the leading '-' of a BC year.
            if (index == 0)
            {
               index = datePart.indexOf('-', 1);
            }

            // The date part must end six chars after the year's '-', so it cannot hold a zone: for
            // "2004-01-15", 10 - 4 = 6.
            if ((index < 0) ||
                (datePart.length() - index != 6))
            {
                // The year must be followed by exactly "-MM-DD".

                throw new TypesException(
                    new ResourceKey("serialization.types.datetime.invaliddate"),
                    new Object[] { text });
            }

            CCDate date = dateJavaType.parse(datePart);
            CCTime time = timeJavaType.parse(timePart);
            result = new DateTime(date, time);
        }

        return result;
    }
}
