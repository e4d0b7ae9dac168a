/*
 * Writes a date value as an XML Schema date string, year-month-day and then the time zone, after
 * getCalendar turns the input into a Calendar.
 */
package com.jalmedex.xml.schema.types.formatter;

import java.util.Calendar;

/**
 * Date formatter.
 */
public class DateFormatter extends GregorianFormatter {
  public String format(Object input) {
    String formatted = null;

    Calendar cld = null;
    if(input != null) {
      cld = getCalendar(input);
    }

    if(cld != null) {
      final StringBuffer buf = new StringBuffer(20);
      appendBasicDate(cld, buf);
      appendTimeZone(cld, buf);
      formatted = buf.toString();
    }

    return formatted;
  }

  /**
   * Appends basic XML Schema date to the buffer. Does not include the time zone.
   */
  protected static void appendBasicDate(Calendar toFormat, StringBuffer buf) {
    String yr = paddedNumber(toFormat.get(toFormat.YEAR), 4);
    // ERA 0 is BC in a GregorianCalendar, so a leading minus marks those years while the padded
    // year stays positive.
    if(toFormat.get(toFormat.ERA) == 0) {
      yr = new StringBuffer().append('-').append(yr).toString();
    }

    // Calendar months count from 0, hence the +1 that turns January into 01; the day is padded to
    // two digits.
    buf
      .append(yr)
      .append('-')
      .append(paddedNumber(toFormat.get(toFormat.MONTH) + 1, 2))
      .append('-')
      .append(paddedNumber(toFormat.get(toFormat.DAY_OF_MONTH), 2));
  }
}
