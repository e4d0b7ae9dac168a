/*
 * Reads and writes XML Schema date values, yyyy-mm-dd followed by an optional time zone, producing
 * or taking CCDate. fromString parses the text into a CCDate and then converts it to the requested
 * class. asString sends any supported value through getCalendar and writes the date fields and the
 * zone suffix. DateTimeJavaType also uses appendBasicDate for the date half of a dateTime.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.types.CCDate;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Handler for Dates (CCDate).
 *
 *
 */
public class DateJavaType extends BaseDateTimeJavaType
{

  public DateJavaType( JavaTypeFactory factory) throws TypesException
  {
    // CCDate becomes the default result class of fromString.
    super(factory, ccDateClass == null ? ccDateClass = loadClass(
        "com.jalmedex.xml.schema.types.CCDate") : ccDateClass);
  }

  public boolean canHandleClass(Class javaClass)
  {
    // Accept DateTimeBase, Calendar and Date types, except java.sql.Time.
    return (dateTimeBaseClass == null ?
            dateTimeBaseClass = loadClass("com.jalmedex.xml.schema.types.DateTimeBase")
            :
            dateTimeBaseClass).isAssignableFrom(
        javaClass) ||
        (calendarClass == null ? calendarClass = loadClass("java.util.Calendar")
         : calendarClass).isAssignableFrom(javaClass)
        || (sqlTimeClass == null ? sqlTimeClass = loadClass("java.sql.Time") : sqlTimeClass
        ) != javaClass && (dateClass == null ?
                           dateClass = loadClass("java.util.Date") : dateClass).isAssignableFrom(
            javaClass);
  }

  public String asString(Object object) throws TypesException
  {
    if (object == null)
      return null;
    return format(object);
  }

  public Object fromString(String lexicalValue, Class asClass) throws TypesException
  {
    if (lexicalValue == null)
      return null;
    if (asClass == null) asClass = getJavaClass();
    // Asking for String returns the text unchanged and unvalidated.
    if (asClass == (stringClass == null ?
        stringClass = loadClass("java.lang.String") : stringClass))
      return lexicalValue;
    CCDate ccDate = parse(lexicalValue);
    if (asClass == (ccDateClass == null ?
        ccDateClass = loadClass("com.jalmedex.xml.schema.types.CCDate") : ccDateClass))
      return ccDate;
    // Any other class is obtained from the parsed CCDate, whose conversion rules decide which
    // classes work.
    return ccDate.getValueAs(asClass);
  }

  public CCDate parse(String text) throws TypesException
  {
    // yyyy-mm-ddZ or yyyy-mm-dd+01:00, etc.
    CCDate result = null;
    if (text != null)
    {
      try
      {
        int offset = 0;
        int len = text.length();
        // A leading '-' marks a BC year, so the search for the year/month separator starts at
        // index 1.
        int index = text.indexOf('-');
        if (index == 0)
        {
          offset = 1;
          index = text.indexOf('-', 1);
        }
        // Requires at least four year characters before the first separator and a second '-' three
        // places later. For "2024-05-06+01:00", index is 4 and len is 16, and the zone text
        // starting at index 10 is "+01:00".
        if (index >= (4 + offset) && index + 6 <= (len + offset)
            && text.charAt((index + 3)) == '-')
        {
          // For a BC year the range includes the '-', which parseInt turns into a negative value.
          int year = BaseDateTimeJavaType.parseInt(text, 0, index);
          // Month becomes zero-based in the Calendar style, and appendBasicDate adds 1 back when
          // formatting.
          int month = BaseDateTimeJavaType.parseInt(text, index + 1, 2) - 1;
          int day = BaseDateTimeJavaType.parseInt(text, index + 4, 2);

          if (year == 0)
            throw new TypesException(resources.msg("xml.schema.types.date.year0"));

          TimeZone tz;
          // Anything after the day is parsed as a zone. Without one, CCDate's default zone is
          // used.
          if (index + 6 < len)
          {
            String tzString = text.substring(index + 6);
            tz = BaseDateTimeJavaType.getTimeZone(tzString);
          } else tz = CCDate.getDefaultTimeZone();

          result = new CCDate(year, month, day, tz);
        } else throw new TypesException(resources.msg("xml.schema.types.date.invalid", text));
      }
      catch (TypesException pe)
      {
        throw pe;
      }
      catch (Exception e)
      {
        // Runtime failures such as an index out of range are reported with the invalid date
        // message.
        throw new TypesException(resources.msg("xml.schema.types.date.invalid", text));
      }
    }
    // Null text returns null.
    return result;
  }

  public String format(Object object) throws TypesException
  {
    String result = null;
    Calendar toFormat = null;
    if (object != null)
      toFormat = getCalendar(object);
    if (toFormat != null)
    {
      StringBuffer buf = new StringBuffer(20);
      appendBasicDate(toFormat, buf);
      // The zone suffix comes from the calendar's own time zone, as chosen by getCalendar.
      appendTimeZone(toFormat, buf);

      result = buf.toString();
    }
    return result;
  }

  protected void appendBasicDate(Calendar toFormat, StringBuffer buf)
  {
    // The year is padded to four digits, so year 44 BC is written "-0044".
    String year = paddedNumber(toFormat.get(Calendar.YEAR), 4);
    //Note: we don't use negative value for BC, we use a leading '-' instead.
    if (toFormat.get(Calendar.ERA) == GregorianCalendar.BC) year = '-' + year;
    /**@todo Review whether should handle ERA field or let Java do it? */
    buf.append(year).append('-').append(paddedNumber(toFormat.get(Calendar.MONTH) + 1,
                                                     2)).append('-').append(paddedNumber(toFormat.get(
        Calendar.DATE), 2));
  }

  static Class ccDateClass, dateTimeBaseClass, calendarClass, sqlTimeClass, dateClass, stringClass;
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
