/*
 * Stand-in for com.orbware.licensing.LimitTimeoutException, the maker's older in-house licensing library (not
 * served by any registry). It validates nothing: no licence can be had through it, so every
 * check made with it refuses.
 */
package com.orbware.licensing;

/** Timed out waiting for a token of a licensed limit. */
public class LimitTimeoutException extends LicensingException {

    public LimitTimeoutException(String message) {
        super(message);
    }
}
