/*
 * Returns the content of a DataHandler when it is a MimeMultipart; other content, other input
 * types and any failure give null.
 */
package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.utils.TypeConverter;

import javax.activation.DataHandler;
import javax.mail.internet.MimeMultipart;

public class MimeMultipartTypeConverter implements TypeConverter {
    public Object convert(Object value, Class cls)
        throws IllegalArgumentException
    {
        if (value == null) return null;

        if (value instanceof DataHandler) {
            try {
                Object content = ((DataHandler)value).getContent();
                return content == null || content instanceof MimeMultipart ?
                       content : null;
            } catch (Exception e) { }
        }

        return null;
    }
}
