/*
 * A schema-level subclass of SerializationException. Every constructor passes its arguments
 * unchanged to the matching superclass constructor, so message key, parameters, bundle, cause,
 * location, category and type behave exactly as they do in SerializationException.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.utils.Location;

/**
 * Because it is a SerializationException, it is caught by handlers for that type. For example,
 * SchemaElement.deserialize rethrows it unchanged instead of wrapping it.
 */
public class SchemaException extends SerializationException {

    /**
     * Adds no state of its own, so every message detail comes from the superclass.
     */
    public SchemaException() {
        super();
    }

    public SchemaException(ResourceKey messageKey) {
        super(messageKey);
    }

    /**
     * Forms that take a Location attach a source position to the error.
     */
    public SchemaException(ResourceKey messageKey, Location location) {
        super(messageKey, location);
    }

    /**
     * messageParameters accompany the key. addSubstitutionMember, for instance, passes the member
     * name and the group head name.
     */
    public SchemaException(ResourceKey messageKey, Object[] messageParameters) {
        super(messageKey, messageParameters);
    }

    public SchemaException(ResourceKey messageKey, Object[] messageParameters,
                                                                  Location location) {
        super(messageKey, messageParameters, location);
    }

    /**
     * Overloads that start with a CCResourceBundle pass an explicit bundle along with the key. The
     * other overloads leave the bundle to the superclass.
     */
    public SchemaException(CCResourceBundle messageBundle, ResourceKey messageKey,
                Object[] messageParameters, Location location) {
        super(messageBundle, messageKey, messageParameters, location);
    }

    /**
     * Forms that take a cause keep the underlying Throwable, as addSubstitutionMember does with a
     * TypesException.
     */
    public SchemaException(ResourceKey messageKey, Throwable throwable) {
        super(messageKey, throwable);
    }

    public SchemaException(ResourceKey messageKey, Throwable throwable,
                                                              Location location) {
        super(messageKey, throwable, location);
    }

    public SchemaException(ResourceKey messageKey, Object[] messageParameters,
                                                             Throwable throwable) {
        super(messageKey, messageParameters, throwable);
    }

    public SchemaException(CCResourceBundle messageBundle, ResourceKey messageKey,
                Object[] messageParameters, Throwable throwable) {
        super(messageBundle, messageKey, messageParameters, throwable);
    }

    public SchemaException(ResourceKey messageKey, Object[] messageParameters,
                               Throwable throwable, Location location) {
        super(messageKey, messageParameters, throwable, location);
    }

    public SchemaException(CCResourceBundle messageBundle, ResourceKey messageKey,
                Object[] messageParameters, Throwable throwable, Location location) {
        super(messageBundle, messageKey, messageParameters, throwable, location);
    }

    /**
     * category and type are forwarded exactly as given. No default values for them are chosen
     * here.
     */
    public SchemaException(ResourceKey messageKey, Object[] messageParameters,
                                         Throwable throwable, String category, int type) {
        super(messageKey, messageParameters, throwable, category, type);
    }

    public SchemaException(CCResourceBundle messageBundle, ResourceKey messageKey,
                                Object[] messageParameters, Throwable throwable,
                                                             String category, int type) {
        super(messageBundle, messageKey, messageParameters, throwable, category, type);
    }

    public SchemaException(ResourceKey messageKey, Object[] messageParameters,
                Throwable throwable, String category, int type, Location location) {
        super(messageKey, messageParameters, throwable, category, type, location);
    }

    /**
     * The widest overload forwards all seven arguments in the same order the superclass
     * constructor takes them.
     */
    public SchemaException(CCResourceBundle messageBundle, ResourceKey messageKey,
                Object[] messageParameters, Throwable throwable, String category,
                                                 int type, Location location) {
        super(messageBundle, messageKey, messageParameters, throwable,
                                                        category, type, location);
    }
}
