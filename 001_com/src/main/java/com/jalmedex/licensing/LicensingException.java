/*
 * Checked exception for licensing errors with an optional message, plus one static, process-wide
 * flag.
 */
package com.jalmedex.licensing;

public class LicensingException extends Exception {

    public static boolean flag;

    public LicensingException() {
        super();
    }

    public LicensingException(String message) {
        super(message);
    }

}
