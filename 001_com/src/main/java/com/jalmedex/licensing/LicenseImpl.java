/*
 * Reads license fields from a Properties source, checks each one as it is read, and exposes them
 * through the License interface. Both constructors end in load, which runs the field loaders in a
 * fixed order; each loader pulls a required key through requireProperty and throws
 * InvalidLicenseException on a missing or malformed value. loadLicenseKey feeds six raw property
 * values to one static processor shared by all instances before testing the key. Feature queries
 * are delegated to a FeatureSetImpl built from a numeric mask, and the Properties object given to
 * load is kept and returned by toProperties.
 */
package com.jalmedex.licensing;

import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Properties;

public class LicenseImpl implements License {

    private File file;
    private String serialNumber;
    private String productCode;
    private int quantity;
    private Calendar expirationDate;
    private String licenseKey;
    private String licenseOwner;
    /**
     * Set by loadFeatures; every feature query below delegates to it.
     */
    private FeatureSet features;
    private Properties properties;

    /**
     * The class used for message lookups is resolved once and cached in __cls, so the ternary
     * calls load only when __cls is still null.
     */
    private static final I18NHelper messages = I18NHelper.getInstance(LicenseImpl.__cls == null ? (LicenseImpl.__cls = load(d(""))) : LicenseImpl.__cls);
    /**
     * Static, so every LicenseImpl runs its key check on this same object; loadLicenseKey calls
     * startProcessing before feeding it values.
     */
    private static final a processor = new c();

    /**
     * The stream is closed by try-with-resources before load runs, and it is closed even if
     * reading fails; IOException from opening or reading propagates to the caller.
     */
    public LicenseImpl(File file) throws IOException, InvalidLicenseException {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        load(file, properties);
    }
    
    /**
     * Uses the given properties without reading the file; the file is only recorded for getFile
     * and for the exception messages.
     */
    public LicenseImpl(File file, Properties properties) throws InvalidLicenseException {
        load(file, properties);
    }
    
    /**
     * setFile must run first because every InvalidLicenseException built by the later loaders
     * passes getFile(); the first loader that throws stops the rest, so no half-built object is
     * returned.
     */
    private void load(File file, Properties properties) throws InvalidLicenseException {
        setFile(file);
        loadSerialNumber(properties);
        loadProductCode(properties);
        loadFeatures(properties);
        loadQuantity(properties);
        loadExpirationDate(properties);
        loadLicenseKey(properties);
        loadLicenseOwner(properties);
        setProperties(properties);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getProductCode() {
        return productCode;
    }
    
    public int getQuantity() {
        return quantity;
    }
    
    public Calendar getExpirationDate() {
        return expirationDate;
    }
    
    public String getExpirationDateAsString() {
        return LicensingUtils.toString(getExpirationDate());
    }
    
    public String getLicenseKey() {
        return licenseKey;
    }
  
    public String getLicenseOwner() {
        return licenseOwner;
    }

    public boolean hasExpired() {
        Calendar expirationDate = getExpirationDate();
        Calendar now = now();
        // A null expiration date counts as never expired; otherwise the date is compared with the
        // current time on each call, so the answer can change while the object lives.
        return expirationDate == null ? false : expirationDate.before(now);
    }

    public File getFile() {
        return file;
    }

    public Properties toProperties() {
        // Returns the stored object itself, so a caller's changes to it show up in later calls.
        return properties;
    }
    
    public boolean isEnabled(Long id) {
        return features.isEnabled(id);
    }

    public Long[] getEnabled() {
        return features.getEnabled();
    }

    public String[] getEnabledIds() {
        return features.getEnabledIds();
    }

    public String[] getEnabledDescriptions() {
        return features.getEnabledDescriptions();
    }

    public boolean isDisabled(Long id) {
        return features.isDisabled(id);
    }

    public Long[] getDisabled() {
        return features.getDisabled();
    }

    public String[] getDisabledIds() {
        return features.getDisabledIds();
    }

    public String[] getDisabledDescriptions() {
        return features.getDisabledDescriptions();
    }

    /**
     * Builds a bracketed text of key=value pairs; while LicensingUtils.g is nonzero, each call
     * also flips the static LicensingException.flag.
     */
    public String toString() {
        int g = LicensingUtils.g;
        
        String s = getClass().getName() +
        d("")   + file.getAbsolutePath() +
        d("")  + d("") + '=' + getSerialNumber() +
        d("")  + d("") + '=' +
        getProductCode() + d("") +
        d("") + '=' + getQuantity() +
        d("") + d("") +
        '=' + getExpirationDateAsString() + d("") +
        d("")    + '=' + getLicenseKey() +
        d("") + d("") + '=' +
        getLicenseOwner() + d("") +
        d("") + '=' + features + ']';

        if (g != 0) {
            LicensingException.flag = !LicensingException.flag;
        }
        return s;
    }

    /// protected access /////////////////////////////////////////

    protected void setFile(File file) {
        this.file = file;
    }

    protected void loadSerialNumber(Properties properties) throws InvalidLicenseException {
        serialNumber = requireProperty(d(""), properties);
    }

    protected void loadProductCode(Properties properties) throws InvalidLicenseException {
        productCode = requireProperty(d(""), properties);
    }

    protected void loadQuantity(Properties properties) throws InvalidLicenseException {
        try {
            // For example, "5" gives 5 and passes, "0" parses but fails the minimum of 1, and
            // "abc" throws NumberFormatException; all three failures end in
            // InvalidLicenseException.
            quantity = Integer.parseInt(requireProperty(d(""), properties));
            // This throw is not caught by the NumberFormatException handler below, so it reaches
            // the caller unchanged.
            if (quantity < 1)
                throw new InvalidLicenseException(messages.msg(d(""), getFile(), requireProperty(d(""), properties)), getFile(), d(""), properties);
        } catch (NumberFormatException e) {
            throw new InvalidLicenseException(messages.msg(d(""), getFile(), requireProperty(d(""), properties)), getFile(), d(""), properties);
        }
    }

    protected void loadExpirationDate(Properties properties) throws InvalidLicenseException {
        try {
            // The text is parsed by LicensingUtils.toCalendar; a ParseException is rethrown as
            // InvalidLicenseException, with the raw value fetched again for the message.
            expirationDate = LicensingUtils.toCalendar(requireProperty(d(""), properties));
        } catch (ParseException e) {
            throw new InvalidLicenseException(messages.msg(d(""), getFile(), requireProperty(d(""), properties)), getFile(), d(""), properties);
        }
    }

    protected void loadLicenseKey(Properties properties) throws InvalidLicenseException {
        int g = LicensingUtils.g;
        
        // The key must be present before the processor runs; a missing key stops loading here.
        licenseKey = requireProperty(d(""), properties);
        
        // Check validity of license
        processor.startProcessing();
        // getProperty returns null for an absent key, unlike requireProperty, so processProperty
        // can receive null values here.
        processor.processProperty(d(""), properties.getProperty(d("")));
        processor.processProperty(d(""), properties.getProperty(d("")));
        processor.processProperty(d(""), properties.getProperty(d("")));
        processor.processProperty(d(""), properties.getProperty(d("")));
        processor.processProperty(d(""), properties.getProperty(d("")));
        processor.processProperty(d(""), properties.getProperty(d("")));
        processor.finishProcessing();

        if (!processor.isValidLicenseKey(licenseKey))
            throw new InvalidLicenseException(messages.msg(d(""), getFile(), licenseKey), getFile(), d(""), properties);

        // Runs only after the key has passed the check; while LicensingException.flag is set, it
        // raises LicensingUtils.g by one.
        if (LicensingException.flag) {
            g++; 
            LicensingUtils.g = g;
        }
        
    }

    protected void loadLicenseOwner(Properties properties) throws InvalidLicenseException {
        licenseOwner = requireProperty(d(""), properties);
    }

    protected void loadFeatures(Properties properties) throws InvalidLicenseException {
        try {
            // The mask text is parsed as a signed decimal long, so "5" gives 5; any text that is
            // not a number becomes InvalidLicenseException.
            long mask = Long.parseLong(requireProperty(d(""), properties));
            features = new FeatureSetImpl(mask);
        } catch (NumberFormatException e) {
            throw new InvalidLicenseException(messages.msg(d(""), getFile(), requireProperty(d(""), properties)), getFile(), d(""), properties);
        }
    }

    protected void setProperties(Properties properties) {
        this.properties = properties;
    }
    
    /// private access /////////////////////////////////////////

    private String requireProperty(String key, Properties properties) throws InvalidLicenseException {
        // Only a null value is rejected, so a key present with an empty value passes;
        // Properties.getProperty also searches the object's defaults.
        String propertyValue = properties.getProperty(key);
        if (propertyValue == null) {
            throw new InvalidLicenseException(messages.msg(d(""), key, getFile()), getFile(), key, properties);
        }
        return propertyValue;
    }
    
    private Calendar now() {
        // A fresh Calendar for the current moment in the default time zone and locale on every
        // call.
        return Calendar.getInstance();
    }
    
    /**
     * Cache for the class resolved when messages is set up.
     */
    static Class __cls;

    // Resolves a class by name
    static Class load(String s) { try { return Class.forName(s); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } }

    // Decodes an encoded string literal
    private static String d(String s) {
        char[] cs = s.toCharArray();

        int n = cs.length, i = 0, s1;
        do {
            // Each character is XORed with one of five fixed values chosen by its index modulo 5,
            // so applying d twice returns the input.
            cs[i] ^= ((s1 = i % 5) == 0) ? 0x33 : (s1 == 1) ? 0x65 : (s1 == 2) ? 0x7a : (s1 == 3) ? 0x71 : 0x1e;
        } while (++i < n);

        return new String(cs);
    }

}
