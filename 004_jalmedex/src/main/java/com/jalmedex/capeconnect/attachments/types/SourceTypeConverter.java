/*
 * Obtains an XML Source from a DataHandler. It first uses the handler's own content, then falls
 * back to parsing the underlying data source with the XML content handler.
 */
package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.capeconnect.attachments.activation.XMLDataContentHandler;
import com.jalmedex.utils.TypeConverter;

import javax.activation.DataContentHandler;
import javax.activation.DataHandler;
import javax.xml.transform.Source;

public class SourceTypeConverter implements TypeConverter {
    private static final DataContentHandler dch = new XMLDataContentHandler();

    public Object convert(Object value, Class cls)
        throws IllegalArgumentException
    {
        if (value == null) return null;

        if (value instanceof DataHandler) {
            DataHandler dh = (DataHandler)value;

            try {
                // A failed getContent or a content that is not a Source is ignored here, leading
                // to the parse below.
                return (Source)dh.getContent();
            } catch (Exception e) { }

            try {
                return (Source)dch.getContent(dh.getDataSource());
            } catch (Exception e) {
                // Only a failure of the fallback parse reaches the caller, as an
                // IllegalArgumentException.
                throw new IllegalArgumentException("failed to get Source " +
                         "instance from DataHandler: " + e.getClass().getName()
                         + ": " + e.getMessage());
            }
        }

        // this object is not a DataHandler and cannot be converted
        // using this converter
        return null;
    }
}
