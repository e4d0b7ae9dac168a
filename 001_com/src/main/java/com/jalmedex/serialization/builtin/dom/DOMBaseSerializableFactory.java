package com.jalmedex.serialization.builtin.dom;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.BasicLocation;

import javax.xml.namespace.QName;

import org.w3c.dom.Node;

/**
 * Base class for serialization factories which represent classes containing a node within an element.
 */
public abstract class DOMBaseSerializableFactory extends DefaultSerializableFactory {
    
    /** 
     * Create an instance with the specific class and qName.
     */
    public DOMBaseSerializableFactory(Class clazz, QName qName) {
        super.init(clazz, qName, null);
    }
    
    /**
     * The node is printed as text and written as a string inside one wrapper element named by
     * getContentName(). Deserialization expects exactly this shape. The value must be a Node.
     */
    public void serialize(Object value, CCSerializerOutput output) throws SerializationException {
        String rawXml = writeString((Node)value);
        
        XmlWriter writer = (XmlWriter)output;
        writer.startElement(getContentName());
        output.writeObject(rawXml);
        writer.endElement();
    }
    
    public Object deserialize(Object value, Class expected, CCDeserializerInput input) throws SerializationException {
        XmlReader reader = (XmlReader)input;

        QName entered = reader.enterElement();
        // The content element must come first. A missing element and a wrongly named one are
        // reported under separate keys.
        if (!getContentName().equals(entered)) {
            if (entered == null) {
                throw new SerializationException(new ResourceKey("serialization.dom.unexpected.null"), new Object[] {getContentName()}, new BasicLocation(((XmlReader)input).getLocation()));
            }
            else {
                throw new SerializationException(new ResourceKey("serialization.dom.unexpected.name"), new Object[] {entered, getContentName()}, new BasicLocation(((XmlReader)input).getLocation()));
            }
        }

        // A nil content element yields null.
        if (reader.isNil()) {
            // its nil, so leave the element and return null
            reader.leaveElement();
            return null;
        }
        else {
            // read the string and parse it as a DOM node
            Object result = parseString(input.readString());
            // The element is left only after its string has been read, so the reader ends up past
            // the content element.
            reader.leaveElement();
            
            return result;
        }       
    }
 
    public boolean canHandleClass(Class clazz) {
        return getJavaClass().isAssignableFrom(clazz);
    }
    
    /**
     * Return the QName used for the content.
     */
    protected abstract QName getContentName();
    
    /**
     * Parse the text fetched from the XML stream into the particular node type.
     */
    protected abstract Object parseString(String text) throws SerializationException;
    
    /**
     * Serialize the specified node in string form.
     */
    protected String writeString(Node value) throws SerializationException {
        return DOMSerializationUtils.writeNodeAsText(value);
    }
    
}
