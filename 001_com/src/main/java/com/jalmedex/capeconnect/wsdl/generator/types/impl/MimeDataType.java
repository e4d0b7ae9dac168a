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

    // Lazily resolved class references
    static Class stringClass, inputStreamClass, dataSourceClass, dataHandlerClass;
    static Class byteArrayClass, base64BinaryClass, hexBinaryClass, elementClass;
    static Class documentClass, sourceClass, imageClass, mimeMultipartClass;

    static {

        // Mapping java classes to their MIME types
        Map temp = new HashMap(13);
        // The static block must stay above the public constants below. Their constructor checks
        // MIME_TYPES, which is still null until this block has run.
        temp.put(stringClass == null ?
                 (stringClass = classForName("java.lang.String"))
                 : stringClass, new String[] {STRING_MIME_TYPE});
        temp.put(inputStreamClass == null ?
                 (inputStreamClass = classForName("java.io.InputStream"))
                 : inputStreamClass,
                 new String[] {APP_OCTET_MIME_TYPE});
        temp.put(dataSourceClass == null ?
                 (dataSourceClass = classForName("javax.activation.DataSource"))
                 : dataSourceClass,
                 new String[] {ALL_MIME_TYPE});
        temp.put(dataHandlerClass == null ?
                 (dataHandlerClass = classForName("javax.activation.DataHandler"))
                 : dataHandlerClass,
                 new String[] {ALL_MIME_TYPE});
        // "[B" is the JVM binary name of byte[], which Class.forName accepts.
        temp.put(byteArrayClass == null ?
                 (byteArrayClass = classForName("[B"))
                 : byteArrayClass,
                 new String[] {APP_OCTET_MIME_TYPE});
        temp.put(base64BinaryClass == null ?
                 (base64BinaryClass = classForName("com.jalmedex.xml.schema.types.Base64Binary"))
                 : base64BinaryClass,
                 new String[] {APP_OCTET_MIME_TYPE});
        temp.put(hexBinaryClass == null ?
                 (hexBinaryClass = classForName("com.jalmedex.xml.schema.types.HexBinary"))
                 : hexBinaryClass,
                 new String[] {APP_OCTET_MIME_TYPE});
        temp.put(elementClass == null ?
                 (elementClass = classForName("org.w3c.dom.Element"))
                 : elementClass,
                 new String[] {TXT_XML_MIME_TYPE, APP_XML_MIME_TYPE});
        temp.put(documentClass == null ?
                 (documentClass = classForName("org.w3c.dom.Document"))
                 : documentClass,
                 new String[] {TXT_XML_MIME_TYPE, APP_XML_MIME_TYPE});
        temp.put(sourceClass == null ?
                 (sourceClass = classForName("javax.xml.transform.Source"))
                 : sourceClass,
                 new String[] {TXT_XML_MIME_TYPE, APP_XML_MIME_TYPE});
        temp.put(imageClass == null ?
                 (imageClass = classForName("java.awt.Image"))
                 : imageClass,
                 new String[] {JPEG_MIME_TYPE});
        // Every name here must load. A failed lookup throws NoClassDefFoundError from class
        // initialisation, which makes the whole class unusable, not just this one entry.
        temp.put(mimeMultipartClass == null ?
                 (mimeMultipartClass = classForName("javax.mail.internet.MimeMultipart"))
                 : mimeMultipartClass,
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
                                                    stringClass == null ?
                                                    (stringClass = classForName("java.lang.String")) : stringClass,
                                                    DataTypeFactory.anySimpleType);
    /**
     * A data type representing input streams over the wire.
     */
    public static final MimeDataType INPUT_STREAM = new MimeDataType (inputStreamClass == null ?
                                                                     (inputStreamClass = classForName("java.io.InputStream")) : inputStreamClass);
    /**
     * A data type representing data sources over the wire.
     */
    public static final MimeDataType DATA_SOURCE = new MimeDataType(dataSourceClass == null ?
                                                                    (dataSourceClass = classForName("javax.activation.DataSource")) : dataSourceClass);
    /**
     * A data type representing data handlers over the wire.
     */
    public static final MimeDataType DATA_HANDLER = new MimeDataType (dataHandlerClass == null ?
                                                                     (dataHandlerClass = classForName("javax.activation.DataHandler")) : dataHandlerClass);
    /**
     * A data type representing byte arrays over the wire.
     */
    public static final MimeDataType BYTE_ARRAY = new MimeDataType (byteArrayClass == null ?
                                                                   (byteArrayClass = classForName("[B")) : byteArrayClass);
    /**
     * A data type representing base-64 over the wire.
     */
    public static final MimeDataType BASE64 = new MimeDataType(base64BinaryClass == null ?
                                                               (base64BinaryClass = classForName("com.jalmedex.xml.schema.types.Base64Binary")) : base64BinaryClass);
    /**
     * A data type representing hexadecimal octets over the wire.
     */
    public static final MimeDataType HEX = new MimeDataType(XSD_NS,
                                                            "hexBinary",
                                                            hexBinaryClass == null ?
                                                            (hexBinaryClass = classForName("com.jalmedex.xml.schema.types.HexBinary")) : hexBinaryClass,
                                                            DataTypeFactory.anySimpleType);
    /**
     * A data type representing native org.w3c.dom.Elements over the wire.
     */
    public static final MimeDataType ELEMENT = new MimeDataType(CC_NS,
                                                            "DOMElement",
                                                            elementClass == null ?
                                                            (elementClass = classForName("org.w3c.dom.Element")) : elementClass,
                                                            DataTypeFactory.anySimpleType);
    /**
     * A data type representing native org.w3c.dom.Documents over the wire.
     */
    public static final MimeDataType DOCUMENT = new MimeDataType(CC_NS,
                                           "DOMDocument", documentClass == null ?
                                           (documentClass = classForName("org.w3c.dom.Document")) : documentClass,
                                           DataTypeFactory.anySimpleType);
    /**
     * A data type representing javax.xml.transform.Sources over the wire.
     */
    public static final MimeDataType SOURCE = new MimeDataType(sourceClass == null ?
                                                               (sourceClass = classForName("javax.xml.transform.Source")) : sourceClass);
    /**
     * A data type representing images over the wires.
     */
    public static final MimeDataType IMAGE = new MimeDataType (imageClass == null ?
                                                               (imageClass = classForName("java.awt.Image")) : imageClass);

    /**
     * A data type representing javax.mail.MimeMultipart over the wires.
     */
    public static final MimeDataType MULTIPART = new MimeDataType(mimeMultipartClass == null ?
                                                                  (mimeMultipartClass = classForName("javax.mail.internet.MimeMultipart")) : mimeMultipartClass);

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

    /**
     * A convenience method for loading the supplied className and screening
     * errors from view in a translated
     * {@link NoClassDefFoundError}.
     *
     * @param className The Java class name.
     */
    static Class classForName(String className) {
        // A missing class is rethrown as an Error, so static initialisers need no
        // checked-exception handling.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
