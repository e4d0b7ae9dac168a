/*
 * Turns an XML Schema time string such as 13:45:07.25+04:30 into a CCTime. Fixed positions give
 * the hour, minute and second, and an optional run of digits after a dot gives the fraction of a
 * second. Any remaining text goes to ParserHelper.getTimeZone, which accepts Z or a six-character
 * ±HH:MM offset; with no suffix the TimeZoneAware default is used, and null input yields null.
 */
package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.types.CCTime;
import com.jalmedex.xml.schema.types.SimpleTypeParser;
import com.jalmedex.xml.schema.types.TimeZoneAware;

import java.text.ParseException;
import java.util.TimeZone;

public class TimeParser implements SimpleTypeParser {

  private final static I18NHelper resources = I18NHelper.getInstance(DurationParser.class);

  /**
   * Parse a string with the grammar: <font color="blue">HH:MM:SS.F+ZZ:ZZ</font>.
   *
   * @param string The string representation to convert to a {@link CCTime}.
   * @exception ParseException if the string does not conform to the required format.
   */
  public Object parse(String string) throws ParseException {
    CCTime time = null;
    if (string != null) {
      try {
        int index;
        int length = string.length();

        // The colons must sit at indexes 2 and 5, so each field is exactly two characters; input
        // too short for charAt(5) fails below as a ParseException.
        if ((index=string.indexOf(':')) != 2 || string.charAt(index+3) != ':') {
            throw new ParseException(resources.msg("xml.schema.types.time.invalid", string), 0);
        }

        int hour = ParserHelper.parseInt(string,0,index);
        int minute = ParserHelper.parseInt(string,index+1,2);
        int second = ParserHelper.parseInt(string,index+4,2);

        // parse the fractional second
        index = 8;
        double millis = 0d;
        // For 07.25 the loop stops at the first non-digit, leaving index on the zone suffix, and
        // the value is 25 / 100 = 0.25; a dot with no digits gives 0.
        if (index < length && string.charAt(index) == '.') {
          char ch;
          long divisor = 1;
          long fractionalSecond = 0;
          while (++index < length && Character.isDigit(ch=string.charAt(index))) {
            fractionalSecond = (fractionalSecond * 10) + (ch - '0');
            divisor *= 10;
          }
          millis = (double)fractionalSecond / divisor;
        }

        TimeZone timeZone = null;
        if (index < length) {
          String suffix = string.substring(index);
          timeZone = ParserHelper.getTimeZone(suffix);
        }
        else {
          // get default time zone (if available)
          timeZone = TimeZoneAware.getDefaultTimeZone();
        }

        time = new CCTime(hour, minute, second, millis, timeZone);
      }
      catch (ParseException pe) {
        throw pe;
      }
      catch (Exception e) {
        // Index and number-format failures from malformed input surface here as a ParseException
        // at offset 0.
        throw new ParseException(resources.msg("xml.schema.types.time.invalid", string), 0);
      }
    }
    return time;
  }

}
