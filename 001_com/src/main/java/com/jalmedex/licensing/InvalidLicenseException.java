/*
 * Licensing exception that carries the license file, the name of the property it concerns and the
 * full set of license properties, so a handler can report the key together with its current value.
 */
package com.jalmedex.licensing;

import java.io.File;
import java.util.Properties;

public class InvalidLicenseException extends LicensingException
{
    private File file;
    private String property;
    private Properties licenseProperties;

    public InvalidLicenseException(String message, File file, String property,
                                   Properties licenseProperties)
    {
        super(message);
        this.file = file;
        this.property = property;
        this.licenseProperties = licenseProperties;
    }

    public File getFile()
    {
        return file;
    }

    public String getProperty()
    {
        return property;
    }

    public String getPropertyValue()
    {
        // Reads the value from licenseProperties on each call and returns null if the key is
        // absent; if no Properties object was supplied, it throws NullPointerException.
        return licenseProperties.getProperty(property);
    }

    public Properties getLicenseProperties()
    {
        return licenseProperties;
    }
}
