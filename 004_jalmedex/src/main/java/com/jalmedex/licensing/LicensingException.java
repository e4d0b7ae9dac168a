package com.jalmedex.licensing;

/**
 * Checked exception. The no-argument constructor leaves the message null.
 */
public class LicensingException extends Exception {

    public LicensingException() {
    }

    /**
     * Constructs a licensing exception with the specified detail message. A detail message is a String that describes
     * this particular exception.
     * 
     * @param msg
     *            the String that contains a detailed message
     */
    public LicensingException(String msg) {
        super(msg);
    }

}
