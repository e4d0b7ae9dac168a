/*
 * Writes a Duration as a string such as -P1Y2MT3H: sign, date part, then time part, leaving out
 * every field that is not above zero.
 */
package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.Duration;
import com.jalmedex.xml.schema.types.SimpleTypeFormatter;

public class DurationFormatter implements SimpleTypeFormatter {

  /**
   * Input must be a Duration; any other type throws ClassCastException from the cast.
   */
  public String format(Object input) throws ClassCastException {
    final Duration duration = (Duration) input;
    final StringBuffer sb = new StringBuffer(30);
    String result;

    // A zero duration gives the fixed P0D instead of a bare P.
    if (duration.isZero()) {
      result = "P0D";
      
    } else {
      if(duration.isNegative()) {
        sb.append('-');
      }
      
      sb.append('P');
      
      if(!duration.isDateZero()) {
        if(duration.getYear() > 0) {
          sb.append(duration.getYear()).append('Y');          
        }
  
        if(duration.getMonth() > 0) {
          sb.append(duration.getMonth()).append('M');
        }
  
        if(duration.getDay() > 0) {
          sb.append(duration.getDay()).append('D');
        }
      }
      
      // 'T' is written only when isTimeZero is false, so a date-only duration such as P1D has no
      // trailing T.
      if(!duration.isTimeZero()) {
        sb.append('T');
        if(duration.getHour() > 0) {
          sb.append(duration.getHour()).append('H');          
        }
  
        if(duration.getMinute() > 0) {
          sb.append(duration.getMinute()).append('M');
        }
        
        if(duration.getSecond() > 0) {
          sb.append(duration.getSecond()).append('S');
        }
      }
      
      result = sb.toString();
    }

    return result;
  }
}
