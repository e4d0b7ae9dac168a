package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.SimpleJavaTypeImpl;
import com.jalmedex.xml.schema.types.DateTimeBase;
import com.jalmedex.xml.schema.types.TimeZoneAware;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * This abstract class is the base class for XSD date/time related types.
 * <p>
 * 
 *
 */
public abstract class BaseDateTimeJavaType extends SimpleJavaTypeImpl
{
    /** An unused flag for omitting the &apos;Z&apos; UTC time zone designator. */
    private static final boolean omitZtimeZone = false;

    /** The constant to represent a minute. */
    private static final int MILLIS = 60 * 1000;

    /** The table of "already seen" time zones. */
    private static final Map timeZoneMap = Collections.synchronizedMap(new HashMap());

    /**
     * Constructs a Java type for the given java class. 
     * 
     * @param factory The factory creating this java type.
     * @param javaClass The java class this instance handles.
     */
    public BaseDateTimeJavaType (JavaTypeFactory factory, Class javaClass)
    {
        // Subclasses pass null for the factory and their own default class.
        super(factory, javaClass);
    }

    /** 
     * Formats the time zone for the given time zone. If the given {@code tz}
     * is GMT/UTC, the string buffer will have a &quot;Z&quot; appended to it.
     * Otherwise, a timezone of -HH:MM or +HH:MM will be appended.
     * <p>
     *
     * @param tz The time zone to format.
     * @param inDST The indicator if the time zone is representing its daylight
     * savings time.
     * @return The timezone string for the given timezone.
     */
     protected String formatTimeZone (TimeZone tz, boolean inDST)
     {
        // Offsets are in milliseconds; in DST the zone's savings are added to the raw offset.
        int offset = tz.getRawOffset();

        if (inDST)
        {
            offset += tz.getDSTSavings();
        }

        // Any zone whose combined offset is zero at that instant is written as "Z", not "+00:00".
        if (offset == 0)
        {
            return "Z";
        }

        // Milliseconds become whole minutes and any seconds are dropped. For example 19800000 ms
        // is 330 minutes, which gives hours 5 and minutes 30, written "+05:30".
        int offsetMinutes = Math.abs(offset / MILLIS);
        int hours = offsetMinutes / 60;
        int minutes = offsetMinutes % 60;
        String hrs = null;
        String mins = null;

        // Format the hours and minutes.

        if (hours < 10)
        {
            // Hours and minutes are always written with at least two digits.
            hrs = "0" + hours;
        }
        else
        {
            hrs = String.valueOf(hours);
        }

        if (minutes < 10)
        {
            mins = "0" + minutes;
        }
        else
        {
            mins = String.valueOf(minutes);
        }

        if (tz.getRawOffset() >= 0)
        {
            return "+" + hrs + ":" + mins;
        }
        else
        {
            return "-" + hrs + ":" + mins;
        }
     }

    /**
     * Gets the calendar instance for the given object. If {@code obj} is
     * a {@link Number}, the millis are utilized. If {@code obj} is a
     * {@link DateTimeBase}, the inner calendar is returned. If {@code obj}
     * is a {@link Calendar} instance, the given calendar is returned.
     * If {@code obj} is a {@link Date} instance, a calendar in <em>UTC</em> is
     * returned.
     *
     * @param obj The object to extract the calendar from.
     * @return The calendar for the given object.
     * @exception TypesException If the given {@code obj} is not a
     * {@link DateTimeBase}, a {@link Calendar}, a {@link Date}, or a {@link Number}.
     */
     protected Calendar getCalendar (Object obj) throws TypesException
     {
         // Tests run in order: Calendar, Date, DateTimeBase, Number. A Calendar argument is
         // returned itself, not a copy.
         Calendar result = null;

         if (obj instanceof Calendar)
         {
             result = (Calendar)obj;
         }
         else if (obj instanceof Date)
         {
             // If the given object is a "raw" java.util.Date, we need
             // to generate a calendar in UTC from it.

             result = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
             // A plain Date, including java.sql subclasses, gets a UTC calendar, so it is
             // formatted with "Z".
             result.setTime((Date)obj);
         }
         else if (obj instanceof DateTimeBase)
         {
             result = ((DateTimeBase)obj).getCalendar();
         }
         else if (obj instanceof Number)
         {
             // A Number is read as milliseconds since the epoch, in TimeZoneAware's default zone
             // rather than UTC.
             result = Calendar.getInstance(TimeZoneAware.getDefaultTimeZone());
             result.setTime(new Date(((Number)obj).longValue()));
         }
         else
         {
             throw new TypesException(
                 new ResourceKey("serialization.types.datetime.invalid"),
                 new Object[] { obj.getClass().getName() });
         }

         return result;
     }

    /**
     * Appends the time zone for the given calendar.
     * <p>
     *
     * @param toFormat The calendar to get the time zone from.
     * @param buf The string buffer to append the time zone to.
     */
     protected void appendTimeZone (Calendar toFormat, StringBuffer buf)
     {
         TimeZone tz = toFormat.getTimeZone();
         // Whether DST applies is decided at the calendar's own instant.
         buf.append(formatTimeZone(tz, tz.inDaylightTime(toFormat.getTime())));
     }

    /**
     * Formats a number into a string containing at least {@code minLen}
     * number of characters.
     *
     * @param number The number to format into a string.
     * @param minLen The minimum number of characters the resulting string
     * should have.
     * @return A string representing the given {@code number} containing
     * at least {@code minLen} number of characters.
     */
     protected String paddedNumber (int number, int minLen)
     {
         // Longer numbers are never cut: (7, 2) gives "07" and (12345, 4) gives "12345".
         String result = String.valueOf(number);

         if (result.length() < minLen)
         {
             StringBuffer buf = new StringBuffer(minLen);

             for (int i = minLen - result.length();
                 i-- > 0;
                 buf.append('0'))
                 ;

             buf.append(result);
             result = buf.toString();
         }

         return result;
     }

    /**
     * Generates the time zone for the given string.
     *
     * @param text The string representing a time zone.
     * @return The time zone instance for the given string.
     * @exception TypesException If the given time zone string is not a
     * properly formatted string. 
     */
     public static TimeZone getTimeZone (String text) throws TypesException
     {
         // A null text gives a null zone.
         if (text == null)
         {
             return null;
         }

         // Cached by exact text, so every caller asking for the same text gets the same TimeZone
         // instance. Entries are never removed.
         TimeZone tz = (TimeZone)timeZoneMap.get(text);

         if (tz != null)
         {
             // This time zone has been seen already and cached.
         }
         else
         {
             try
             {
                 int length = text.length();
                 String str = null;
                 int hours = 0;
                 int mins = 0;
                 int sign = 1; // Assume '+'

                 // The time zone is either 'Z' or [+|-]HH:MM

                 if ((length == 1) && ((text.charAt(0) == 'Z')))
                 {
                     // "Z" maps to TimeZoneAware's default zone, not a newly built UTC zone.
                     tz = TimeZoneAware.getDefaultTimeZone();
                 }
                 else if (length == 6)
                 {
                     // Some hour:minute diff either +/-; get the hours portion.

                     if (text.charAt(0) == '-')
                     {
                         // Only six-char texts get here, e.g. "-05:30". The hours run from after
                         // the sign up to ':', and the minutes follow ':'.
                         str = text.substring(text.indexOf('-') + 1, text.indexOf(':'));
                         hours = Integer.parseInt(str);
                         str = text.substring(text.indexOf(':') + 1);
                         mins = Integer.parseInt(str);
                         sign = -1;
                     }
                     else
                     {
                         str = text.substring(text.indexOf('+') + 1, text.indexOf(':'));
                         hours = Integer.parseInt(str);
                         str = text.substring(text.indexOf(':') + 1);
                         mins = Integer.parseInt(str);
                     }

                     // For "-05:30" the offset is -(5*3600000 + 30*60000) = -19800000 ms and the
                     // ID is "UTC-05:30". The zone is cached below.
                     tz = new SimpleTimeZone(sign*((hours * MILLIS * 60) + (mins * MILLIS)), "UTC" + text);
                 }
                 else
                 {
                     throw new TypesException(
                         new ResourceKey("serialization.types.datetime.invalidtz"),
                         new Object[] { text });
                 }

                 // We have an acceptable time zone instance
                 // and we put it in the table for caching.

                 timeZoneMap.put(text, tz);
             }
             catch (TypesException pe)
             {
                 // A parsing exception occurred; pass it on.
                 throw pe;
             }
             catch (Exception e)
             {
                 // Parse failures such as a missing ':' or non-numeric fields are reported as an
                 // invalid time zone.
                 throw new TypesException(
                     new ResourceKey("serialization.types.datetime.invalidtz"),
                     new Object[] { text });
             }
         }

         return tz;
     }

    /**
     * Parses the given string into an int.
     *
     * @param string The string to parse.
     * @param start The index to start the parsing.
     * @param len The number of characters to parse.
     * @return The integer represented by the parsed string.
     * @exception TypesException If a non-digit is encountered while parsing.
     */
     public static final int parseInt (String string, int start, int len)
         throws TypesException
     {
      // Reads exactly len chars from start, and a leading '-' counts toward len:
      // parseInt("-0044-01-01", 0, 5) is -44.
      int result = 0;
      int multiplier = 1;

      try
      {
         if (string.charAt(start) == '-')
         {
            start++;
            len--;
            multiplier = -1;
         }

         while (--len >= 0)
         {
            char chr = string.charAt(start++);

            // Make sure the character is actually a digit.
            if ((chr < '0') || (chr > '9'))
            {
                throw new TypesException(
                  new ResourceKey("serialization.types.datetime.invalidint"),
                  new Object[] { string });
            }

            result = result * 10 + (chr - '0');
         }
      }
      catch (TypesException pe)
      {
         // Rethrow it.
         throw pe;
      }
      catch (Exception e)
      {
         // Convert to a parse exception.
         throw new TypesException(
             new ResourceKey("serialization.types.datetime.invalidint"),
             new Object[] { string });
      }

      return result * multiplier;
     }
}
