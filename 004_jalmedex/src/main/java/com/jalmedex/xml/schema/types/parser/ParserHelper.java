package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.types.TimeZoneAware;

import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ParserHelper {

  private final static I18NHelper resources = I18NHelper.getInstance(DurationParser.class);
  /**
   * Despite the name, this is the number of milliseconds in one minute; the offset is (hours * 60
   * + minutes) * MILLIS, so "+04:30" gives 4 * 3600000 + 30 * 60000 = 16200000 ms.
   */
  private final static int MILLIS = 60 * 1000; // 1 minute

  /** map to prevent duplicate parsing */
  private static final Map timeZoneMap = Collections.synchronizedMap(new HashMap());

  //
  // PUBLIC METHODS
  //

  /**
   * Get one of:
   * <ul>
   * <li>{@link TimeZoneAware#getDefaultTimeZone()} for UTC</li>
   * <li>a new SimpleTimeZone object for offsets relative to GMT (e.g., <tt>+04:30</tt>) </li>
   * </ul>
   *
   * @exception ParseException if cannot parse into a numeric offset.
   */
  public static TimeZone getTimeZone(String string) throws ParseException {
    if (string == null) {
      return null;
    }
    // check cached values first
    TimeZone timeZone = (TimeZone) timeZoneMap.get(string);
    // Strings that parsed before are answered from the map; only successful results are stored, so
    // bad input is parsed and rejected again each time.
    if (timeZone != null) {
      return timeZone;
    }
    // not cached, try to parse
    try {
      int length = string.length();
      // A lone "Z" means UTC; every other form must be exactly six characters, such as "+HH:MM" or
      // "-HH:MM".
      if (length == 1 && string.charAt(0) == 'Z') {
          timeZone = TimeZoneAware.getDefaultTimeZone();
      }
      else if (length != 6) {
        throw new ParseException(resources.msg("xml.schema.types.helper.invalidtz", string), 0);
      }
      else {
          int hour = 0;
          int minute = 0;
          int sign = 1;
          // Only a leading '-' makes the offset negative; anything else is taken as positive.
          if (string.charAt(0) == '-') {
              String hourString = string.substring(string.indexOf('-') + 1, string.indexOf(':'));
              hour = Integer.parseInt(hourString);
              String minuteString = string.substring(string.indexOf(':') + 1);
              minute = Integer.parseInt(minuteString);
              sign = -1;
          }
          else {
              String hourString = string.substring(string.indexOf('+') + 1, string.indexOf(':'));
              hour = Integer.parseInt(hourString);
              String minuteString = string.substring(string.indexOf(':') + 1);
              minute = Integer.parseInt(minuteString);
          }
          // The zone ID is "GMT" followed by the input text, e.g. "GMT+04:30".
          timeZone = new SimpleTimeZone(sign * (MILLIS * 60 * hour + MILLIS * minute), "GMT"+string);
      }
      // remember this in case it is used again
      timeZoneMap.put(string, timeZone);
    }
    catch (ParseException pe) {
      // Rethrown as is, so the length error is not wrapped a second time by the handler below.
      throw pe;
    }
    catch (Exception e) {
        // A missing ':' or non-numeric hours or minutes end up here and report the same invalidtz
        // message as a bad length.
        throw new ParseException(resources.msg("xml.schema.types.helper.invalidtz", string), 0);
    }
    return timeZone;
  }

  /**
   * Parse an integer from the given string starting at the given index.
   *
   * @param string the string to parse.
   * @param start the starting index in the string.
   * @param len the number of characters to parse.
   * @exception ParseException if the characters cannot be parsed into an integer.
   */
  public static final int parseInt(String string, int start, int len) throws ParseException {

    int result = 0;
    int factor = 1;

    try {
      // A leading '-' counts against len, so "-12" needs len 3 and gives -12.
      if (string.charAt(start) == '-') {
        factor = -1;
        len--;
        start++;
      }

      while (--len >= 0) {
        char ch = string.charAt(start++);
        if (!Character.isDigit(ch)) {
          throw new ParseException(resources.msg("xml.schema.types.helper.invalidint", string.substring(start, start+len-1)), start);
        }
        // Digits are accumulated left to right: "0530" becomes 5, 53, 530.
        result = result * 10 + (ch - '0');
      }
    }
    catch (ParseException pe) {
      throw pe;
    }
    catch (Exception e) {
        throw new ParseException(resources.msg("xml.schema.types.helper.invalidint", string.substring(start, start+len-1)), start);
    }

    return result * factor;
  }
}
