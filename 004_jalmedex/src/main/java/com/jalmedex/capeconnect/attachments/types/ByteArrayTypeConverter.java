/*
 * Turns several input kinds into a byte array: Byte[] is unboxed, DataHandler, DataSource and DOM
 * Node values are opened as streams, any InputStream is read to its end, and EncodedBinary yields
 * its content. Null and every other type give null, and the target class argument is never
 * consulted.
 */
package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.io.IOUtils;
import com.jalmedex.xml.schema.types.EncodedBinary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Node;

public class ByteArrayTypeConverter implements TypeConverter {
    static Class byteArrayClass;

    public Object convert(Object value, Class cls)
        throws IllegalArgumentException
    {
        if (value == null) return null;

        // The Byte[] class is looked up once by its JVM name and cached in byteArrayClass.
        if (value.getClass() ==
                    (byteArrayClass == null ? (byteArrayClass = classForName("[Ljava.lang.Byte;")) : byteArrayClass))
            return ArrayUtils.convertToPrimitiveArray((Byte[])value);

        InputStream opened = null;
        try {
            if (value instanceof DataHandler) {
                value = opened = ((DataHandler)value).getInputStream();
            } else if (value instanceof DataSource) {
                value = opened = ((DataSource)value).getInputStream();
            } else if (value instanceof Node) {
                DOMSource source = new DOMSource((Node)value);
                // A DOM node is wrapped as an XML source in a DataHandler so it can be read as a
                // byte stream like the other cases.
                DataHandler dh = new DataHandler(source, "text/xml; charset='UTF-8'");
                value = opened = dh.getInputStream();
            }

            if (value instanceof InputStream) {
                // The output buffer starts at 2048 bytes and grows as the stream is copied to its
                // end.
                ByteArrayOutputStream os = new ByteArrayOutputStream(2048);
                IOUtils.readWriteStreams((InputStream)value, os, 2048);
                return os.toByteArray();
            }
        } catch (IOException e) {
            // I/O failures are rethrown as IllegalArgumentException carrying only the message.
            throw new IllegalArgumentException("failed to get InputStream: " +
                                        e.getMessage());
        } finally {
            // Only streams opened here are closed; an InputStream passed in by the caller stays
            // open.
            if (opened != null) {
                try {
                    opened.close();
                } catch (IOException e) {
                    // the bytes are already read; nothing more to do
                }
            }
        }

        if (value instanceof EncodedBinary)
            return ((EncodedBinary)value).getContent();

        return null;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is reported as an Error rather than a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
