package com.jalmedex.serialization.builtin.dom;

import com.jalmedex.serialization.SerializationConstants;
import com.jalmedex.serialization.SerializationException;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;

/**
 * Factory for serializing and deserializing DOM Documents.
 * <P>
 * This handles serialization for DOM Document Nodes, mapped to the
 * <CODE>{@link SerializationConstants#JALMEDEX_DOMDOCUMENT_TYPE JALMEDEX_DOMDOCUMENT_TYPE}</CODE>
 * XSD type.  The document is written as text inside an unqualified
 * <CODE>document</CODE> child element.
 */
public class DocumentSerializableFactory extends DOMBaseSerializableFactory {

    /**
     * QName for the unqualified <CODE>document</CODE> child element
     * that contains the text of the DOM Document.
     */
    public static final QName QNAME_CONTENT_DOCUMENT =
        new QName("", "document");

    public DocumentSerializableFactory() {
        super(Document.class, SerializationConstants.JALMEDEX_DOMDOCUMENT_TYPE);
    }

    protected QName getContentName() {
        return QNAME_CONTENT_DOCUMENT;
    }

    /**
     * Parses the encoded text with
     * {@link DOMSerializationUtils#parseTextToDocument(String)}.
     */
    protected Object parseString(String text) throws SerializationException {
        return DOMSerializationUtils.parseTextToDocument(text);
    }
}
