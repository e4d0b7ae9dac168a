package com.jalmedex.licensing;

import java.io.File;
import java.util.Properties;

/**
 * Thrown when an invalid license is encountered.
 */
public class InvalidLicenseException extends LicensingException {

    private File file;
    private String property;
    private Properties properties;

    /**
     * Constructs an InvalidLicenseException with the specified detail
     * message, file, property, and properties.
     */
    public InvalidLicenseException(String msg, File file, String property, Properties properties) {
        super(msg);
        this.file = file;
        this.property = property;
        this.properties = properties;
    }

    /**
     * Returns the license file.
     */
    public File getFile() {
        return file;
    }

    /**
     * Returns the property that could not be processed.
     */
    public String getProperty() {
        return property;
    }

    /**
     * Returns the property value that could not be processed.
     */
    public String getPropertyValue() {
        return properties.getProperty(property);
    }

    /**
     * Returns the license properties.
     */
    public Properties getLicenseProperties() {
        return properties;
    }

}
