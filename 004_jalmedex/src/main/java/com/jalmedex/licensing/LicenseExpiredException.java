package com.jalmedex.licensing;

import com.jalmedex.utils.I18NHelper;

/**
 * Thrown when a License is expired.
 */
public class LicenseExpiredException extends LicensingException {

    private static final I18NHelper resources = I18NHelper.getInstance(LicenseExpiredException.licensingExceptionClass == null ? (licensingExceptionClass = classForName("com.jalmedex.licensing.LicensingException")) : LicenseExpiredException.licensingExceptionClass);

    private License license;

    /**
     * Constructs a LicenseExpiredException with the specified detail
     * License.
     */
    public LicenseExpiredException(License license) {
        super(resources.msg("license.expired", license.getFile(), license.getExpirationDateAsString()));
        this.license = license;
    }

    /**
     * Constructs a LicenseExpiredException with the specified detail
     * message and License.
     */
    public LicenseExpiredException(String msg, License license) {
        super(msg);

        this.license = license;
    }

    /**
     * Returns the License that threw the exception.
     */
    public License getLicense() {
        return license;
    }

    // Loads the named class, rethrowing a missing class as an error.
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static Class licensingExceptionClass;
}
