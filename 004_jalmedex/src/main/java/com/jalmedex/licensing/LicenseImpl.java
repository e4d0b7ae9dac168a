package com.jalmedex.licensing;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Properties;

/**
 * A representation of a License.
 */
public class LicenseImpl implements License {

    private static final String MODULE = (LicenseImpl.licenseImplClass == null ? (licenseImplClass = classForName("com.jalmedex.licensing.LicenseImpl")) : LicenseImpl.licenseImplClass).getName();
    private static final Logger logger = LogControl.getLogger(MODULE);
    private static final I18NHelper resources = I18NHelper.getInstance(LicenseImpl.licenseImplClass == null ? (licenseImplClass = classForName("com.jalmedex.licensing.LicenseImpl")) : LicenseImpl.licenseImplClass);

    private static final KeyChecker keychecker = new CCKeyChecker();

    private File file;
    private String serialNumber, productCode, licenseKey, licenseOwner;
    private int quantity;
    private Calendar expirationDate;
    private FeatureSet features;
    private Properties properties;

    /**
     * Constructs an instance of this class from the specified file.
     *
     * @param license The input file
     * @exception java.io.IOException
     * @exception com.jalmedex.licensing.InvalidLicenseException
     */
    public LicenseImpl(File license) throws IOException, InvalidLicenseException {

        // open a properties file
        Properties info = new Properties();
        try (FileInputStream in = new FileInputStream(license)) {
            info.load(in);
        }

        setInfo(license, info);
    }

    /**
     * Constructs an instance of this class from the specified file and
     * Properties instance.
     *
     * @param license The input file
     * @exception com.jalmedex.licensing.InvalidLicenseException
     */
    public LicenseImpl(File license, Properties info) throws InvalidLicenseException {
        setInfo(license, info);
    }

    private void setInfo(File file, Properties info) throws InvalidLicenseException {
        setFile(file);
        setSerialNumber(info);
        setProductCode(info);
        setFeatures(info);
        setQuantity(info);
        setExpirationDate(info);
        setLicenseKey(info);
        setLicenseOwner(info);
        setProperties(info);
    }

    /**
     * Returns the license's serial number.
     */
    public String getSerialNumber() { return serialNumber; }

    /**
     * Returns the license's product code.
     */
    public String getProductCode()  { return productCode; }

    /**
     * Returns the license's quantity.
     */
    public int getQuantity()        { return quantity; }

    /**
     * Returns the license's expiration date.
     */
    public Calendar getExpirationDate() { return expirationDate; }

    /**
     * Returns the license's expiration date as a string.
     */
    public String getExpirationDateAsString() { return LicensingUtils.toString(getExpirationDate()); }

    /**
     * Returns the license's key.
     */
    public String getLicenseKey()   { return licenseKey; }

    /**
     * Returns the license's owner.
     */
    public String getLicenseOwner() { return licenseOwner; }

    /**
     * Determines if the license has expired on today's date.
     */
    public boolean hasExpired() {
        Calendar expired = getExpirationDate();
        Calendar today = getTodaysDate();

        return ((expired == null) ? false : (expired.before(today)));
    }

    /**
     * Returns the file for this instance.
     */
    public File getFile() { return file; }

    /**
     * Returns a Properties value for this instance.
     */
    public Properties toProperties() { return properties; }

    /**
     * Returns true if the given feature is enabled in this instance.
     *
     * @param feature The feature to verify
     * @return True if the given feature is enabled
     */
    public boolean isEnabled(Long feature) {
        return features.isEnabled(feature);
    }

    /**
     * Returns an array of all enabled features in this instance.
     *
     * @return An array with all enabled features, if none are, then
     * an empty array is returned
     */
    public Long[] getEnabled() {
        return features.getEnabled();
    }

    /**
     * Returns an array of all enabled feature ids in this instance.
     *
     * @return An array with all enabled features ids, if none are, then
     * an empty array is returned
     */
    public String[] getEnabledIds() {
        return features.getEnabledIds();
    }

    /**
     * Returns an array of all enabled feature descriptions in this instance.
     *
     * @return An array with all enabled features' descriptions, if none are,
     * then an empty array is returned
     */
    public String[] getEnabledDescriptions() {
        return features.getEnabledDescriptions();
    }

    /**
     * Returns true if the given feature is disabled in this instance.
     *
     * @param feature The feature to verify
     * @return True if the given feature is disabled
     */
    public boolean isDisabled(Long feature) {
        return features.isDisabled(feature);
    }

    /**
     * Returns an array of all disabled features in this instance.
     *
     * @return An array with all disabled features, if none are, then
     * an empty array is returned
     */
    public Long[] getDisabled() {
        return features.getDisabled();
    }

    /**
     * Returns an array of all disabled feature ids in this instance.
     *
     * @return An array with all disabled features ids, if none are, then
     * an empty array is returned
     */
    public String[] getDisabledIds() {
        return features.getDisabledIds();
    }

    /**
     * Returns an array of all disabled feature descriptions in this instance.
     *
     * @return An array with all disabled features' descriptions, if none are,
     * then an empty array is returned
     */
    public String[] getDisabledDescriptions() {
        return features.getDisabledDescriptions();
    }

    public String toString() {
        StringBuffer buff = new StringBuffer(getClass().getName());
        buff.append("[");
        buff.append("file").append('=').append(file.getAbsolutePath());
        buff.append(", ");
        buff.append(License.SERIAL_NUMBER).append('=').append(getSerialNumber());
        buff.append(", ");
        buff.append(License.PRODUCT_CODE).append('=').append(getProductCode());
        buff.append(", ");
        buff.append(License.QUANTITY).append('=').append(getQuantity());
        buff.append(", ");
        buff.append(License.EXPIRATION_DATE).append('=').append(getExpirationDateAsString());
        buff.append(", ");
        buff.append(License.LICENSE_KEY).append('=').append(getLicenseKey());
        buff.append(", ");
        buff.append(License.LICENSE_OWNER).append('=').append(getLicenseOwner());
        buff.append(", ");
        buff.append(License.FEATURE_SET).append('=').append(features);
        buff.append(']');

        return buff.toString();
    }

    protected void setFile(File file) {
        this.file = file;
    }

    protected void setSerialNumber(Properties properties) throws InvalidLicenseException {
        serialNumber = getProperty(License.SERIAL_NUMBER, properties);
    }

    protected void setProductCode(Properties properties) throws InvalidLicenseException {
        productCode = getProperty(License.PRODUCT_CODE, properties);
    }

    protected void setQuantity(Properties properties) throws InvalidLicenseException {
        try {
            quantity = Integer.parseInt(getProperty(License.QUANTITY, properties));

            if (quantity<1) throw new InvalidLicenseException(resources.msg("quantity.invalid.number", getFile(), getProperty(License.QUANTITY, properties)), getFile(), License.QUANTITY, properties);
        } catch (NumberFormatException exc) {
            throw new InvalidLicenseException(resources.msg("quantity.not.a.number", getFile(), getProperty(License.QUANTITY, properties)), getFile(), License.QUANTITY, properties);
        }
    }

    protected void setExpirationDate(Properties properties) throws InvalidLicenseException {
        try {
            String property = getProperty(License.EXPIRATION_DATE, properties);
            expirationDate = LicensingUtils.toCalendar(property);
        } catch (ParseException exc) {
            throw new InvalidLicenseException(resources.msg("expiration.date.not.a.date", getFile(), getProperty(License.EXPIRATION_DATE, properties)), getFile(), License.EXPIRATION_DATE, properties);
        }
    }

    protected void setLicenseKey(Properties properties) throws InvalidLicenseException {
        // get the license key itself
        licenseKey = getProperty(License.LICENSE_KEY, properties);

        // create a 'signature'
        keychecker.startProcessing();
        keychecker.processProperty(License.SERIAL_NUMBER, properties.getProperty(License.SERIAL_NUMBER));
        keychecker.processProperty(License.PRODUCT_CODE, properties.getProperty(License.PRODUCT_CODE));
        keychecker.processProperty(License.QUANTITY, properties.getProperty(License.QUANTITY));
        keychecker.processProperty(License.EXPIRATION_DATE, properties.getProperty(License.EXPIRATION_DATE));
        keychecker.processProperty(License.LICENSE_OWNER, properties.getProperty(License.LICENSE_OWNER));
        keychecker.processProperty(License.FEATURE_SET, properties.getProperty(License.FEATURE_SET));
        keychecker.finishProcessing();

        // compare the given key to the 'signature'
        if (!keychecker.isValidLicenseKey(licenseKey))
            throw new InvalidLicenseException(resources.msg("license.key.invalid", getFile(), licenseKey), getFile(), License.LICENSE_KEY, properties);
    }

    protected void setLicenseOwner(Properties properties) throws InvalidLicenseException {
        licenseOwner = getProperty(License.LICENSE_OWNER, properties);
    }

    protected void setFeatures(Properties properties) throws InvalidLicenseException {
        try {
            long code = Long.parseLong(getProperty(License.FEATURE_SET, properties));
            features = new FeatureSetImpl(code);
        } catch (NumberFormatException exc) {
            throw new InvalidLicenseException(resources.msg("feature.set.not.a.number", getFile(), getProperty(License.FEATURE_SET, properties)), getFile(), License.FEATURE_SET, properties);
        }
    }

    protected void setProperties(Properties properties) {
        this.properties = properties;
    }

    private String getProperty(String property, Properties properties) throws InvalidLicenseException {
        String value = properties.getProperty(property);
        if (value == null)
            throw new InvalidLicenseException(resources.msg("property.not.found", property, getFile()), getFile(), property, properties);

        return value;
    }

    private Calendar getTodaysDate() {
        return Calendar.getInstance();
    }

    // Loads the named class, rethrowing a missing class as an error.
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static Class licenseImplClass;
}
