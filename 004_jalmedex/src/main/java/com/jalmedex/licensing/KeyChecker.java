package com.jalmedex.licensing;

/**
 * The public interface for a utility to check a license key.
 */
interface KeyChecker extends LicenseProcessor {

    public byte[] getLicenseData();

    /**
     * Checks the given license key against the processed license data.
     *
     * @param licenseKey The license key
     * @return True if the license key matches the license data.
     */
    public boolean isValidLicenseKey(String licenseKey);

}
