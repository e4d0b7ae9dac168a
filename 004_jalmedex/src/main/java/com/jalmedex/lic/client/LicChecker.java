/*
 * Validates a licence from four values, read from the JVM system properties named below or passed
 * as arguments. Each value must be present, and the key must match the other three under
 * KeyChecker. The expiry date is then checked unless it is the no-expiry marker. Any failure is
 * thrown as LicException with a reason.
 */
package com.jalmedex.lic.client;

/**
 * This class does licence key checking and validation
 */
public class LicChecker {

    private static final boolean DEBUG = false;

	private static final String productProp = "com.jalmedex.license.product";
	private static final String customerProp = "com.jalmedex.license.customer";
	private static final String expiresProp = "com.jalmedex.license.expires";
	private static final String keyProp = "com.jalmedex.license.key";

	/**
	 * One shared instance is enough because DateChecker keeps no state between calls.
	 */
	private static final DateChecker dateChecker = new DateChecker();

	public static void check() throws LicException {
		String productID = System.getProperty(productProp);
		String customerID = System.getProperty(customerProp);
		String expiryDate = System.getProperty(expiresProp);
		String key = System.getProperty(keyProp);

		doCheck(productID, customerID, expiryDate, key);
	}

    public static void check(String product_code, String customerID,
                             String expiryDate, String key)
            throws LicException {

        doCheck(product_code, customerID, expiryDate, key);
	}

    private static void doCheck(String productID, String customerID,
			     	String expiryDate, String key)
	    	throws LicException {

        // The messages name the system property even when the values came from the argument
        // overload.
        if (productID == null) {
            throw new LicException("Property not found: " + productProp);
        }

        if (customerID == null) {
            throw new LicException("Property not found: " + customerProp);
        }

        if (expiryDate == null) {
            throw new LicException("Property not found: " + expiresProp);
        }

        if (key == null) {
            throw new LicException("Property not found: " + keyProp);
        }

        // The key is checked before the date, so a wrong key is reported even when the date has
        // also expired.
        if (!KeyChecker.check(productID, customerID, expiryDate, key)) {
            throw new LicException("Invalid key: " + key);
        }

        // Only this exact marker skips the date check. The marker is still part of the hashed
        // input, so the key must have been made for it.
        if (!expiryDate.equals("00-000-0000"))
            dateChecker.check(expiryDate);
	}
}
