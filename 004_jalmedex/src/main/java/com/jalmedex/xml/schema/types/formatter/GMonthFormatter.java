/*
 * Writes a gMonth as --MM-- with the month padded to two digits, e.g. --03--.
 */
package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.GMonth;

/**
 * Formats gMonth datatypes.
 */
public class GMonthFormatter extends GregorianFormatter {
  public String format(Object input) throws ClassCastException {
    final GMonth gMonth = (GMonth) input;
    final StringBuffer sb = new StringBuffer(12);

    sb.append("--");
    if(gMonth.getMonth() < 10)
      sb.append('0').append(gMonth.getMonth());
    else
      sb.append(gMonth.getMonth());

    sb.append("--");

    final String tzs = formatTimeZone(gMonth.getTimeZone());
    // The Z that formatTimeZone gives for a zero offset is its only one-character result, so it is
    // dropped.
    if(tzs.length() > 1) sb.append(tzs);

    return sb.toString();
  }
}
