package com.jalmedex.licensing;

import com.jalmedex.licensing.util.HexUtils;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * A base utility for checking a license key.
 */
abstract class KeyCheckerImpl implements KeyChecker {

    protected static final Logger logger = LogControl.getLogger((KeyCheckerImpl.keyCheckerClass == null ? (keyCheckerClass = classForName("com.jalmedex.licensing.KeyChecker")) : KeyCheckerImpl.keyCheckerClass).getName());

    protected byte[] licenseData;
    protected StringBuffer buff = new StringBuffer(1000);

    /**
     * Resets the buffer for a new set of properties.
     */
    public void startProcessing() {
        buff = new StringBuffer(1000);
    }

    /**
     * Appends the specified property to the license data.
     *
     * @param key The property key
     * @param value The property value
     */
    public void processProperty(String key, String value) {
        buff.append(key);
        buff.append("=");
        buff.append(value);
        buff.append(" ");
    }

    public void finishProcessing() {
        licenseData = buff.toString().getBytes();
        buff.setLength(0);
    }

    public byte[] getLicenseData() {
        return licenseData;
    }

    /**
     * Checks the given license key against this class's data.
     *
     * @return True if the license key matches the license data.
     */
    public final boolean isValidLicenseKey(String licenseKey) {

        // decode the supplied key into bytes
        byte[] keyData = decodeLicenseKey(licenseKey);
        
        return checkLicenseData(licenseData, keyData);
    }

    byte[] decodeLicenseKey(String licenseKey) {
        return HexUtils.decode(licenseKey);
    }

    /**
     * Checks the given license data against the given key data.
     *
     * @return True if the key data matches the license data.
     */
    abstract boolean checkLicenseData(byte[] licenseData, byte[] keyData);

    // Loads the named class, rethrowing a missing class as an error.
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static Class keyCheckerClass;
}
