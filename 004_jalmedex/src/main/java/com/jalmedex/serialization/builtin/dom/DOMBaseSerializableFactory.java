package com.jalmedex.serialization.builtin.dom;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;

import javax.xml.namespace.QName;

import org.w3c.dom.Node;

/**
 *  Abstract factory for serializing and deserializing DOM nodes.
 * <P>
 * This factory handles serialization and deserialization of DOM Nodes.
 * The base class for DOM <CODE>Node</CODE>s is <CODE>Node</CODE> and
 * sub classes.   Subclasses handle specific node types such as
 * <CODE>Element</CODE>.  Each of these map onto XSD type definitions.
 */
public abstract class DOMBaseSerializableFactory extends DefaultSerializableFactory {

    /**
     * Initialising constructor.
     * @param classType the java class type that this serializable handles.
     * @param xmlType the xml type that this serializable handles.
     */
    public DOMBaseSerializableFactory(Class classType, QName xmlType) {
        // Ties this factory to one Java class and one XSD type, supplied by each subclass.
        init(classType, xmlType, null);
    }

    /**
     * The node is written as text inside the content element.
     * <P>
     * We check our instance which should be a Document, Element, Node etc.
     * and convert it to a string using {@link #writeString}, which is then
     * written with {@link CCSerializerOutput#writeObject} inside the
     * content element.
     * @param value  the Java object to serialize.
     * @param output a serializer with which to write the serialization stream.
     */
    public void serialize(Object value, CCSerializerOutput output)
        throws SerializationException {
        try {
            // A value that is not a Node fails the cast. The generic catch below turns that into a
            // SerializationException.
            String encodedString = writeString((Node)value);

            // write the contents of the XML.
            XmlWriter writer = (XmlWriter)output;
            // The text is wrapped in the subclass's content element. deserialize requires the same
            // element name, so getContentName must agree in both directions.
            writer.startElement(getContentName());
            output.writeObject(encodedString);
            writer.endElement();
        }
        catch (SerializationException e) {
            // Rethrown as is, so serializer errors are not wrapped a second time by the generic
            // catch.
            throw e;
        }
    	catch (Exception e) {
            throw new SerializationException();
        }
    }

    /**
     * We manually read in a Java string representation of the encoded
     * XML and parse it with {@link #parseString} into the value we return
     * as the deserialized value.
     * <P>
     * This class is not written to handle skipped elements very well e.g.
     * &lt;xxx xsi:nil="true"&gt;&lt;/xxx&gt;
     * <BR>
     * This may cause problems with other deserializers e.g. wrapped array
     * serializers.
     * @param valueInstance  the user-provided instance into which the data can be
     *              deserialized.
     * @param javaClass     the Java class to deserialize into.
     * @param input a deserializer used for reading the deserialization stream.
     * @return      the object that has been deserialized.
     */
    public Object deserialize(Object valueInstance, Class javaClass,
                              CCDeserializerInput input)
        throws SerializationException {

        // read in the XML and get the contents of the child as a string.
        XmlReader reader = (XmlReader)input;
        // Enters the first child and returns its name. A missing child or a different name is
        // rejected below.
        QName contentName = reader.enterElement();

        if (!getContentName().equals(contentName)) {
            if (contentName == null)
                throw new SerializationException();
            else
                throw new SerializationException();
        }
        // A nil content element gives null. The content string is not read in that case.
        if (reader.isNil()) {
            reader.leaveElement();
            return null;
        }

        // read in the encoded DOM node as a string.
        Object result =
            (Object)parseString(input.readString());
        // get rid of the closing "content" element tag.
        reader.leaveElement();
        return result;
    }

    /**
     * Returns true if the class parameter passed in is the
     * {@link #getJavaClass} or a subtype of it.
     */
    public boolean canHandleClass(Class javaClass) {
        // Subtypes are accepted too, such as parser-specific Element implementations.
        return getJavaClass().isAssignableFrom(javaClass);
    }
    
    /**
     * Write the DOM node into a string.
     * This implementation just calls {@link DOMSerializationUtils#writeNodeAsText(Node)}.
     */
    protected String writeString(Node node) throws SerializationException {
        return DOMSerializationUtils.writeNodeAsText(node);
    }

    /**
     * Abstract method for returning the QName of the XSD child element
     * that contains the null or text value of the DOM Node.
     * @return the qualified name of the child value element.
     */
    abstract protected QName getContentName();

    /**
     * Abstract method for returning the DOM Node from
     * an XML encoded String.
     * @param text the string to parse.
     * @return the DOM Node depending on the factory subclass.
     */
    abstract protected Object parseString(String text) 
                                             throws SerializationException;

}
