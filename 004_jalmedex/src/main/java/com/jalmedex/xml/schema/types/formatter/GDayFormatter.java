/*
 * Writes a gDay as ---DD, e.g. ---05, followed by the time zone unless formatTimeZone returned the
 * one-character Z of a zero offset.
 */
package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.GDay;

/**
 * Formats gDay datatypes.
 */
public class GDayFormatter extends GregorianFormatter {
  public String format(Object input) throws ClassCastException {
    final GDay gDay = (GDay) input;
    final StringBuffer sb = new StringBuffer(20);

    sb.append("---");
    if(gDay.getDay() < 10) sb.append('0');
    sb.append(gDay.getDay());
    final String tzs = formatTimeZone(gDay.getTimeZone());
    if (tzs.length() > 1) sb.append(tzs);
    return sb.toString();
  }
}
