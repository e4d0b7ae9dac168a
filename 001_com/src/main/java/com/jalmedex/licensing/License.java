/*
 * Interface that adds license details to the FeatureSet queries: serial number, product code,
 * quantity, expiry date, owner, key and backing file, plus export as Properties.
 */
package com.jalmedex.licensing;

import java.io.File;
import java.util.Calendar;
import java.util.Properties;

/**
 * Constants and accessors relating to a license.
 */
public interface License extends FeatureSet
{
    /**
     * These are compile-time constants, so their values are copied into classes that use them; if
     * a value changes, those classes must be recompiled.
     */
    public final static String UNLIMITED = "";
    public final static String SERIAL_NUMBER = "";
    public final static String PRODUCT_CODE = "";
    public final static String QUANTITY = "";
    public final static String EXPIRATION_DATE = "";
    public final static String LICENSE_KEY = "";
    public final static String LICENSE_OWNER = "";
    public final static String FEATURE_SET = "";

    public String getSerialNumber();
    public String getProductCode();
    public int getQuantity();
    /**
     * The same date in two forms; LicenseExpiredException puts the string form into its message.
     */
    public Calendar getExpirationDate();
    public String getExpirationDateAsString();
    public String getLicenseKey();
    public String getLicenseOwner();
    public boolean hasExpired();
    public File getFile();
    public Properties toProperties();
}
