package com.jalmedex.lic.client;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 *  Used Internally to verify that the expiry date as defined in the
 *  licence is current.
 */

public class DateChecker {
	

    /*
     * This checks the date as passed in against the current system
     * date and determines if a) they are in the right format and
     * b) if the chosen expiry date is after the current system
     * date
     */
    public void check(String date) throws LicException  {

        Date expiration = null;
        try {
            SimpleDateFormat format =
                    new SimpleDateFormat(decode(""), Locale.UK);

            expiration = format.parse(date);

        } catch (Exception e) {
            throw new LicException(decode("") + date);
        }

        Calendar expCal = Calendar.getInstance();
        expCal.setTime(expiration);

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        if (cal.after(expCal)) {
            throw new LicException(decode(""));
        }
    }
    
    
	    // Reveals a string hidden by XOR with a repeating five-character key.
	    private static String decode(String in) {
	 	char[] data = in.toCharArray();
	 	for (int i = 0, len = data.length; i < len; i++) {
	 	  switch (i % 5) {
	 	    case 0:
	 	      data[i] = (char) (data[i] ^ 'K');
	 	      break;
	 	    case 1:
	 	      data[i] = (char) (data[i] ^ 'p');
	 	      break;
	 	    case 2:
	 	      data[i] = (char) (data[i] ^ 'R');
	 	      break;
	 	    case 3:
	 	      data[i] = (char) (data[i] ^ 'n');
	 	      break;
	 	    default:
	 	      data[i] = (char) (data[i] ^ '/');
	 	      break;
	 	  }
	 	}
	 	return new String(data);
	    }
    
}
