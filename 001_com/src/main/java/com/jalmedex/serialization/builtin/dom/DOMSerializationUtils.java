package com.jalmedex.serialization.builtin.dom;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.builtin.Base64JavaType;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.types.Base64Binary;
import com.jalmedex.xml.utils.DOMUtils;
import com.jalmedex.xml.writer.DOMWriter;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility functions used by the various elements.
 */
public class DOMSerializationUtils { 
    
    /**
     * This is resolved once, when the class loads. If it fails, an InternalError is thrown from
     * the static initializer, and every method of this class becomes unusable.
     */
    private static final Base64JavaType base64Type;
   
    static {
        try {
            base64Type = (Base64JavaType)JavaTypeFactory.getSystemInstance().getJavaType(Base64Binary.class);
        }
        catch (Exception ex) {
            throw new InternalError("fatal error: failed to get Base64Binary JavaType. Ensure the types module is in the classpath");
        }
    }
    
    /**
     * Prevent instantiation.
     */
    private DOMSerializationUtils() {
    }
    
    /**
     * Print the specified node as a string.
     * 
     * @param node the node to print
     * @return the string version of the given node
     */
    public static String writeNodeAsText(Node node) {
        // The capacity of 2048 is only an initial size hint; the buffer grows as needed.
        DOMWriter domWriter = new DOMWriter(); // uses the default output settings
        StringWriter swriter = new StringWriter(2048);
        PrintWriter pwriter = new PrintWriter(swriter);
        domWriter.print(node, pwriter);
        
        // The writer is flushed before the buffer is read so that all printed text is included.
        pwriter.flush();
        String text = swriter.toString();
        pwriter.close();
        
        return text;
    }
    
    /**
     * Serialize the given node as a base64 encoded string.
     */
    public static String writeNodeAsBase64String(Node node) throws SerializationException {
        // The text becomes bytes in the platform default charset. The decoder in
        // parseBase64StringToDocument turns them back with the same default, so both sides must
        // run with the same charset.
        String text = writeNodeAsText(node); // get as text
        try {
            // encode it, using the platform encoding for the binary representation
            return base64Type.asString(new Base64Binary(text.getBytes())); 
        } catch (TypesException e) {
            throw new SerializationException(new ResourceKey("serialization.dom.tobase64"), new Object[] {e.getMessage()});
        }
    }
    
    /**
     * Parse the given text as a DOM document.
     * 
     * @param value the string to parse.
     * @return the parsed DOM tree, or null if the string is null or empty.
     * @throws SerializationException if there is a problem parsing it
     */
    public static Document parseTextToDocument(String value) throws SerializationException {
        // Null or empty input yields null rather than a parse error.
        if (StringUtils.isNullOrEmpty(value, true)) {
            return null;
        }
          
        try {
            // I/O and SAX failures both become a SerializationException that carries only the
            // original message.
            return DOMUtils.parseToDOM(new InputSource(new StringReader(value)));
        }
        catch (IOException ex) {
            throw new SerializationException(new ResourceKey("serialization.dom.parse.io"), new Object[] {ex.getMessage()});
        }
        catch (SAXException ex) {
            throw new SerializationException(new ResourceKey("serialization.dom.parse.sax"), new Object[] {ex.getMessage()});
        }
    }
    
    /**
     * Parse the given text and return its document element.
     * 
     * @param value the string to parse.
     * @return the document element, or null if the string is null or empty.
     * @throws SerializationException if there is a problem parsing it
     */
    public static Element parseTextToElement(String value) throws SerializationException {
        Document doc = parseTextToDocument(value);
        return doc == null ? null : doc.getDocumentElement();
    }
    
    /**
     * Decode and parse a base64 encoded XML fragment.
     * 
     * @param inputValue the string to parse.
     * @return the parsed into a DOM tree.
     * @throws SerializationException if there is a problem parsing it
     */
    public static Document parseBase64StringToDocument(String inputValue) throws SerializationException {
        // Null or empty input yields null without any decoding.
        if (StringUtils.isNullOrEmpty(inputValue, true)) {
            return null;
        }
        
        try {
            // this is a base64 encoded string, so decode it and convert that to text
            Base64Binary result = (Base64Binary)base64Type.fromString(inputValue, Base64Binary.class);
            // IMPL: depends on the platform encoding being the one used for encoding
            String textXml = new String(result.getContent());
            // parse that into DOM
            return parseTextToDocument(textXml);
        }
        catch (TypesException e) {
            throw new SerializationException(new ResourceKey("serialization.dom.frombase64"), new Object[] {e.getMessage()});
        }
    }

    /**
     * This returns null for null or empty input, and otherwise the root element of the decoded
     * document.
     */
    public static Element parseBase64StringToElement(String inputValue) throws SerializationException {
        Document doc = parseBase64StringToDocument(inputValue);
        return doc == null ? null : doc.getDocumentElement();
    }
}
