/*
 * Exception type for failures while reading a schema document, such as unreadable input, an empty
 * target namespace or a wrong root element. Each constructor passes its arguments unchanged to the
 * matching SchemaValidityException constructor, so callers can catch it as either type.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.Location;
import com.jalmedex.xml.schema.SchemaValidityException;

/**
 * Because it is a SchemaValidityException, it can leave parse methods that declare only that type,
 * as SchemaParser.parse does.
 */
public class SchemaParserException
        extends SchemaValidityException {
    /**
     * Carries no message key; every throw in SchemaParser uses one of the keyed forms.
     */
    public SchemaParserException() {
    }


    /**
     * Key-only form, as used when the target namespace attribute is empty.
     */
    public SchemaParserException(ResourceKey messageKey) {
        super(messageKey);
    }


    public SchemaParserException(ResourceKey messageKey, Location location) {
        super(messageKey, location);
    }


    /**
     * The parameters fill the keyed message; SchemaParser passes the location and the SAX message
     * here for unreadable input.
     */
    public SchemaParserException(ResourceKey messageKey, Object[] messageParameters) {
        super(messageKey, messageParameters);
    }


    /**
     * Adds a Location, as for an invalid root element, where a BasicLocation holds the XPath to
     * that element.
     */
    public SchemaParserException(ResourceKey messageKey, Object[] messageParameters, Location location) {
        super(messageKey, messageParameters, location);
    }


    /**
     * Forms that take a CCResourceBundle pass that bundle on together with the key.
     */
    public SchemaParserException(CCResourceBundle bundle, ResourceKey messageKey, Object[] messageParameters, Location location) {
        super(bundle, messageKey, messageParameters, location);
    }


    public SchemaParserException(CCResourceBundle bundle, ResourceKey messageKey, Object[] messageParameters) {
        super(bundle, messageKey, messageParameters);
    }


    /**
     * Forms that take a Throwable keep the underlying failure as the cause.
     */
    public SchemaParserException(ResourceKey messageKey, Throwable throwable) {
        super(messageKey, throwable);
    }


    public SchemaParserException(ResourceKey messageKey, Throwable throwable, Location location) {
        super(messageKey, throwable, location);
    }


    public SchemaParserException(ResourceKey messageKey, Object[] messageParameters, Throwable cause) {
        super(messageKey, messageParameters, cause);
    }


    public SchemaParserException(CCResourceBundle bundle, ResourceKey messageKey, Object[] messageParameters, Throwable cause) {
        super(bundle, messageKey, messageParameters, cause);
    }


    public SchemaParserException(ResourceKey messageKey, Object[] messageParameters, Throwable cause, Location location) {
        super(messageKey, messageParameters, cause, location);
    }


    public SchemaParserException(CCResourceBundle bundle, ResourceKey messageKey, Object[] messageParameters, Throwable cause, Location location) {
        super(bundle, messageKey, messageParameters, cause, location);
    }


    /**
     * These forms also carry a title and an error number, passed through as given.
     */
    public SchemaParserException(ResourceKey messageKey, Object[] messageParameters, Throwable cause, String title, int errorNumber) {
        super(messageKey, messageParameters, cause, title, errorNumber);
    }


    public SchemaParserException(CCResourceBundle bundle, ResourceKey messageKey, Object[] messageParameters, Throwable cause, String title, int errorNumber) {
        super(bundle, messageKey, messageParameters, cause, title, errorNumber);
    }


    public SchemaParserException(ResourceKey messageKey, Object[] messageParameters, Throwable cause, String title, int errorNumber, Location location) {
        super(messageKey, messageParameters, cause, title, errorNumber, location);
    }


    public SchemaParserException(CCResourceBundle bundle, ResourceKey messageKey, Object[] messageParameters, Throwable cause, String title, int errorNumber, Location location) {
        super(bundle, messageKey, messageParameters, cause, title, errorNumber, location);
    }
}
