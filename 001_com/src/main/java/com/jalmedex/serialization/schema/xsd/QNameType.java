package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.serialization.schema.SchemaSimpleType;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;

import javax.xml.namespace.QName;

/**
  * The XSD qname type is represented using the java qname class.
  */
public class QNameType extends SchemaSimpleType
{
    private static final long serialVersionUID = -7915646871851321074L;

    //--------------------------------------------------------------------------
    // members

    public static final QName TYPE_QNAME = new QName("http://www.w3.org/2001/XMLSchema", "QName");

    //--------------------------------------------------------------------------
    // construction

    public QNameType()
    {
        // Without a registry argument the global registry is used.
        this(SchemaRegistry.getGlobalRegistry());
    }

    public QNameType(SchemaRegistry registry)
    {
        super(registry, TYPE_QNAME);
        init(QName.class, TYPE_QNAME, null);
    }

    //--------------------------------------------------------------------------
    // serialization

    /**
      * Write a QName as a qualified name string through the writer; any other
      * value is written using its string form.
      */
    public void serialize(Object value, CCSerializerOutput output) throws SerializationException
    {
        // Output must be an XmlWriter, which turns the QName into its string form; any other
        // output fails here with ClassCastException.
        XmlWriter writer = (XmlWriter) output;

        String string;

        if (value instanceof QName)
        {
            QName qname = (QName) value;
            string = writer.getQNameAsString(qname, false);
        }
        else
        {
            // A null value fails here with NullPointerException.
            string = value.toString();
        }

        writer.writeString(string);
    }

    public boolean canHandleClass(Class checkClass)
    {
        // Only the exact QName class matches; subclasses are not accepted.
        return checkClass == QName.class;
    }

    /**
      * Read the qualified name string and resolve it to a QName through the reader.
      */
    public Object deserialize(Object parent, Class targetClass, CCDeserializerInput input) throws SerializationException
    {
        // Input must be an XmlReader, which resolves the string to a QName.
        XmlReader reader = (XmlReader) input;

        String string = reader.readString();
        return reader.getQNameFromString(string);
    }
}
