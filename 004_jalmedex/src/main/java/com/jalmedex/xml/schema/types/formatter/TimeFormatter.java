package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.DateTimeBase;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * This is the Time formatter
 */
public class TimeFormatter extends GregorianFormatter {
  public String format(Object input) {
    String formatted = null;

    Calendar cld = null;
    if(input != null) {
      cld = getCalendar(input);
    }

    if(cld != null) {
      // Without a DateTimeBase, only millisecond precision is available: 250 ms gives 0.25.
      final double frac =
        (input instanceof DateTimeBase)
        ? ((DateTimeBase) input).getFractionOfSecond(): //fraction of a second
        ((double) cld.get(cld.MILLISECOND))/1000;

      final StringBuffer buf = new StringBuffer(20);
      // Writes HH:mm:ss with an optional fraction, then always the zone, including "Z".
      appendBasicTime(cld, frac, buf);
      TimeFormatter.appendTimeZone(cld, buf);
      formatted = buf.toString();
    }

    return formatted;
  }

  /**
   * Appends the time string to the buffer, using the time
   * data from the calendar.
   * @param toFormat Calendar to get information from
   * @param fraction value to add, that is decimal value of seconds
   * @param buf buffer to append to
   */
  protected static void appendBasicTime(
    Calendar toFormat, double fraction, StringBuffer buf) {

    // HOUR_OF_DAY is the 24-hour field, 0..23, so 3 PM is written as "15".
    buf
      .append(paddedNumber(toFormat.get(toFormat.HOUR_OF_DAY), 2))
      .append(':')
      .append(paddedNumber(toFormat.get(toFormat.MINUTE), 2))
      .append(':')
      .append(paddedNumber(toFormat.get(toFormat.SECOND), 2));

    // A zero fraction writes no decimal part, so whole seconds appear as "12:00:00". The fraction
    // must be in [0, 1) for its text to begin "0.": 0.25 adds ".25".
    if(fraction > 0) {
      final String str = BigDecimal.valueOf(fraction).stripTrailingZeros().toPlainString();
      buf.append('.').append(str.substring(2)); //because "0.3456".substring(2) == "3456"
    }
  }
}
