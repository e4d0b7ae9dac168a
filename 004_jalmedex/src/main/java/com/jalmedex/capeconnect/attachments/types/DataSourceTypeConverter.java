/*
 * Converts to a DataSource: a byte[] is wrapped in memory as application/octet-stream, a
 * DataHandler yields its own data source, and null or any other value gives null.
 */
package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.utils.TypeConverter;

import javax.activation.DataHandler;

public class DataSourceTypeConverter implements TypeConverter {
    public Object convert(Object value, Class cls)
        throws IllegalArgumentException
    {
        if (value == null) return value;

        if (value instanceof byte[])
            return new CCDataSource((byte[])value, "application/octet-stream");

        if (value instanceof DataHandler)
            return ((DataHandler)value).getDataSource();

        // value is neither a byte[] nor a DataHandler,
        // so this conversion is unsupported
        return null;
    }
}
