/*
 * Converts a value to a String. A DataHandler is reduced to its DataSource, whose bytes are read
 * fully and decoded. Any other non-null value gives its toString().
 */
package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.io.SerializableInputStream;

import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.internet.ContentType;

public class StringTypeConverter implements TypeConverter {
    public Object convert(Object value, Class cls)
        throws IllegalArgumentException
    {
        if (value == null) return null;
        if (value instanceof DataHandler)
            value = ((DataHandler)value).getDataSource();

        if (value instanceof DataSource) {
            DataSource ds = (DataSource)value;
            InputStream istream = null;
            try {
                // The charset parameter of the content type decides the decoding; without one the
                // platform default charset is used. An unknown charset is rethrown below as
                // IllegalArgumentException.
                ContentType ct = new ContentType(ds.getContentType());
                String charset = ct.getParameter("charset");

                istream = ds.getInputStream();
                byte[] bytes =
                    SerializableInputStream.getBytesFromStream(istream);
                return charset == null ? new String(bytes)
                                       : new String(bytes, charset);
            } catch (Exception e) {
                throw new IllegalArgumentException("failed converting " +
                                "DataSource to String: " +
                                e.getClass().getName() + ": " +
                                e.getMessage());
            } finally {
                // The stream is closed on every path, including failures, and an error while
                // closing is ignored.
                if (istream != null)
                    try { istream.close(); } catch (IOException ioExc) { }
            }
        }

        return value.toString();
    }
}
