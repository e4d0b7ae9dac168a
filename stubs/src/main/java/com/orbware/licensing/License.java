/*
 * Stand-in for com.orbware.licensing.License, the maker's older in-house licensing library (not
 * served by any registry). It validates nothing: no licence can be had through it, so every
 * check made with it refuses.
 */
package com.orbware.licensing;

/** A licence. */
public interface License {

    void validate() throws LicensingException;

    Limit getLimit(String key, String description) throws LicensingException;
}
