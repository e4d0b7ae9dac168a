package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.types.DateTimeBase;
import com.jalmedex.xml.schema.types.SimpleTypeFormatter;
import com.jalmedex.xml.schema.types.TimeZoneAware;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class provides common methods in formatting gregorian year and date values.
 */
public abstract class GregorianFormatter implements SimpleTypeFormatter {
  private final static I18NHelper resources =
                    I18NHelper.getInstance(GregorianFormatter.class);

  private final static boolean omitZtimeZone = false;

  /**
   * Formats the TimeZone as a time zone (JDK java.util.TimeZone).
   */
  public static String formatTimeZone(TimeZone timeZone) {
    // Only the raw offset is read, not the offset at a given instant. The result is "Z" or a sign
    // followed by "hh:mm".
    final int rawOffset = timeZone.getRawOffset();

    int offset = rawOffset;

    if (offset == 0) return "Z";

    // The offset is in milliseconds: 19800000 gives 330 minutes, so hours 5 and minutes 30,
    // written as "05:30".
    int minutes = Math.abs(offset/60000);
    int hours = minutes/60;
    minutes = minutes % 60;
    String hs = null;
    if (hours < 10) hs = (new StringBuffer()).
        append("0").append(hours).toString();
    else hs = String.valueOf(hours);
    String ms = null;
    if (minutes < 10) ms = (new StringBuffer()).
        append("0").append(minutes).toString();
    else ms = String.valueOf(minutes);

    if (timeZone.getRawOffset() >= 0) {
      return (new StringBuffer()).append("+").append(hs).append(":").
          append(ms).toString();
    } else {
      return (new StringBuffer()).append("-").append(hs).append(":").
          append(ms).toString();
    }
  }

  /**
   * Internal method to get a java.util.Calendar representation of the
   * passed in value. Used internally by formatting methods.
   */
  protected static Calendar getCalendar(Object input) {
    // Callers check for null first, because null reaches the else branch and fails in getClass().
    // A Calendar input is returned as the same object.
    Calendar cld = null;
    if(input instanceof Calendar) {
      cld = (Calendar) input;

    } else if(input instanceof Date) {
      //dates are formatted in UTC
      cld = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      // Date input is read in UTC, so the output carries "Z".
      cld.setTime((Date) input);

    } else if(input instanceof DateTimeBase) {
      cld = ((DateTimeBase) input).getCalendar();

    } else if(input instanceof Number) {
      cld = Calendar.getInstance(TimeZoneAware.getDefaultTimeZone());
      // A Number is taken as milliseconds since the epoch; longValue drops any fraction, so 1500.9
      // becomes 1500.
      cld.setTime(new Date(((Number) input).longValue()));

    } else {
      throw new IllegalArgumentException(
              resources.msg(
                "xml.schema.types.date.invalid",
                input.getClass().getName()
              )
            );
    }

    return cld;
  }

  /**
   * Appends the calendar's time zone to the enclosed StringBuffer.
   */
  protected static void appendTimeZone(Calendar toFormat, StringBuffer buf) {
    // The zone is always appended, including "Z", unlike the g* formatters, which omit it.
    final String tzs = formatTimeZone(toFormat.getTimeZone());
    buf.append(tzs);
  }

  /**
   * Formats the number to have a minimum length. That is,
   * add leading zeroes as needed to ensure number is at least min length
   * long.
   */
  protected static String paddedNumber(int num, int min) {
    // Padding never truncates: (7, 2) gives "07" and (12345, 4) stays "12345". Zeros go before a
    // minus sign, so (-5, 4) gives "00-5".
    String numStr = String.valueOf(num);
    if(numStr.length() < min) {
      final StringBuffer buf = new StringBuffer(min);
      int rest = min - numStr.length();
      while(rest-- > 0) buf.append('0');

      buf.append(numStr);
      numStr = buf.toString();
    }

    return numStr;
  }
}
