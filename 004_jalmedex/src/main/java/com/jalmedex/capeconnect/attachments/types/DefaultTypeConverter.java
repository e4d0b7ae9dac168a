/*
 * Unwraps a DataSource or DataHandler to its content and returns it if it is an instance of the
 * requested class; otherwise it defers to the wrapped converter.
 */
package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.utils.TypeConverter;

import javax.activation.DataHandler;
import javax.activation.DataSource;

public class DefaultTypeConverter implements TypeConverter {
    private TypeConverter originalDefault;

    public DefaultTypeConverter() { this(null); }
    /**
     * original may be null, in which case values that cannot be converted give null.
     */
    public DefaultTypeConverter(TypeConverter original) {
        originalDefault = original;
    }

    public Object convert(Object value, Class cls)
        throws IllegalArgumentException
    {
        Object origValue = value;

        if (value instanceof DataSource)
            value = new DataHandler((DataSource)value);

        // If getContent fails, the DataHandler itself is tested against cls.
        if (value instanceof DataHandler)
            try { value = ((DataHandler)value).getContent(); }
            catch (Exception e) { }

        if (value != null && cls.isAssignableFrom(value.getClass()))
            return value;

        // The fallback receives the value as passed in, not the unwrapped content.
        return originalDefault == null ? null
                                       : originalDefault.convert(origValue, cls);
    }
}
