/*
 * Extends LicenseProcessor with the collected license bytes and key checking.
 */
package com.jalmedex.licensing;

interface LicenseValidator
	extends LicenseProcessor
{
	public byte[] getLicenseData();

	public boolean isValidLicenseKey( String licenseKey );

}
