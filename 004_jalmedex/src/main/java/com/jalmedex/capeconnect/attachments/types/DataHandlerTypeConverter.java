/*
 * Wraps attachment values in a DataHandler. Streams and DOM nodes are first turned into bytes.
 * Bytes get an in-memory data source with the given or a default content type, and a Multipart
 * keeps its own type. Other objects use the requested content type directly or, when its subtype
 * is the '*' wildcard, the first candidate in typeMap for the object's class that matches it. The
 * static block fills typeMap once and builds the XML handler used to serialize nodes.
 */
package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.capeconnect.attachments.activation.XMLDataContentHandler;
import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.utils.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import javax.activation.DataContentHandler;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Multipart;
import javax.mail.internet.ContentType;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Node;

public class DataHandlerTypeConverter implements TypeConverter {
    /**
     * Maps a Java class to the content types it may be sent as, in order of preference; each list
     * ends with application/octet-stream.
     */
    private static final Map typeMap = CollectionsFactory.createMap(11);
    private static final DataContentHandler xmlHandler;

    static Class imageClass, stringClass, elementClass, documentClass, sourceClass;

    static {
        try {
            ContentType applicationOctetStream =
                new ContentType("application/octet-stream");
            typeMap.put(imageClass == null ? (imageClass = classForName("java.awt.Image")) : imageClass,
                        new ContentType[] { new ContentType("image/jpeg"),
                                            new ContentType("image/gif"),
                                            applicationOctetStream });

            typeMap.put(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
                        new ContentType[] { new ContentType("text/plain"),
                                            new ContentType("text/xml"),
                                            new ContentType("application/xml"),
                                            applicationOctetStream });

            typeMap.put(elementClass == null ? (elementClass = classForName("org.w3c.dom.Element")) : elementClass,
                        new ContentType[] { new ContentType("text/xml"),
                                            new ContentType("text/plain"),
                                            new ContentType("application/xml"),
                                            applicationOctetStream });

            // Document reuses the same candidate array as Element.
            typeMap.put(documentClass == null ? (documentClass = classForName("org.w3c.dom.Document")) : documentClass,
                        typeMap.get(elementClass == null ? (elementClass = classForName("org.w3c.dom.Element")) : elementClass));

            typeMap.put(sourceClass == null ? (sourceClass = classForName("javax.xml.transform.Source")) : sourceClass,
                        new ContentType[] { new ContentType("text/xml"),
                                            new ContentType("text/plain"),
                                            new ContentType("application/xml"),
                                            applicationOctetStream });
        } catch (Exception e) {
            // A content type string that fails to parse stops class initialization.
            throw new InternalError("failed to initialize DataHandler " +
                               "ContentType map: " + e.getClass().getName() +
                               ": " + e.getMessage());
        }

        xmlHandler = new XMLDataContentHandler();
    }

    /**
     * The Class argument is ignored and no content type is passed, so byte arrays default to
     * application/octet-stream.
     */
    public Object convert(Object value, Class cls)
        throws IllegalArgumentException {return convert(value, (String) null);}

    public DataHandler convert(Object value, String contentType)
        throws IllegalArgumentException
    {
        if (value instanceof DataHandler) return (DataHandler)value;
        if (value instanceof DataSource) return new DataHandler((DataSource)value);
        // The stream is read fully so that its bytes fall through to the byte[] case below.
        if (value instanceof InputStream) {
            ByteArrayOutputStream os = new ByteArrayOutputStream(2048);
            try {
                IOUtils.readWriteStreams((InputStream) value, os, 2048);
                value = os.toByteArray();
            } catch (IOException e) {
                throw new IllegalArgumentException("failed to convert " +
                                                   "InputStream to " +
                                                   "DataHandler: " +
                                                   e.getMessage());
            }
        }

        if (value instanceof Node) {
            ByteArrayOutputStream os = new ByteArrayOutputStream(2048);
            try {
                // The node is serialized with the requested content type, and the result also
                // continues as bytes.
                xmlHandler.writeTo(new DOMSource((Node)value), contentType, os);
                value = os.toByteArray();
            } catch (IOException e) {
                throw new IllegalArgumentException("failed to convert DOM " +
                                   "Node to DataHandler: " + e.getMessage());
            }
        }

        if (value instanceof byte[]) {
            return new DataHandler(new CCDataSource((byte[])value, contentType ==
                                   null ? "application/octet-stream" : contentType));
        }

        if (value instanceof Multipart) {
            /* The returned DataHandler keeps the content type of the
             * Multipart passed in */
            return new DataHandler(value, ((Multipart)value).getContentType());
        }

        DataHandler result = null;
        try {
            ContentType ct = new ContentType(contentType);
            if (!"*".equals(ct.getSubType())) {
                result = new DataHandler(value, contentType);
            } else if ((ct = getContentType(value, ct)) != null) {
                result = new DataHandler(value, ct.toString());
                // Opening and closing a stream makes the DataHandler produce its data now, so a
                // missing handler fails here as an IllegalArgumentException; result stays null
                // when no candidate matches.
                result.getInputStream().close();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("failed to convert type " +
                                               value.getClass().getName() +
                                               " to DataHandler: " +
                                               e.getClass().getName() + ": " +
                                               e.getMessage());
        }

        return result;
    }

    /**
     * For each key class the value is assignable to, returns the first of its candidates that ct
     * matches, or null if none does.
     */
    private ContentType getContentType(Object value, ContentType ct) {
        Iterator iter = typeMap.keySet().iterator();
        while (iter.hasNext()) {
            Class cls = (Class)iter.next();
            if (cls.isAssignableFrom(value.getClass())) {
                ContentType[] possibles = (ContentType[])typeMap.get(cls);
                for (int i = 0; i < possibles.length; i++) {
                    if (ct.match(possibles[i])) return possibles[i];
                }
            }
        }

        return null;
    }

    static Class classForName(String className) {
        try { return Class.forName(className); }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
