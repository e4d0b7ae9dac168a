/*
 * Signals a failure to build a regex from an XSD pattern, as thrown by the regex factories'
 * createRegex. Every constructor passes its arguments unchanged to the SerializationException
 * constructor with the same parameter list, so message lookup, parameter formatting, cause
 * chaining and location handling all come from that parent.
 */
package com.jalmedex.serialization.schema.regex;

import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.utils.Location;

public class XsdRegexException extends SerializationException
{
    /**
     * Carries no message key; it relies on the parent's no-argument constructor.
     */
    public XsdRegexException()
    {
    }

    public XsdRegexException(ResourceKey messageKey)
    {
        super(messageKey);
    }

    public XsdRegexException(ResourceKey messageKey, Location location)
    {
        super(messageKey, location);
    }

    /**
     * The form the factories in this package use, with the rejected pattern as the only message
     * parameter.
     */
    public XsdRegexException(ResourceKey messageKey, Object[] messageParameters)
    {
        super(messageKey, messageParameters);
    }

    public XsdRegexException(ResourceKey messageKey, Object[] messageParameters, Location location)
    {
        super(messageKey, messageParameters, location);
    }

    /**
     * The bundle-taking variants hand an explicit CCResourceBundle to the parent together with the
     * key; the others leave the choice of bundle to the parent.
     */
    public XsdRegexException(CCResourceBundle bundle, ResourceKey messageKey, Object[] messageParameters, Location location)
    {
        super(bundle, messageKey, messageParameters, location);
    }

    /**
     * The variants taking a Throwable pass the underlying failure on to the parent as its cause
     * argument.
     */
    public XsdRegexException(ResourceKey messageKey, Throwable throwable)
    {
        super(messageKey, throwable);
    }

    public XsdRegexException(ResourceKey messageKey, Throwable throwable, Location location)
    {
        super(messageKey, throwable, location);
    }

    public XsdRegexException(ResourceKey messageKey, Object[] messageParameters, Throwable cause)
    {
        super(messageKey, messageParameters, cause);
    }

    public XsdRegexException(CCResourceBundle bundle, ResourceKey messageKey, Object[] messageParameters, Throwable cause)
    {
        super(bundle, messageKey, messageParameters, cause);
    }

    public XsdRegexException(ResourceKey messageKey, Object[] messageParameters, Throwable cause, Location location)
    {
        super(messageKey, messageParameters, cause, location);
    }

    public XsdRegexException(CCResourceBundle bundle, ResourceKey messageKey, Object[] messageParameters, Throwable cause, Location location)
    {
        super(bundle, messageKey, messageParameters, cause, location);
    }

    /**
     * title and errorNumber are forwarded unchanged; nothing here checks them or gives them
     * defaults.
     */
    public XsdRegexException(ResourceKey messageKey, Object[] messageParameters, Throwable cause, String title, int errorNumber)
    {
        super(messageKey, messageParameters, cause, title, errorNumber);
    }

    public XsdRegexException(CCResourceBundle bundle, ResourceKey messageKey, Object[] messageParameters, Throwable cause, String title, int errorNumber)
    {
        super(bundle, messageKey, messageParameters, cause, title, errorNumber);
    }

    public XsdRegexException(ResourceKey messageKey, Object[] messageParameters, Throwable cause, String title, int errorNumber, Location location)
    {
        super(messageKey, messageParameters, cause, title, errorNumber, location);
    }

    public XsdRegexException(CCResourceBundle bundle, ResourceKey messageKey, Object[] messageParameters, Throwable cause, String title, int errorNumber, Location location)
    {
        super(bundle, messageKey, messageParameters, cause, title, errorNumber, location);
    }
}
