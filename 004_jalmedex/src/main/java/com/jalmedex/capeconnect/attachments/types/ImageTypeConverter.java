/*
 * Converts a DataHandler or DataSource into a java.awt.Image: it first checks the declared content
 * type, then asks the handler for its content. Null and every other kind of value give null, and
 * the target class is ignored.
 */
package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.utils.TypeConverter;

import java.awt.Image;
import java.io.IOException;

import javax.activation.DataHandler;
import javax.activation.DataSource;

public class ImageTypeConverter implements TypeConverter {
    public Object convert(Object value, Class cls)
        throws IllegalArgumentException
    {
        if (value == null) return null;

        DataHandler dh = null;

        if (value instanceof DataHandler)
            dh = (DataHandler)value;
        else if (value instanceof DataSource)
            dh = new DataHandler((DataSource)value);

        if (dh != null) {
            // The type is normalised before the check by lowercasing it, cutting parameters after
            // ';', trimming and stripping outer quotes, so "\"Image/PNG\"; name=a" becomes
            // image/png and passes.
            String ct = dh.getContentType();
            // When there is no content type, the check is skipped and the content itself decides.
            if (ct != null) {
                ct = ct.toLowerCase();
                int index = ct.indexOf(';');
                if (index > 0) ct = ct.substring(0, index);

                ct = ct.trim();
                if (ct.length() > 1 && (ct.charAt(0) == '"' || ct.charAt(0) == '\''))
                    ct = ct.substring(1, ct.length() - 1);

                if (!ct.startsWith("image/"))
                    throw new IllegalArgumentException("unsupported java.awt." +
                                                "Image type " + ct);
            }

            try {
                // Content of any other type, including null, is rejected, and its class name is
                // given in the message.
                Object result = dh.getContent();
                if (result instanceof Image)
                    return (Image)result;
                else
                    throw new IllegalArgumentException(
                                    "failed to convert content with type " +
                                    dh.getContentType() + "to java.awt." +
                                    "Image. Conversion resulted in value " +
                                    "of type " + (result == null ? "(null)" :
                                    result.getClass().getName()));
            } catch (IOException e) {
                // I/O errors raised while producing the content are rethrown as
                // IllegalArgumentException with the exception's class name and message.
                throw new IllegalArgumentException("failed to convert " +
                                            "value to java.awt.Image: " +
                                            e.getClass().getName() + ": " +
                                            e.getMessage());

            }
        }

        return null;
    }
}
