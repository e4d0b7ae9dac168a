/*
 * Stand-in for com.orbware.licensing.Limit, the maker's older in-house licensing library (not
 * served by any registry). It validates nothing: no licence can be had through it, so every
 * check made with it refuses.
 */
package com.orbware.licensing;

/** A licensed limit (such as concurrent connections). */
public interface Limit {

    void acquire() throws LicensingException;

    void release();
}
