/*
 * Writes a dateTime string as date, 'T', time with any fraction of a second, then time zone,
 * reusing DateFormatter.appendBasicDate and TimeFormatter.appendBasicTime on one Calendar.
 */
package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.DateTimeBase;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Formats dateTime types. Internally, uses TimeFormatter and DateFormatter
 * to do most of the work.
 */
public class DateTimeFormatter extends GregorianFormatter {
  public String format(Object input) {
    String formatted = null;

    Calendar cld = null;
    if(input != null) {
      cld = getCalendar(input);
    }

    if(cld != null) {
      double frac;
      // The fraction comes from the DateTimeBase itself, otherwise from the Calendar's
      // milliseconds.
      if(input instanceof DateTimeBase) {
        frac = ((DateTimeBase) input).getFractionOfSecond();

      } else {
        frac = ((double) cld.get(cld.MILLISECOND))/1000;
        if(input instanceof Timestamp) { //nanoseconds already contain the milliseconds
          final Timestamp ts = (Timestamp) input;
          // A Timestamp's nanos already include the milliseconds, so they replace that value:
          // 500000000 nanos give 0.5.
          frac = ((double) ts.getNanos())/(1000*1000*1000);
        }
      }

      final StringBuffer buf = new StringBuffer(34);
      DateFormatter.appendBasicDate(cld, buf);
      buf.append('T');
      TimeFormatter.appendBasicTime(cld, frac, buf);
      appendTimeZone(cld, buf);
      formatted = buf.toString();
    }

    return formatted;
  }
}
