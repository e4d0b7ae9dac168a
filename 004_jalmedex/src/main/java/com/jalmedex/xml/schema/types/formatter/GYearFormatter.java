/*
 * Writes a gYear as at least four digits, e.g. 0987, with a leading minus for negative years.
 */
package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.GYear;

/**
 * Formats gYear datatypes.
 */
public class GYearFormatter extends GregorianFormatter {
  public String format(Object input) throws ClassCastException {
    final GYear gYear = (GYear) input;
    final StringBuffer sb = new StringBuffer(14);

    final int year = gYear.getYear();
    // The sign goes first and the absolute value is padded, so -45 becomes -0045 rather than
    // 00-45.
    if(year < 0) sb.append('-');
    sb.append(paddedNumber(Math.abs(year), 4));
    final String tzs = formatTimeZone(gYear.getTimeZone());
    if (tzs.length() > 1) sb.append(tzs);
    return sb.toString();
  }
}
