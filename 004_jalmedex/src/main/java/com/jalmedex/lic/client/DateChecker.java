/*
 * Parses a licence expiry date as day, three-letter month and four-digit year in the UK locale,
 * and throws LicException when the text cannot be parsed or the date has passed.
 */
package com.jalmedex.lic.client;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class checks an expiry date
 */
public class DateChecker {
    public DateChecker() {
    }

    public void check(String expiryDate) throws LicException {
        Date expDate = null;

        try {
            SimpleDateFormat sd = new SimpleDateFormat("dd-MMM-yyyy", Locale.UK);

            // Any exception from parsing is reported as an invalid date.
            expDate = sd.parse(expiryDate);
        } catch (Exception ex) {
            throw new LicException("Invalid date: " + expiryDate);
        }

        Calendar expires = Calendar.getInstance();

        expires.setTime(expDate);

        Calendar today = Calendar.getInstance();

        today.setTime(new Date());

        // The parsed date is midnight at the start of the expiry day, so the licence counts as
        // expired from just after that midnight.
        if (today.after(expires)) {
            throw new LicException("Licence expired");
        }
    }
}
