package com.jalmedex.serialization.builtin.dom;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.builtin.Base64JavaType;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.types.Base64Binary;
import com.jalmedex.xml.utils.DOMUtils;
import com.jalmedex.xml.writer.DOMWriter;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * This is a utility class that provides a central location for
 * serialization related functionality.
 */
public class DOMSerializationUtils {
    
    /**
     * Cache the JavaType we'll need to read encoded ("binary")
     * Base64 data.
     */
    private static final Base64JavaType  base64Type;

    /*
     * Static initialiser for cached values.
     */
    static {
        // The Base64 type is looked up once for all calls. On failure the InternalError is thrown
        // from class initialisation, and later uses of this class fail with NoClassDefFoundError.
        try {
            base64Type = (Base64JavaType)
                JavaTypeFactory.getSystemInstance().getJavaType(Base64Binary.class);
        }
        catch (Exception e) {
            throw new InternalError("fatal error: failed to get Base64Binary JavaType: " +
                                    e.getMessage());
        }
    }

    /**
     * A default constructor declared private as this is a utility class.
     */
    private DOMSerializationUtils() {
    }

    /**
     * Write a DOM node (and all of it's sub tree if it has one) as an encoded
     * string.
     * <BR>
     * A {@link DOMWriter} is used to write the DOM node out to a
     * string buffer.
     * @param node the DOM node to serialize.
     * @return the encoded string.
     * @throws SerializationException if the serialization fails
     */
    public static String writeNodeAsText(Node node) throws SerializationException {
        DOMWriter domWriter = new DOMWriter();
        // 2048 is only the initial capacity. The buffer grows for larger trees.
        StringWriter swriter = new StringWriter(2048);
        PrintWriter pwriter = new PrintWriter(swriter);
        try {
            domWriter.print(node, pwriter);
            // Flushed before the buffer is read, so everything printed ends up in the returned
            // text.
            pwriter.flush();
            String text = swriter.toString();
            pwriter.close();
            return text;
        }
        catch (Exception e) {
            throw new SerializationException();
        }
    }

    /**
     * Write a DOM node (and all of it's sub tree if it has one) as an encoded
     * Base64 string.
     * <BR>
     * First, {@link #writeNodeAsText(Node)} is called to
     * encode the DOM node as a text string.
     * The characters in the string are then converted to bytes and
     * the Base64Binary Java type is used to produce the Base64
     * representation of those bytes.
     *
     * @param node the DOM node to serialize.
     * @return the Base64 encoded string.
     */
    public static String writeNodeAsBase64String(Node node)
        throws SerializationException {
        String text = writeNodeAsText(node);
        try {
            // The text is turned into bytes with the platform default charset.
            // parseBase64StringToDocument decodes with the same default, so the two must stay
            // paired.
            return (String)base64Type.asString(new Base64Binary(text.getBytes()));
        }
        catch (TypesException  e) {
            throw new SerializationException(e.getMessage(), e);
        }
    }


    /**
     * Returns a {@link org.w3c.dom.Document}
     * object that represents the encoded text.
     * <BR>
     * {@link DOMUtils#parseToDOM} is used to parse the encoded text.
     * @param text the text to parse into a {@link Document} object.
     * @return the Document object, or <CODE>null</CODE> if the text is
     *          <CODE>null</CODE> or empty.
     * @throws SerializationException if there is any error
     *          during the parsing.
     */
    public static Document parseTextToDocument(String  text)
            throws SerializationException {

        // if it is null or empty then we know how to handle it.
        if (StringUtils.isNullOrEmpty(text, true) == true) {
            // Null or empty text gives a null document instead of a parse error, and callers must
            // handle null.
            return null;
        }

        try {
            // Any parser failure, whether an I/O, configuration or SAX error, is reported as a
            // SerializationException.
            return DOMUtils.parseToDOM(new InputSource(new StringReader(text)));
        }
        catch (Exception e) {
            throw new SerializationException();
        }
    }

    /**
     * Returns the document {@link org.w3c.dom.Element}
     * of the parsed encoded text.
     * <BR>
     * See {@link #parseTextToDocument(String)} for how the text is parsed.
     * @param text the text to parse into a {@link Element} object.
     * @return the Element object, or <CODE>null</CODE> if there is no document.
     * @throws SerializationException if there is any error
     *          during the parsing.
     */
    public static Element parseTextToElement(String  text)
                throws SerializationException {
        Document doc = parseTextToDocument(text);
        // An empty input reaches here as a null document and is passed on as a null element.
        if ( doc == null)
            return null;
        else
            return doc.getDocumentElement();
    }

    /**
     * Returns a {@link org.w3c.dom.Document}
     * object from the Base64 encoded text of a serialized DOM node.
     * <BR>
     * See {@link #parseTextToDocument(String)} for more details on
     * how a Document object is created.
     * @param base64String the encoded text to parse into a {@link Document} object.
     * @return the Document object, or <CODE>null</CODE> if the string is
     *          <CODE>null</CODE> or empty.
     * @throws SerializationException if there is any error
     *          during the decoding or parsing.
     */
    public static Document parseBase64StringToDocument(String base64String)
        throws SerializationException {

        // Checked before decoding, so empty input gives null rather than a decoding error.
        if (StringUtils.isNullOrEmpty(base64String, true) == true)
            return null;
        try {
            // convert the base64 string into what we know is the underlying
            // representation, that is a DOM node serialized to text as the XML
            // serializer would do.  Since we know the JavaType already, it's the
            // easiest way to do it rather than using Base64 decoder directly.
            Base64Binary   binaryHolder = (Base64Binary)
                base64Type.fromString(base64String, Base64Binary.class);

            // Decodes the bytes with the platform default charset, mirroring
            // writeNodeAsBase64String.
            String text = new String(binaryHolder.getContent());

            // now parse the text as XML into a DOM document
            Document doc = parseTextToDocument(text);
            return doc;
        }
        catch (SerializationException e) {
            // Parse failures from parseTextToDocument pass through unchanged. Only decoding
            // failures are wrapped below.
            throw e;
        }
        catch (Exception e) {
            throw new SerializationException();
        }
    }

    /**
     * Returns the document {@link org.w3c.dom.Element}
     * of the Base64 encoded text of a serialized DOM node.
     * <BR>
     * See {@link #parseBase64StringToDocument(String)} for how the text is decoded.
     * @param text the encoded text to parse into a {@link Element} object.
     * @return the Element object, or <CODE>null</CODE> if there is no document.
     * @throws SerializationException if there is any error
     *          during the decoding or parsing.
     */
    public static Element parseBase64StringToElement(String  text)
            throws SerializationException {

        Document doc = parseBase64StringToDocument(text);
        if ( doc == null)
            return null;
        else
            return doc.getDocumentElement();
    }
   
}
