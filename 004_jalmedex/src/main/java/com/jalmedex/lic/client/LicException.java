/*
 * Checked exception whose message gives the reason a licence check failed.
 */
package com.jalmedex.lic.client;

public class LicException extends Exception {

    public LicException(String reason) {
        super(reason);
    }
}
