package com.jalmedex.lic.client;

import static org.junit.jupiter.api.Assertions.*;

import com.jalmedex.lic.client.checker.CheckLicence;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The old-scheme licence checks: no key is made here, so a key is only ever refused; the expiry
 * date check, which runs after the key check, is driven on its own.
 */
class LicenceCheckTest
{
    static final String MADE_UP_KEY = "0123-4567-89ab-cdef-0123-4567-89ab-cdef";

    @Test
    void madeUpKeyReportedInvalid() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            CheckLicence.main(new String[] {"CC40", "ACME", "01-Jan-2099", MADE_UP_KEY});
        } finally {
            System.setOut(out);
        }
        assertEquals("CheckLicence: licence invalid", buf.toString("UTF-8").trim());
    }

    @Test
    void pastExpiryDateRefused() throws Exception
    {
        DateChecker dates = new DateChecker();
        LicException e = assertThrows(LicException.class, () -> dates.check("01-Jan-2000"));
        assertEquals("Licence expired", e.getMessage());
        e = assertThrows(LicException.class, () -> dates.check("2099-01-01"));
        assertEquals("Invalid date: 2099-01-01", e.getMessage());
        dates.check("31-Dec-2099");
    }
}
