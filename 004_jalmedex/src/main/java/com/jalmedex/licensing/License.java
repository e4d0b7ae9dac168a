package com.jalmedex.licensing;

import java.io.File;
import java.util.Calendar;
import java.util.Properties;

/**
 * A representation of a License.
 */
public interface License extends FeatureSet {

    public static final String UNLIMITED = "UNLIMITED";
    public static final String SERIAL_NUMBER = "serial.number";
    public static final String PRODUCT_CODE = "product.code";
    public static final String QUANTITY = "quantity";
    public static final String EXPIRATION_DATE = "expiration.date";
    public static final String LICENSE_KEY = "license.key";
    public static final String LICENSE_OWNER = "license.owner";
    public static final String FEATURE_SET = "feature.set";

    /**
     * Returns the license's serial number.
     */
    public String getSerialNumber();

    /**
     * Returns the license's product code.
     */
    public String getProductCode();

    /**
     * Returns the license's quantity.
     */
    public int getQuantity();

    /**
     * Returns the license's expiration date.
     */
    public Calendar getExpirationDate();

    /**
     * Returns the license's expiration date as a string.
     */
    public String getExpirationDateAsString();

    /**
     * Returns the license's key.
     */
    public String getLicenseKey();

    /**
     * Returns the license's owner.
     */
    public String getLicenseOwner();

    /**
     * Determines if the license has expired
     * according to today's date and time.
     */
    public boolean hasExpired();

    /**
     * Returns the file for this instance.
     */
    public File getFile();

    /**
     * Returns a Properties value for this instance.
     */
    public Properties toProperties();

}
