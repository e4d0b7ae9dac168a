package com.jalmedex.serialization.types.builtin;

import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.types.GYearMonth;

import java.util.TimeZone;

/**
 * The JavaType implementation for <code>GYearMonth</code> objects
 *
 * @see com.jalmedex.xml.schema.types.GYearMonth
 * @see BaseDateTimeJavaType
 * @see com.jalmedex.serialization.types.JavaType
 * @see com.jalmedex.serialization.types.JavaTypeFactory
 */
public class GYearMonthJavaType extends BaseDateTimeJavaType {

/**
 * Constructor for a new <code>GYearMonthJavaType</code> object
 *
 * @param factory the <code>JavaTypeFactory</code> that created this
 *   object
 *
 * @throws TypesException if there is a problem
 */
  public GYearMonthJavaType(JavaTypeFactory factory) throws TypesException {
    // The class object is looked up by name once and kept in gYearMonthClass; later calls reuse
    // the cached value.
    super(factory, (gYearMonthClass == null ? (gYearMonthClass = loadClass("com.jalmedex.xml.schema.types.GYearMonth")) : gYearMonthClass));
  }

  /**
   * Converts the given object to a <code>java.lang.String</code>
   *
   * @param obj the <code>java.lang.Object</code> to convert, formatted using the format "CCYY-MM" or "CCYY-MM[+-]hh:mm"
   *
   * @return the string representation
   *
   * @throws TypesException if there is a problem
   */
  public String asString(Object obj) throws TypesException {
    if (obj == null) return null;
    if (obj instanceof GYearMonth) {
      return format((GYearMonth)obj);
    } else {
      throw new TypesException("invalid type, expected " + (gYearMonthClass == null ? (gYearMonthClass = loadClass("com.jalmedex.xml.schema.types.GYearMonth")) : gYearMonthClass).getName());
    }
  }
  
  /**
   * Converts the given string to an object
   *
   * @param string the string to convert
   * @param cls the <code>java.lang.Class</code> of the type the string
   *   represents
   *
   * @return the newly created object
   *
   * @throws TypesException if there is a problem
   */
  public Object fromString(String string, Class cls) throws TypesException {
    if (string == null) return null;
    if (cls == (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass)) return string;
    return parse(string);
  }
  
  /**
   * Converts a <code>GYearMonth</code> to its string representation
   *
   * @param gYearMonth the <code>GYearMonth</code>
   *
   * @return the string representation in the format "CCYY-MM" or
   *   "CCYY-MM[+-]hh:mm"
   */
  public String format(GYearMonth gYearMonth) {
    StringBuffer sb = new StringBuffer(40);
    // year
    sb.append(paddedNumber(gYearMonth.getYear(), 4));
    // month
    sb.append('-');
    sb.append(paddedNumber(gYearMonth.getMonth(), 2));
    // time zone
    String tzString = formatTimeZone(gYearMonth.getTimeZone());
    // A zone string of length 0 or 1 is left out, so the result stays in the plain "CCYY-MM" form.
    if (tzString.length() > 1) {
      sb.append(tzString);
    }
    return sb.toString();
  }

  /**
   * Parses the given string into a <code>GYearMonth</code>
   *
   * @param string the string to parse
   *
   * @return the <code>GYearMonth</code>
   *
   * @throws TypesException if there is a problem
   */
  public GYearMonth parse(String string) throws TypesException {
    try {
      TimeZone tz = null;
      int len = string.length();
      // parse year
      int index = string.indexOf('-', 1);
      // The search for '-' starts at position 1, so a leading minus on the year is not taken as
      // the separator; "-0044-03" gives index 5 and year -44.
      int year = Integer.parseInt(string.substring(0, index));
      // parse month
      int month = Integer.parseInt(string.substring(index + 1, index + 3));
      // parse zone
      if (len == 8 && string.indexOf('Z') == 7) {
        // The zone checks assume "CCYY-MM" is 7 characters, so a zone can only start at index 7;
        // "2004-03Z" has length 8.
        tz = getTimeZone("Z");
      } else if (len == 13) {
        String tzstr = null;
        // "2004-03+05:00" has length 13 with the sign at index 7; checking position 7 keeps the
        // month separator at index 4 from being taken as the zone sign.
        if (string.lastIndexOf('+') == 7) {
          tzstr = string.substring(string.lastIndexOf('+'));       
        } else if (string.lastIndexOf('-') == 7) {
          tzstr = string.substring(string.lastIndexOf('-'));       
        } else {
          // neither '+' nor '-' at the start of the zone
          throw new TypesException(resources.msg("xml.schema.types.gyearmonth.invalid",string));
        }
        tz = getTimeZone(tzstr);
      }
      // Any other length leaves tz null, and the month is still range checked.
      if ((month < 1) || (month > 12)) {
        throw new TypesException(resources.msg("xml.schema.types.gyearmonth.invalid",string));
      }
      return new GYearMonth(year, month, tz);
    } catch (TypesException pe) {
      // Rethrown as is, so the specific message is not wrapped again by the handler below.
      throw pe;
    } catch (Exception e) {
      // Parse and index errors, such as a missing '-' or a short month, all end up here as an
      // invalid value.
      throw new TypesException(resources.msg("xml.schema.types.gyearmonth.invalid", string));
    }
 }
  static Class gYearMonthClass;
  static Class stringClass;

/*
 * Loads a class by name, as Class.forName() does.
 */

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class is reported as an Error, not a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
