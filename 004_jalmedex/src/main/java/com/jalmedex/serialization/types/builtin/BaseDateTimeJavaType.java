/*
 * Converts between date and time values and the pieces of their XML schema lexical form. It turns
 * Calendar, Date, DateTimeBase or Number inputs into a Calendar, renders a zone offset as "Z" or
 * "±hh:mm", zero-pads numeric fields, and parses zone suffixes and signed integer substrings.
 * Parsed zones are cached in one synchronized map shared by every caller, keyed by the exact
 * suffix text. DateTimeJavaType, for instance, calls getCalendar first, appends date and time
 * fields, and ends with appendTimeZone. Failures surface as TypesException carrying localized
 * message keys.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.SimpleJavaTypeImpl;
import com.jalmedex.utils.I18NHelper;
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
 * Abstract date handling type, providing utility methods for
 *  handling dates, times and time zones.
 *
 *
 */
public abstract class BaseDateTimeJavaType extends SimpleJavaTypeImpl
{
  /**
   * The message helper is looked up for the JavaTypeFactory class, which is loaded by name on
   * first use and kept in javaTypeFactoryClass; that field has no initializer, so it is still null
   * when this initializer runs.
   */
  protected static final I18NHelper resources = I18NHelper.getInstance(BaseDateTimeJavaType.javaTypeFactoryClass == null ?
                                                                       BaseDateTimeJavaType.javaTypeFactoryClass = loadClass(
      "com.jalmedex.serialization.types.JavaTypeFactory") :
                                                                       BaseDateTimeJavaType.javaTypeFactoryClass);
  private static final boolean omitZtimeZone = false;

  public BaseDateTimeJavaType( JavaTypeFactory factory,
                              Class javaClass) throws TypesException
  {
    super(factory, javaClass);
  }

  /**
   * Milliseconds in one minute; formatTimeZone divides by it to get whole minutes.
   */
  private static final int MILLIS = 60000;
  /**
   * Cache of parsed zone suffixes, keyed by the exact text passed to getTimeZone and shared across
   * threads and instances.
   */
  private static final Map timeZoneMap = Collections.synchronizedMap(new HashMap());

  /**
   * Example: a raw offset of -19800000 gives 330 minutes after the abs, so 5 hours and 30 minutes,
   * padded to "-05:30"; a zero offset gives "Z".
   */
  protected String formatTimeZone(TimeZone tz)
  {
    // The standard (raw) offset is reported, whether or not the zone uses daylight time.
    int offset = tz.getRawOffset();
    if (offset == 0)
      return "Z";
    // Integer division drops any seconds part of the offset before the sign is discarded.
    offset = Math.abs(offset / MILLIS);
    int hours = offset / 60;
    int minutes = offset % 60;
    String hrs = null;
    if (hours < 10)
      hrs = "0" + hours;
    else
      hrs = String.valueOf(hours);
    String mins = null;
    if (minutes < 10)
      mins = "0" + minutes;
    else
      mins = String.valueOf(minutes);
    // The sign comes from the raw offset.
    if (tz.getRawOffset() >= 0)
      return "+" + hrs + ":" + mins;
    else
      return "-" + hrs + ":" + mins;
  }

  /**
   * Precondition: object must be non-null, since a null falls through to the error branch and its
   * getClass call. A Calendar argument is returned as the same instance, so any later change to it
   * also changes the caller's object.
   */
  protected Calendar getCalendar(Object object) throws TypesException
  {
    Calendar calendar;
    if (object instanceof Calendar)
      calendar = (Calendar) object;
    else if (object instanceof Date)
    {
      // A Date carries no zone, so its fields are read in UTC and the formatted value ends in "Z".
      calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      calendar.setTime((Date) object);
    } else if (object instanceof DateTimeBase)
    {
      calendar = ((DateTimeBase) object).getCalendar();
    } else if (object instanceof Number)
    {
      // A Number is taken as milliseconds since the epoch, read in the schema types' default zone.
      calendar = Calendar.getInstance(TimeZoneAware.getDefaultTimeZone());
      calendar.setTime(new Date(((Number) object).longValue()));
    } else
    {
      throw new TypesException(resources.msg("xml.schema.types.date.invalid",
                                             object.getClass().getName()));
    }
    return calendar;
  }

  protected void appendTimeZone(Calendar toFormat, StringBuffer buf)
  {
    buf.append(formatTimeZone(toFormat.getTimeZone()));
  }

  /**
   * Left-pads with zeros to at least minLen characters, for example (7, 3) gives "007"; values
   * already that long are returned unchanged.
   */
  protected String paddedNumber(int number, int minLen)
  {
    String result = String.valueOf(number);
    if (result.length() < minLen)
    {
      StringBuffer buf = new StringBuffer(minLen);
      int i = minLen - result.length();
      while (i-- > 0)
        buf.append('0');
      buf.append(result);
      result = buf.toString();
    }
    return result;
  }

  /**
   * Returns null for null input and the cached zone when the same text was seen before; otherwise
   * accepts only "Z" or a six-character "+hh:mm" or "-hh:mm" form, and anything else, including
   * parse failures, ends in TypesException.
   */
  public static TimeZone getTimeZone(String timeZone) throws TypesException
  {
    TimeZone tz;
    if (timeZone == null)
      tz = null;
    else if ((tz = (TimeZone) timeZoneMap.get(timeZone)) != null) ;
    else
    {
      try
      {

        int tzlen = timeZone.length();
        if (tzlen == 1 && timeZone.charAt(0) == 'Z')
          tz = TimeZoneAware.getDefaultTimeZone();
        else if (tzlen == 6)
        {
          int hours = 0, mins = 0;
          int sign = 1;

          if (timeZone.charAt(0) == '-')
          {
            String str = timeZone.substring(timeZone.indexOf('-') + 1, timeZone.indexOf(
                ':'));
            hours = Integer.parseInt(str);
            str = timeZone.substring(timeZone.indexOf(':') + 1);
            mins = Integer.parseInt(str);
            sign = -1;
          } else
          {
            String str = timeZone.substring(timeZone.indexOf('+') + 1, timeZone.indexOf(
                ':'));
            hours = Integer.parseInt(str);
            str = timeZone.substring(timeZone.indexOf(':') + 1);
            mins = Integer.parseInt(str);
          }

          // The zone ID is "GMT" followed by the original suffix text.
          tz = new SimpleTimeZone(sign * ((60 * 60 * MILLIS * hours) +
                                          (MILLIS * mins)), "GMT" + timeZone);
        } else throw new TypesException(resources.msg("xml.schema.types.helper.invalidtz",
                                                      timeZone));
        // Only successfully built zones reach the cache, so invalid text is parsed again on every
        // call.
        timeZoneMap.put(timeZone, tz);
        return tz;
      }
      catch (TypesException types)
      {
        throw types;
      }
      catch (Exception ex)
      {
        // Index and number-format errors from the substring and Integer.parseInt calls are
        // reported with the same invalid-zone message.
        throw new TypesException(resources.msg("xml.schema.types.helper.invalidtz", timeZone));
      }
    }
    return tz;
  }

  /**
   * Reads exactly len characters starting at p, where a leading '-' counts toward len; for example
   * ("-12", 0, 3) yields -12 and ("ab05", 2, 2) yields 5. Reading past the end becomes a
   * TypesException.
   */
  public static final int parseInt(String str, int p, int len) throws TypesException
  {
    int i = 0;
    int mul = 1;
    try
    {
      if (str.charAt(p) == '-')
      {
        p++;
        len--;
        mul = -1;
      }
      while (--len >= 0)
      {
        int ch = str.charAt(p++);
        if (!Character.isDigit((char) ch))
          throw new TypesException(resources.msg("xml.schema.types.helper.invalidint",
                                                 str));
        i = 10 * i + (ch - '0');
      }
    }
    catch (TypesException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new TypesException(resources.msg("xml.schema.types.helper.invalidint", str));
    }
    return i * mul;
  }

  static Class javaTypeFactoryClass;
  /**
   * Turns ClassNotFoundException into an unchecked NoClassDefFoundError so the call can run inside
   * a static field initializer.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
