package com.jalmedex.serialization.builtin;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;

import javax.xml.namespace.QName;

/**
 * XSD <CODE>QName</CODE> serializer and deserializer that maps to a Java
 * {@link javax.xml.namespace.QName}.
 */
public class QNameType extends DefaultSerializableFactory {
    
    /** The QName for the XSD <CODE>QName</CODE> type definition. */
    public static final QName TYPE_QNAME =
        new QName("http://www.w3.org/2001/XMLSchema", "QName");

    /**
     * Serialize the instance of Java {@link QName} type to a string
     * representation of the XSD type.
     */
    public void serialize(Object value, CCSerializerOutput output)
        throws SerializationException {

        // A value that is not a QName fails here with a ClassCastException.
        QName               qname = (QName)value;
        // Assumes the output is the XML writer. Other CCSerializerOutput implementations fail the
        // cast.
        XmlWriter           writer = (XmlWriter)output;
        String              result = writer.getQNameAsString(qname, false);
        writer.writeString(result);
    }

    /**
     * Deserialize the XSD type to a {@link QName}.
     */
    public Object deserialize(Object value, Class cls, CCDeserializerInput input)
        throws SerializationException {

        XmlReader       reader = (XmlReader)input;
        String          string = reader.readString();
        // The prefixed string is turned back into a QName by the reader, so prefix lookup happens
        // there.
        return reader.getQNameFromString(string);
    }
}
