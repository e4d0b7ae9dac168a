/*
 * Writes a gYearMonth as YYYY-MM with year padded to four digits and month to two, e.g. 0999-07,
 * then the time zone.
 */
package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.GYearMonth;

/**
 * Formats gYearMonth datatypes.
 */
public class GYearMonthFormatter extends GregorianFormatter {

  public String format(Object input) throws ClassCastException {
    final GYearMonth gYearMonth = (GYearMonth) input;
    final StringBuffer sb = new StringBuffer(40);

    sb.append(paddedNumber(gYearMonth.getYear(),4));
    sb.append('-');
    sb.append(paddedNumber(gYearMonth.getMonth(),2));
    final String tzs = formatTimeZone(gYearMonth.getTimeZone());
    // A zero offset yields the single character Z, which is omitted here.
    if(tzs.length() > 1) sb.append(tzs);
    return sb.toString();
  }
}
