package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A specialisation of the generic {@link ClassDataType} for MIME values.
 *
 * @see DataTypeFactory
 */
public class MimeDataType extends ClassDataType {


    public static final String ALL_MIME_TYPE = "*/*";
    public static final String JPEG_MIME_TYPE = "image/jpeg";
    public static final String STRING_MIME_TYPE = "text/plain";
    public static final String TXT_XML_MIME_TYPE = "text/xml";
    public static final String MULTIPART_MIME_TYPE = "multipart/*";
    public static final String APP_XML_MIME_TYPE = "application/xml";
    public static final String APP_OCTET_MIME_TYPE = "application/octet-stream";

    /**
     * This maps each supported Java type to its MIME types. A type missing from this map cannot be
     * made into a MimeDataType.
     */
    private static final Map MIME_TYPES;
    private static final String XSD_NS
            = "http://www.w3.org/2001/XMLSchema";

    private static final String CC_NS
            = "http://schemas.capescience.com/ext-types/jalmedex-types.xsd";

    private static final String BASE64_NAME = "base64Binary";

    static {

        // Mapping java classes to their MIME types
        Map temp = new HashMap(13);
        // The static block must stay above the public constants below. Their constructor checks
        // MIME_TYPES, which is still null until this block has run.
        temp.put(String.class, new String[] {STRING_MIME_TYPE});
        temp.put(java.io.InputStream.class,
                 new String[] {APP_OCTET_MIME_TYPE});
        temp.put(javax.activation.DataSource.class,
                 new String[] {ALL_MIME_TYPE});
        temp.put(javax.activation.DataHandler.class,
                 new String[] {ALL_MIME_TYPE});
        temp.put(byte[].class,
                 new String[] {APP_OCTET_MIME_TYPE});
        temp.put(com.jalmedex.xml.schema.types.Base64Binary.class,
                 new String[] {APP_OCTET_MIME_TYPE});
        temp.put(com.jalmedex.xml.schema.types.HexBinary.class,
                 new String[] {APP_OCTET_MIME_TYPE});
        temp.put(org.w3c.dom.Element.class,
                 new String[] {TXT_XML_MIME_TYPE, APP_XML_MIME_TYPE});
        temp.put(org.w3c.dom.Document.class,
                 new String[] {TXT_XML_MIME_TYPE, APP_XML_MIME_TYPE});
        temp.put(javax.xml.transform.Source.class,
                 new String[] {TXT_XML_MIME_TYPE, APP_XML_MIME_TYPE});
        temp.put(java.awt.Image.class,
                 new String[] {JPEG_MIME_TYPE});
        // Every name here must load. A failed lookup throws NoClassDefFoundError from class
        // initialisation, which makes the whole class unusable, not just this one entry.
        temp.put(javax.mail.internet.MimeMultipart.class,
                 new String[] {MULTIPART_MIME_TYPE});
        // The map cannot be changed, but the String arrays stored in it can; getMimeTypes hands
        // those arrays out directly.
        MIME_TYPES = Collections.unmodifiableMap(temp);
    }

    /**
     * A data type representing strings over the wire.
     */
    public static final MimeDataType STRING = new MimeDataType(XSD_NS,
                                                    "string",
                                                    String.class,
                                                    DataTypeFactory.anySimpleType);
    /**
     * A data type representing input streams over the wire.
     */
    public static final MimeDataType INPUT_STREAM = new MimeDataType (java.io.InputStream.class);
    /**
     * A data type representing data sources over the wire.
     */
    public static final MimeDataType DATA_SOURCE = new MimeDataType(javax.activation.DataSource.class);
    /**
     * A data type representing data handlers over the wire.
     */
    public static final MimeDataType DATA_HANDLER = new MimeDataType (javax.activation.DataHandler.class);
    /**
     * A data type representing byte arrays over the wire.
     */
    public static final MimeDataType BYTE_ARRAY = new MimeDataType (byte[].class);
    /**
     * A data type representing base-64 over the wire.
     */
    public static final MimeDataType BASE64 = new MimeDataType(com.jalmedex.xml.schema.types.Base64Binary.class);
    /**
     * A data type representing hexadecimal octets over the wire.
     */
    public static final MimeDataType HEX = new MimeDataType(XSD_NS,
                                                            "hexBinary",
                                                            com.jalmedex.xml.schema.types.HexBinary.class,
                                                            DataTypeFactory.anySimpleType);
    /**
     * A data type representing native org.w3c.dom.Elements over the wire.
     */
    public static final MimeDataType ELEMENT = new MimeDataType(CC_NS,
                                                            "DOMElement",
                                                            org.w3c.dom.Element.class,
                                                            DataTypeFactory.anySimpleType);
    /**
     * A data type representing native org.w3c.dom.Documents over the wire.
     */
    public static final MimeDataType DOCUMENT = new MimeDataType(CC_NS,
                                           "DOMDocument", org.w3c.dom.Document.class,
                                           DataTypeFactory.anySimpleType);
    /**
     * A data type representing javax.xml.transform.Sources over the wire.
     */
    public static final MimeDataType SOURCE = new MimeDataType(javax.xml.transform.Source.class);
    /**
     * A data type representing images over the wires.
     */
    public static final MimeDataType IMAGE = new MimeDataType (java.awt.Image.class);

    /**
     * A data type representing javax.mail.MimeMultipart over the wires.
     */
    public static final MimeDataType MULTIPART = new MimeDataType(javax.mail.internet.MimeMultipart.class);

    /**
     * Creates a new MimeDataType representing the specified Java type as a base64
     * binary value.
     *
     * @param type The Java type represented by this DataType.
     * @throws IllegalArgumentException if {@code type} is not a valid MIME type.
     */
    private MimeDataType(Class type) throws IllegalArgumentException {
        // Every type built this way is published as XSD base64Binary, so isBuiltIn() returns true
        // for it.
        this(XSD_NS, "base64Binary", type, DataTypeFactory.anySimpleType);
    }

    /**
     * Creates a new MimeDataType with the specified details.
     *
     * @param namespace The target namespace of the type.
     * @param name The name of the type in the given namespace.
     * @param type The Java type represented by this DataType.
     * @param superClass The super type of this type.
     * @throws IllegalArgumentException if {@code type} is not a valid MIME type.
     */
    private MimeDataType(String namespace, String name, Class type,
                         DataType superClass) {
        super(namespace, name, type, superClass, true, false);
        // The check runs after super(), so a new constant also needs a matching MIME_TYPES entry
        // or class initialisation fails.
        if (!MIME_TYPES.containsKey(type)) {
            throw new IllegalArgumentException(type + " is not a MIME type.");
        }
    }

    /**
     * Determines whether this type is defined as an intrinsic type in the
     * XML Schema specification.
     *
     * @return true if the type is an intrinsic type, false otherwise.
     * @see #isCCStandardType()
     */
    public boolean isBuiltIn() {
        // This is true for STRING, HEX and every base64Binary constant, and false for ELEMENT and
        // DOCUMENT.
        return XSD_NS.equals(getTargetNamespace());
    }

    /**
     * Determines whether this type is one of the <i>custom</i> types supported
     * by CapeConnect.
     *
     * @return true if the type is a CapeConnect specific type, false otherwise.
     * @see #isBuiltIn()
     */
    public boolean isCCStandardType() {
        // Only ELEMENT and DOCUMENT are in this namespace.
        return CC_NS.equals(getTargetNamespace());
    }

    /**
     * BYTE_ARRAY is also reported as not an array; the bytes travel as one MIME value.
     */
    public boolean isArray() {
        return false;
    }

    /**
     * The lookup is by exact Java type. XML types return two entries, text/xml first. Callers must
     * not modify the returned array, since it is the one stored in the map.
     */
    public String[] getMimeTypes() {
        return (String[]) MIME_TYPES.get(getJavaType());
    }

    public boolean isMime() {
        return true;
    }

    /**
     * There is never a component type, consistent with isArray() returning false.
     */
    public DataType getComponentDataType() {
        return null;
    }

}
