/*
 * Holds a SAAJ attachment as a DataHandler for its content and a MimeHeaders object for its
 * headers, which is created on the first add or set. Content setters all go through
 * setDataHandler, which also copies the handler's content type and name into the headers through
 * the inherited AttachmentPart setters. While there are no headers, the header readers return
 * empty results. setValueFrom and getValueAs convert to and from other value types, and they
 * report failure by returning false or null instead of throwing.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.activation.DataHandlerFactory;
import com.jalmedex.utils.ConvertibleType;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.SOAPExceptionImpl;
import com.jalmedex.utils.exception.TypeConversionException;
import com.jalmedex.utils.io.SerializableInputStream;
import com.jalmedex.xml.schema.types.Base64Binary;
import com.jalmedex.xml.schema.types.EncodedBinary;
import com.jalmedex.xml.schema.types.HexBinary;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;

public class CCAttachmentPart extends AttachmentPart implements ConvertibleType {

    private final static I18NHelper resources =
                I18NHelper.getInstance(CCAttachmentPart.class);
    // our handler
    private DataHandler dataHandler;
    // our headers
    private MimeHeaders headers;


    public CCAttachmentPart() {
        this(null, null);
    }


    public CCAttachmentPart(DataHandler dataHandler) {
        this(dataHandler, null);
    }


    public CCAttachmentPart(DataHandler dataHandler, MimeHeaders headers) {
        this.dataHandler = dataHandler;
        this.headers = headers;
    }


    public void addMimeHeader(String name, String value) {
        if (headers == null) {
            headers = new MimeHeaders();
        }
        try {
            headers.addHeader(name, value);

        } catch (IllegalArgumentException e) {
            // The original exception is not attached as the cause; only its message goes into the
            // localized text, along with the name and value.
            throw new IllegalArgumentException(resources.msg("soap.saaj.header.invalid", name,
                    value, e.getMessage()));
        }
    }


    public Iterator getAllMimeHeaders() {
        return headers == null ? TypeUtils.EMPTY_ITERATOR : headers.getAllHeaders();
    }


    public Iterator getMatchingMimeHeaders(String[] names) {
        return headers == null ? TypeUtils.EMPTY_ITERATOR : headers.getMatchingHeaders(names);
    }


    public void setMimeHeader(String name, String value) {
        if (headers == null) {
            headers = new MimeHeaders();
        }
        headers.setHeader(name, value);
    }


    public String[] getMimeHeader(String name) {
        return headers == null ? TypeUtils.EMPTY_STRING_ARRAY : headers.getHeader(name);
    }


    public Iterator getNonMatchingMimeHeaders(String[] names) {
        return headers == null ? TypeUtils.EMPTY_ITERATOR : headers.getNonMatchingHeaders(names);
    }


    public void removeAllMimeHeaders() {
        if (headers != null) {
            headers.removeAllHeaders();
        }
    }


    public void removeMimeHeader(String name) {
        if (headers != null) {
            headers.removeHeader(name);
        }
    }


    public Object getContent() throws SOAPException {
        try {
            // No handler means no content, so this returns null rather than throwing.
            if (dataHandler == null) {
                return null;
            }
            return dataHandler.getContent();

        } catch (java.io.IOException e) {
            throw new SOAPExceptionImpl(resources.msg("soap.saaj.handlercontent"), e);
        }

    }


    public void setContent(Object object, String contentType) {
        // The factory picks the data source from the object and type, and setDataHandler then
        // updates Content-Type and Content-Location.
        setDataHandler(DataHandlerFactory.createDataHandler(object, contentType));
    }


    // removes all MIME Headers as well as the current content
    public void clearContent() {
        headers = null;
        // After this, header readers return empty results until a header is set again.
        dataHandler = null;
    }


    public DataHandler getDataHandler() throws SOAPException {
        return dataHandler;
    }


    public void setDataHandler(DataHandler dataHandler) {
        this.dataHandler = dataHandler;
        // A null handler clears the content but keeps any existing headers.
        if (dataHandler != null) {
            setContentType(dataHandler.getContentType());
            String name = dataHandler.getName();
            // An empty or null handler name leaves any existing Content-Location unchanged.
            if (name != null && name.length() > 0) {
                setContentLocation(name);
            }
        }
    }


    public int getSize() throws SOAPException {
        if (dataHandler != null) {
            DataSource ds = dataHandler.getDataSource();
            if (ds instanceof CCDataSource) {
                // This copies the whole content into a byte array just to count its bytes.
                return ((CCDataSource)ds).toByteArray().length;

            } else if (ds instanceof FileDataSource) {
                return (int)((FileDataSource)ds).getFile().length();
            }
        }
        // Returned when there is no handler or the data source is of any other kind, because the
        // size is then unknown without reading the stream.
        return -1;
    }


    public boolean setValueFrom(Object value) {
        // Null counts as a successful clear of the content; the headers are left alone.
        if (value == null) {
            setDataHandler(null);
            return true;
        }

        if (value instanceof AttachmentPart) {
            try {
                // This shares the other part's handler, not a copy of it; any exception from it
                // leads to false.
                setDataHandler(((AttachmentPart)value).getDataHandler());
                return true;

            } catch (Exception e) { /* return false */ }

            return false;
        }

        Object o = null;
        try {
            o = TypeUtils.convertValue(value, DataHandler.class);
            // A null conversion result is a failure, so the current handler is kept.
            if (o == null) {
                return false;
            }
            setDataHandler((DataHandler)o);
            return true;

        } catch (TypeConversionException e) { /* return false */ }

        return false;
    }


    public Object getValueAs(Class cls) {
        if (cls == null) {
            return null;
        }

        // Any target type that AttachmentPart can be assigned to, such as the part's own class,
        // gets this object itself.
        if (AttachmentPart.class.isAssignableFrom(cls)) {
            return this;  // okay, we're an attachment -- handle ourself
        }

        try {
            DataHandler dh = getDataHandler();
            if (dh == null) {
                return null;

            } else if (DataHandler.class.isAssignableFrom(cls)) {
                return getDataHandler();

            } else if (DataSource.class.isAssignableFrom(cls)) {
                return dh.getDataSource();

            } else if (InputStream.class.isAssignableFrom(cls)) {
                return dh.getInputStream();
            }

            // Binary targets read the whole stream into memory; EncodedBinary subclasses other
            // than Base64Binary and HexBinary fall through to the generic conversion below.
            if ((cls == byte[].class)
               || EncodedBinary.class.isAssignableFrom(cls)) {

                InputStream is = dh.getInputStream();
                byte[] val = SerializableInputStream.getBytesFromStream(is);

                if (cls == byte[].class) {
                    return val;

                } else if (cls == Base64Binary.class) {
                    return new Base64Binary(val);

                } else if (cls == HexBinary.class) {
                    return new HexBinary(val);
                }
            }
            // Any other type is converted from the handler, and any exception in this block yields
            // null.
            return TypeUtils.convertValue(dh, cls);

        } catch (Exception e) { /* return null */ }

        return null;
    }

}
