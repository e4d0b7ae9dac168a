/*
 * Stand-in for com.orbware.licensing.LicensingException, the maker's older in-house licensing library (not
 * served by any registry). It validates nothing: no licence can be had through it, so every
 * check made with it refuses.
 */
package com.orbware.licensing;

/** No valid licence, or a licence that cannot be used. */
public class LicensingException extends Exception {

    public LicensingException(String message) {
        super(message);
    }
}
