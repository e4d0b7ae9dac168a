package com.jalmedex.serialization.types.builtin;

import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.types.CCTime;
import com.jalmedex.xml.schema.types.DateTimeBase;
import com.jalmedex.xml.schema.types.TimeZoneAware;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The JavaType implementation for <code>CCTime</code> objects
 *
 * @see com.jalmedex.xml.schema.types.CCTime
 * @see BaseDateTimeJavaType
 * @see com.jalmedex.serialization.types.JavaType
 * @see com.jalmedex.serialization.types.JavaTypeFactory
 */
public class TimeJavaType extends BaseDateTimeJavaType {

/**
 * Construct a new <code>TimeJavaType</code> for the given
 * <code>JavaTypeFactory</code>
 *
 * @param factory the <code>JavaTypeFactory</code> that created this
 *   object
 *
 * @throws TypesException if there is a problem
 */
  public TimeJavaType(JavaTypeFactory factory) throws TypesException {
    super(factory, (cctimeClass == null ? (cctimeClass = loadClass("com.jalmedex.xml.schema.types.CCTime")) : cctimeClass));
  }
  
  /**
   * This accepts DateTimeBase and Calendar types, and java.util.Date and its subclasses except
   * exactly java.sql.Date. Subclasses of java.sql.Date, such as java.sql.Timestamp, are still
   * accepted.
   */
  public boolean canHandleClass(Class cls) {
    return
           ( (dateTimeBaseClass == null ? (dateTimeBaseClass = loadClass("com.jalmedex.xml.schema.types.DateTimeBase")) : dateTimeBaseClass).isAssignableFrom(cls)
    /* handle Calendar instances */ 
           || ( (calendarClass == null ? (calendarClass = loadClass("java.util.Calendar")) : calendarClass).isAssignableFrom(cls)
    /* !sqlDate.class && isa(utilDate.class, cls) */
           || ( (sqlDateClass == null ? (sqlDateClass = loadClass("java.sql.Date")) : sqlDateClass) != cls
                && (utilDateClass == null ? (utilDateClass = loadClass("java.util.Date")) : utilDateClass).isAssignableFrom(cls))));
  }

  /**
   * Converts the given <code>java.lang.Object</code> to a
   * <code>java.lang.String</code>
   *
   * @param obj the object to convert
   *
   * @return the string representation of the object in the format
   *   hh:mm:ss[.nnnn][+-]hh:mm
   *
   * @throws TypesException if there is a problem
   */
  public String asString(Object obj) throws TypesException {
   if (obj == null) {
      return null;
    } else {
    	return format(obj);
    }
  }
  
  /**
   * Converts the given string to an instance of the appropriate
   * class.
   *
   * @param string the string to convert
   * @param cls the <code>java.lang.Class</code> of the expected
   *   returned object
   *
   * @return the new object
   *
   * @throws TypesException if there is a problem
   */
  public Object fromString(String string, Class cls) throws TypesException {
    if (string == null) return null;
    // A null target class defaults to this type's own Java class.
    if (cls == null) cls = getJavaClass();
    if (cls == (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass)) {
      return string;
    }
    // XXX This needs to be optimized, since we parse into a CCTime then
    // possibly throw it away
    CCTime ccTime = parse(string);
    if (cls == (cctimeClass == null ? (cctimeClass = loadClass("com.jalmedex.xml.schema.types.CCTime")) : cctimeClass)) {
      return ccTime;
    } else {
      // Any other target class is produced from the parsed CCTime by getValueAs.
      return ccTime.getValueAs(cls);
    }
  }
  
  /**
   * Formats this object as a <code>java.lang.String</code>
   *
   * @param obj the object to convert
   *
   * @return the string representation in the format
   *   hh:mm:ss.nnnn[+-]hh:mm
   *
   * @throws TypesException if there is a problem
   */
  public String format(Object obj) throws TypesException {
    String val = null;
    
    Calendar toFormat = null;
    if (obj != null) {
      toFormat = getCalendar(obj);
    }
    
    // If there is no Calendar, the method returns null instead of throwing.
    if (toFormat!=null) {
      // Check the fractional second info. DateTimeBase types will return the 
      // fraction, java.util.Date and Calendar types will not, so we have to 
      // calculate the fraction in that case.
      double fractional;
      if (obj instanceof DateTimeBase) {
        fractional = ((DateTimeBase)obj).getFractionOfSecond();
      } else {
        // Date and Calendar values carry only milliseconds, so 250 ms gives a fraction of 0.25.
        fractional = ((double)toFormat.get(Calendar.MILLISECOND)/1000);
      } 
      StringBuffer buf = new StringBuffer(20);
      appendBasicTime(toFormat, fractional, buf);
      appendTimeZone(toFormat, buf);
      val = buf.toString();
    } 
    
    return val;
  }
  
  protected void appendBasicTime(Calendar toFormat, double fractional, StringBuffer buf) {
      buf.append(paddedNumber(toFormat.get(Calendar.HOUR_OF_DAY),2))
       .append(':')
       .append(paddedNumber(toFormat.get(Calendar.MINUTE),2))
       .append(':')
       .append(paddedNumber(toFormat.get(Calendar.SECOND),2));
      // A zero fraction is left out entirely. A fraction of 0.25 is written as ".25", the text
      // after "0.".
      if (fractional > 0) {
        buf.append('.')
         // 2: skip the leading "0."
         .append(BigDecimal.valueOf(fractional).stripTrailingZeros().toPlainString().substring(2));
      }
  }
  
  /**
   * Parses the given string and returns a new <code>CCTime</code>
   *
   * @param str the string to parse
   *
   * @return an instance of a CCTime
   * 
   * @throws TypesException if there is a problem
   */
  public CCTime parse(String str) throws TypesException {
    CCTime result = null;
    if (str!=null) {
    try {
        int len = str.length();
        // hh:mm:ss
        int index = str.indexOf(':');
        // The hour must be exactly two digits and the colon before the seconds must be at index 5.
        // Reading past the end throws, and that is reported as an invalid time.
        if ((index!=2)||(str.charAt(index+3)!=':')) {
          // indexOf(':') wasn't 2, or 3 chars after was not a ':'
          throw new TypesException(resources.msg("xml.schema.types.time.invalid",str));
        }
        int hour = parseInt(str, 0, index);
        int minute = parseInt(str, index+1, 2);
        int second = parseInt(str, index+4, 2);
        // Index 8 is the first position after "hh:mm:ss".
        index = 8;
       
         // seconds with fractions
        double fractional = 0.0;
        if ((index < len) && str.charAt(index)=='.') {
          // fractional part of second
          long num = 0;
          // For ".125", num is 125 and den is 1000, so the fraction is 0.125. The loop stops at
          // the first non-digit, leaving index at the start of the zone.
          long den = 1;
          char ch;
          while ((++index < len) && Character.isDigit(ch = str.charAt(index))) {
            num = (num*10)+(ch-'0');
            den *= 10;
          }
          fractional = (double)num/den;
        }
        // get the time zone
        TimeZone tz;
        // Everything after the seconds and fraction is treated as the zone. Without a zone, the
        // TimeZoneAware default is used.
        if (index < len) {
          String tzstr = str.substring(index);
          tz = getTimeZone(tzstr);
        } else {
          tz = TimeZoneAware.getDefaultTimeZone();
        }
        result = new CCTime(hour, minute, second, fractional, tz);
      } catch (TypesException pe) {
        throw pe;
      } catch (Exception e) {
        // Any other failure, such as bad digits or a short string, is reported as an invalid time.
        throw new TypesException(resources.msg("xml.schema.types.time.invalid",str));
      }
   }
    return result;
  }
  static Class cctimeClass;
  static Class dateTimeBaseClass;
  static Class calendarClass;
  static Class sqlDateClass;
  static Class utilDateClass;
  static Class stringClass;

/*
 * Loads a class by name, as Class.forName() does.
 */

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
