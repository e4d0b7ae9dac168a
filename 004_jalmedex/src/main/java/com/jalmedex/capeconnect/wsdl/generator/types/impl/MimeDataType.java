package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.xml.schema.types.Base64Binary;
import com.jalmedex.xml.schema.types.HexBinary;

import java.awt.Image;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.internet.MimeMultipart;
import javax.xml.transform.Source;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>MimeDataType</code> represents the mime types.
 */
public class MimeDataType extends ClassDataType {

    /**
     * Constant representing the wildcard mime type matching any type.
     */
    public static final String ALL_MIME_TYPE  = "*/*";

    /**
     * Constant representing the jpeg mime type.
     */
    public static final String JPEG_MIME_TYPE   = "image/jpeg";

    /**
     * Constant representing the text string mime type.
     */
    public static final String STRING_MIME_TYPE = "text/plain";

    /**
     * Constant representing the xml text mime type.
     */
    public static final String TXT_XML_MIME_TYPE ="text/xml";

    /**
     * Constant representing the multipart mime type.
     */
    public static final String MULTIPART_MIME_TYPE ="multipart/*";

    /**
     * Constant representing the xml application mime type.
     */
    public static final String APP_XML_MIME_TYPE ="application/xml";

    /**
     * Constant representing the generic byte stream mime type.
     */
    public static final String APP_OCTET_MIME_TYPE = "application/octet-stream";

    private static final Map MIME_TYPES;
    private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
    private static final String CC_NS = "http://schemas.capescience.com/ext-types/jalmedex-types.xsd";
    private static final String BASE64_NAME = "base64Binary";

    static {
        // Capacity 13 rounds up to 16 with a resize threshold of 12, so the 12 entries fit without
        // a rehash.
        Map temp = new HashMap(13);

        // Keys are exact classes; a subclass of a key is not found by lookup.
        temp.put(String.class, new String [] { MimeDataType.STRING_MIME_TYPE});
        temp.put(InputStream.class, new String [] { MimeDataType.APP_OCTET_MIME_TYPE});
        temp.put(DataSource.class, new String [] { MimeDataType.ALL_MIME_TYPE});
        temp.put(DataHandler.class, new String [] { MimeDataType.ALL_MIME_TYPE});
        temp.put(byte[].class, new String [] { MimeDataType.APP_OCTET_MIME_TYPE});
        temp.put(Base64Binary.class, new String [] { MimeDataType.APP_OCTET_MIME_TYPE});
        temp.put(HexBinary.class, new String [] { MimeDataType.APP_OCTET_MIME_TYPE});
        // XML-bearing types accept both the text and the application XML media types.
        temp.put(Element.class, new String [] {MimeDataType.TXT_XML_MIME_TYPE, MimeDataType.APP_XML_MIME_TYPE});
        temp.put(Document.class, new String [] { MimeDataType.TXT_XML_MIME_TYPE, MimeDataType.APP_XML_MIME_TYPE});
        temp.put(Source.class, new String [] { MimeDataType.TXT_XML_MIME_TYPE, MimeDataType.APP_XML_MIME_TYPE});
        temp.put(Image.class, new String [] { MimeDataType.JPEG_MIME_TYPE});
        temp.put(MimeMultipart.class, new String [] { MimeDataType.MULTIPART_MIME_TYPE});
        // This block must stay above the constants below, because every constructor checks
        // MIME_TYPES and would fail if it were still null.
        MIME_TYPES = Collections.unmodifiableMap(temp);
    }

    /**
     * Only STRING, HEX, ELEMENT and DOCUMENT get their own names; every other constant is named
     * base64Binary in the XML Schema namespace.
     */
    public static final MimeDataType STRING = new MimeDataType(XSD_NS, "string", String.class, DataTypeFactory.anySimpleType);
    public static final MimeDataType INPUT_STREAM = new MimeDataType(InputStream.class);
    public static final MimeDataType DATA_SOURCE = new MimeDataType(DataSource.class);
    public static final MimeDataType DATA_HANDLER = new MimeDataType(DataHandler.class);
    public static final MimeDataType BYTE_ARRAY = new MimeDataType(byte[].class);
    public static final MimeDataType BASE64 = new MimeDataType(Base64Binary.class);
    public static final MimeDataType HEX = new MimeDataType(XSD_NS, "hexBinary", HexBinary.class, DataTypeFactory.anySimpleType);
    public static final MimeDataType ELEMENT = new MimeDataType(CC_NS, "DOMElement", Element.class, DataTypeFactory.anySimpleType);
    public static final MimeDataType DOCUMENT = new MimeDataType(CC_NS, "DOMDocument", Document.class, DataTypeFactory.anySimpleType);
    public static final MimeDataType SOURCE = new MimeDataType(Source.class);
    public static final MimeDataType IMAGE = new MimeDataType(Image.class);
    public static final MimeDataType MULTIPART = new MimeDataType(MimeMultipart.class);

    private String[] mimeTypes;

    /**
     * Creates a new MimeDataType object for the schema built-in base64Binary type.
     *
     * @param type
     * @throws IllegalArgumentException - if type is not in MIME_TYPES
     */
    private MimeDataType(Class type) throws IllegalArgumentException {
        // Types without an explicit name are described as base64Binary in the XML Schema
        // namespace.
        this(XSD_NS, BASE64_NAME, type, DataTypeFactory.anySimpleType);
    }

    /**
     * Creates a new MimeDataType object for the given namespace and name.
     *
     * @param ns
     * @param name
     * @param type
     * @param superType
     * @throws IllegalArgumentException - if type is not in MIME_TYPES
     */
    private MimeDataType(String ns, String name, Class type, DataType superType) {
        super(ns, name, type, superType, true, false);

        // Rejects any class that has no entry in MIME_TYPES, so getMimeTypes never returns null
        // for a constructed instance.
        if (!MIME_TYPES.containsKey(type)) {
            throw new IllegalArgumentException(new StringBuffer().append(type).append(" is not a MIME type.").toString());
        }
    }

    /**
     * Built in only for constants in the XML Schema namespace; ELEMENT and DOCUMENT use the CC
     * namespace instead.
     */
    public boolean isBuiltIn() {
        return XSD_NS.equals(getTargetNamespace());
    }

    public boolean isCCStandardType() {
        return CC_NS.equals(getTargetNamespace());
    }

    /**
     * {@inheritDoc}
     */
    public boolean isArray() {
        // Always reported as an array, yet there is no component type.
        return true;
    }

    /**
     * Gets the mimeTypes attribute.
     * 
     * @return Returns the mime type attribute.
     */
    public String [] getMimeTypes() {
        // Looked up by the Java type; Element, Document and Source give two media types, and every
        // other key gives one.
        return (String []) MIME_TYPES.get(getJavaType());
    }

    /**
     * {@inheritDoc}
     */
    public boolean isMime() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public DataType getComponentDataType() {
        return null;
    }

}
