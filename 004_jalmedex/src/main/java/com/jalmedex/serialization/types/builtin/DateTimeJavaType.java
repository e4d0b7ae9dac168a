/*
 * Converts between values and the XML schema dateTime lexical form, a date, a 'T', a time and a
 * zone. Formatting turns the input into a Calendar through getCalendar, takes the fraction of a
 * second from the most precise source available, then has its own DateJavaType and TimeJavaType
 * write the date and time fields before the zone is appended. Parsing splits at the first 'T',
 * checks the shape of the date part, lets the same two helpers parse each half into a DateTime,
 * and fromString converts that to the requested class. Class objects used in type checks are
 * loaded by name once and cached in static fields.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.types.CCDate;
import com.jalmedex.xml.schema.types.CCTime;
import com.jalmedex.xml.schema.types.DateTime;
import com.jalmedex.xml.schema.types.DateTimeBase;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Handler for DateTimes.
 *
 */
public class DateTimeJavaType extends BaseDateTimeJavaType
{
  /**
   * Created with the same factory in the constructor; format and parse delegate the date and time
   * halves to them.
   */
  final DateJavaType dateJavaType;
  final TimeJavaType timeJavaType;

  public DateTimeJavaType( JavaTypeFactory factory) throws TypesException
  {
    // Calendar is passed as this handler's Java class.
    super(factory, calendarClass == null ? calendarClass = loadClass("java.util.Calendar")
          : calendarClass);
    dateJavaType = new DateJavaType(factory);
    timeJavaType = new TimeJavaType(factory);
  }

  public String asString(Object object) throws TypesException
  {
    return format(object);
  }

  public Object fromString(String lexicalValue, Class asClass) throws TypesException
  {
    // A null target falls back to the handler's own Java class.
    if (asClass == null) asClass = getJavaClass();
    // When String is requested the text is returned without any parsing or validation.
    if (asClass == (stringClass == null ?
        stringClass = loadClass("java.lang.String") : stringClass))
      return lexicalValue;
    DateTime dateTime = parse(lexicalValue);
    // A target of DateTime or a subclass receives the parsed DateTime itself, which is null for
    // empty input.
    if ((dateTimeClass == null ? dateTimeClass = loadClass("com.jalmedex.xml.schema.types.DateTime")
         : dateTimeClass).isAssignableFrom(asClass))
      return dateTime;
    // Empty or null text yields null for every other target.
    if (dateTime == null) return null;
    return dateTime.getValueAs(asClass);
  }

  /**
   * Subclasses count too, so java.sql.Timestamp is handled as a Date.
   */
  public boolean canHandleClass(Class javaClass)
  {
    return (dateTimeBaseClass == null ?
            dateTimeBaseClass = loadClass("com.jalmedex.xml.schema.types.DateTimeBase")
            :
            dateTimeBaseClass).isAssignableFrom(javaClass) ||
        (calendarClass == null ? calendarClass = loadClass("java.util.Calendar")
         : calendarClass).isAssignableFrom(javaClass) || (dateClass == null ?
            dateClass = loadClass("java.util.Date") : dateClass).isAssignableFrom(javaClass);
  }

  public String format(Object objectToFormat) throws TypesException
  {
    String result = null;
    Calendar toFormat = null;
    // A null object formats to null.
    if (objectToFormat != null)
      toFormat = getCalendar(objectToFormat);
    if (toFormat != null)
    {
      double fraction;
      // A DateTimeBase supplies its own fraction, a Timestamp keeps nanosecond precision
      // (123456789 nanos give 0.123456789), and anything else falls back to calendar millis (250
      // gives 0.25).
      if (objectToFormat instanceof DateTimeBase)
        fraction = ((DateTimeBase) objectToFormat).getFractionOfSecond();
      else if (objectToFormat instanceof Timestamp)
        fraction = (double) ((Timestamp) objectToFormat).getNanos() / 1000000000.0;
      else
        /**@todo handle millis with more precision than 1/1000!? */
        fraction = (double) toFormat.get(Calendar.MILLISECOND) / 1000d;

      StringBuffer buf = new StringBuffer(24 + 10);
      dateJavaType.appendBasicDate(toFormat, buf);
      buf.append('T');
      timeJavaType.appendBasicTime(toFormat, fraction, buf);
      appendTimeZone(toFormat, buf);

      result = buf.toString();
    }
    return result;
  }

  public DateTime parse(String text) throws TypesException
  {
    DateTime result = null;
    // Null or empty text returns null rather than throwing.
    if (text != null && text.length() > 0)
    {
      /**@todo more validation of datetime? */
      int index = text.indexOf('T');
      if (index < 0) throw new TypesException(resources.msg("xml.schema.types.dt.invalid", text));
      String datePart = text.substring(0, index);
      String timePart = text.substring(index + 1);
      // The first '-' after any leading sign separates year and month, and the rest, "-MM-DD",
      // must be exactly six characters. A ten-character date part with its first '-' at index 4
      // gives 10 - 4 = 6 and passes; a leading '-' for a negative year is skipped by searching
      // again from index 1.
      index = datePart.indexOf('-');
      if (index == 0) index = datePart.indexOf('-', 1);
      if (index < 0 || (datePart.length() - index) != 6)
        throw new TypesException(resources.msg("xml.schema.types.dt.invaliddate", text));
      CCDate date = dateJavaType.parse(datePart);
      CCTime time = timeJavaType.parse(timePart);
      result = new DateTime(date, time);
    }
    return result;
  }

  /**
   * Lazily loaded Class objects used for type checks; each is filled on first use by loadClass.
   */
  static Class calendarClass, stringClass, dateTimeClass, dateTimeBaseClass, dateClass;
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
