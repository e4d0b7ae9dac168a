/*
 * Writes a gMonthDay as --MM-DD with two-digit month and day, e.g. --12-25.
 */
package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.GMonthDay;

/**
 * Formats gMonthDay datatypes.
 */
public class GMonthDayFormatter extends GregorianFormatter {

  public String format(Object input) throws ClassCastException {
    final GMonthDay gMonthDay = (GMonthDay) input;
    final StringBuffer sb = new StringBuffer(14);

    sb.append("--");
    sb.append(paddedNumber(gMonthDay.getMonth(),2));

    sb.append('-');
    sb.append(paddedNumber(gMonthDay.getDay(),2));

    final String tzs = formatTimeZone(gMonthDay.getTimeZone());
    // A one-character zone string is the Z of a zero offset, which is left out; other offsets such
    // as +05:30 are appended.
    if (tzs.length() > 1
      ) sb.append(tzs);

    return sb.toString();
  }
}
