/*
 * Converts to an InputStream: a byte[] is read from memory, and a DataSource or DataHandler opens
 * its own stream. Null and other types give null.
 */
package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.utils.TypeConverter;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.activation.DataHandler;
import javax.activation.DataSource;

public class InputStreamTypeConverter implements TypeConverter {
    public Object convert(Object value, Class cls)
        throws IllegalArgumentException
    {
        if (value == null) return null;

        if (value instanceof byte[])
            return new ByteArrayInputStream((byte[])value);

        try {
            if (value instanceof DataSource)
                return ((DataSource)value).getInputStream();

            if (value instanceof DataHandler)
                return ((DataHandler)value).getInputStream();
        } catch (IOException e) {
            // An I/O failure opening the stream becomes an IllegalArgumentException that names the
            // value's type.
            throw new IllegalArgumentException("failed to convert value of " +
                  "type " + value.getClass().getName() + " to InputStream: " +
                  e.getMessage());
        }

        // this object is not a byte[], DataSource or DataHandler and
        // cannot be converted using this converter
        return null;
    }
}
