/*
 * Stand-in for com.orbware.licensing.LicenseManager, the maker's older in-house licensing library (not
 * served by any registry). It validates nothing: no licence can be had through it, so every
 * check made with it refuses.
 */
package com.orbware.licensing;

/** Hands out licences. This stand-in has none to give and always refuses. */
public class LicenseManager {

    public static final String NO_LICENSE = "NO VALID LICENSE FOUND.";

    public static License getLicense(String licenseName) throws LicensingException {
        throw new LicensingException(NO_LICENSE + " (" + licenseName + ")");
    }

    public static License getLicense(String[] licenseNames) throws LicensingException {
        throw new LicensingException(NO_LICENSE + " (" + String.join(", ", licenseNames) + ")");
    }
}
