package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.types.CCDate;
import com.jalmedex.xml.schema.types.DateTimeBase;

import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * This class implements the Java type for date types. Other implementations
 * (e.g. {@link DateTimeJavaType}) use this class
 * to parse and format date information. <p>
 * 
 *
 */
public class DateJavaType extends BaseDateTimeJavaType
{
    /**
     * Constructs a new {@link DateJavaType}.
     */
    public DateJavaType()
    {
       // The default Java class is CCDate.
       super(null, CCDate.class);
    }

    /**
     * This method returns true assuming {@code checkClass} is one of the
     * following: {@link Calendar}, {@link DateTimeBase}, {@link java.util.Date}
     * (but not {@link java.sql.Time}).
     *
     * @param checkClass The class to check against. Will not be null. The
     * given checkClass may be the class this instances represents, a base
     * class, or a derived class.
     * @return True if this implementation is capable of handling the same
     * class as the given class.
     */
    public boolean canHandleClass (Class checkClass) 
    {
       // && binds tighter than ||, so excluding java.sql.Time (that exact class only) applies to
       // the Date test alone. DateTimeBase and Calendar subtypes always pass.
       return DateTimeBase.class.isAssignableFrom(checkClass) ||
               Calendar.class.isAssignableFrom(checkClass) ||
               Time.class != checkClass && 
               Date.class.isAssignableFrom(checkClass);
    }

    /**
     * Return the given {@code value} as a string.
     * <p>
     *
     * @param value The date object to format as a string.
     * @return The string representing the given date.
     * @exception TypesException If the given {@code value} is not a
     * supported date type.
     */
    public String asString (Object value) throws TypesException
    {
        if (value == null)
        {
            return null;
        }
        else
        {
            return format(value);
        }
    }

    /**
     * Parses the given {@code string} into an object whose type is based on
     * {@code asClass}. 
     * <p>
     *
     * @param string The xsd date to parse into an object.
     * @param asClass The type of object to convert the given {@code string}
     * to. The types supported are {@link Date}, {@link Calendar}, and
     * {@link DateTimeBase} (or derivatives).
     * @return The object representing the given date.
     * @exception TypesException If the given date is not a valid xsd
     * date.
     */
    public Object fromString (
        String string,
        Class asClass) throws TypesException
    {
        if (string == null)
        {
            return null;
        }

        // If asClass is null, assume the default java class for this
        // implementation.

        if (asClass == null)
        {
            asClass = getJavaClass();
        }

        // A String target gets the input back without parsing or validation.
        if (asClass == String.class)
        {
            // The conversion is just a string. There is no date parsing.
            return string;
        }

        // Parsing happens before the class test, so invalid text fails for every non-String
        // target.
        CCDate ccDate = parse(string);

        if (asClass == CCDate.class)
        {
            return ccDate;
        }
        else
        {
            // Targets other than CCDate are converted by CCDate.getValueAs.
            return ccDate.getValueAs(asClass);
        }
    }

    /**
     * Parses an XSD date of the following forms: <br>
     *     { @code yyyy-mm-dd+|-hh:mm | yyyy-mm-ddZ }<br>
     * The specification for XSD dates give the format as being of the
     * form { @code [-]yyyy-mm-dd } where the optional '-' entry represents
     * BC.
     * <p>
     *
     * @param text The date string to parse.
     * @return A {@link CCDate} instance corresponding to the given
     * text.
     * @exception TypesException If the string is in an invalid format.
     */
    public CCDate parse (String text)
        throws TypesException
    {
        CCDate result = null;

        if (text != null)
        {
            try
            {
                // index is the '-' that ends the year. For a BC date offset is 1 and the search
                // skips the leading sign.
                int offset = 0;
                int len = text.length();
                int index = text.indexOf('-');

                if (index == 0)
                {
                    // BC case for a pattern like '-YYYY-MM-DD'.

                    offset = 1;
                    index = text.indexOf('-', 1);
                }

                // The year needs at least four digits, "-MM-DD" must fit, and the char after MM
                // must be '-'.
                if ((index < 4 + offset) || (index + 6 > len + offset) ||
                    (text.charAt(index + 3) != '-'))
                {
                   // Missing the year mark, or missing month or day
                   throw new TypesException(
                       new ResourceKey("serialization.types.date.invalid"),
                       new Object[] { text });
                }

                // The year is parsed from position 0, so a BC sign makes it negative:
                // "-0044-03-15" gives -44.
                int year = parseInt(text, 0, index);
                // The month is made zero-based like Calendar.MONTH, so "03" becomes 2.
                int month = parseInt(text, index + 1, 2) - 1;
                int day = parseInt(text, index + 4, 2);

                // Year zero gets its own error message.
                if (year == 0)
                {
                    throw new TypesException(
                        new ResourceKey("serialization.types.date.year0"),
                        new Object[] { text });
                }

                TimeZone tz = null;

                // Anything after DD is treated as a zone: "2004-01-15+05:30" gives "+05:30".
                if (index + 6 < len)
                {
                   String tzString = text.substring(index + 6);
                   tz = getTimeZone(tzString);
                }
                else
                {
                   // No time zone given; use the default one.
                   tz = CCDate.getDefaultTimeZone();
                }

                result = new CCDate(year, month, day, tz);
            }
            catch (TypesException pe)
            {
                // Just give it to the caller.
                throw pe;
            }
            catch (Exception e)
            {
               // Other failures, such as index errors on short input, are wrapped with the cause
               // kept.
               throw new TypesException(
                  new ResourceKey("serialization.types.date.invalid"),
                  new Object[] { text }, e);
            }
        }

        return result;
    }

    /**
     * Format the given object into an XSD date.
     * <p>
     *
     * @param obj The object to format.
     * @return A string representing the given {@code obj} as an xsd
     * date.
     * @exception TypesException
     */
    public String format (Object obj) throws TypesException
    {
        String result = null;
        Calendar toFormat = null;

        if (obj != null)
        {
            // getCalendar rejects unsupported types; a null obj gives a null result.
            toFormat = getCalendar(obj);
        }

        if (toFormat != null)
        {
            // 20 chars holds the longest form "-YYYY-MM-DD+HH:MM" (17).
            StringBuffer buf = new StringBuffer(20);
            appendBasicDate(toFormat, buf);
            appendTimeZone(toFormat, buf);
            result = buf.toString();
        }

        return result;
    }

    /**
     * Appends the date (&quot;YYYY-MM-DD&quot;) portion of the formatted
     * xsd date/time string.
     *
     * @param toFormat The calendar to format.
     * @param buf The string buffer to append the date to.
     */
    protected void appendBasicDate (Calendar toFormat, StringBuffer buf)
    {
        // Calendar.YEAR is positive in both eras; a BC year gets a '-' prefix, so 44 BC is written
        // "-0044".
        String year = paddedNumber(toFormat.get(Calendar.YEAR), 4);

        if (toFormat.get(Calendar.ERA) == GregorianCalendar.BC)
        {
            year = '-' + year;
        }

        buf.append(year)
           .append('-')
           .append(paddedNumber((toFormat.get(Calendar.MONTH) + 1), 2))
           .append('-')
           .append(paddedNumber((toFormat.get(Calendar.DATE)), 2));
    }
}
