/*
 * Stand-in for com.orbware.licensing.LicenseExpiredException, the maker's older in-house licensing library (not
 * served by any registry). It validates nothing: no licence can be had through it, so every
 * check made with it refuses.
 */
package com.orbware.licensing;

/** The licence has expired. */
public class LicenseExpiredException extends LicensingException {

    public LicenseExpiredException(String message) {
        super(message);
    }
}
