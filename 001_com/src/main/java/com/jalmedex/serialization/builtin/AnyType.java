package com.jalmedex.serialization.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.serialization.xml.dom.XmlReaderImpl;
import com.jalmedex.serialization.xml.dom.XmlWriterImpl;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;
import com.jalmedex.xml.schema.SchemaConstants;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The implementation of xsi:any. DOM and SOAP elements are serialized by
 * copying their attributes and children into the current element. On
 * deserialization the current DOM element is returned when an element is
 * expected, otherwise the value is read using the xsi:type.
 */
public class AnyType extends DefaultSerializableFactory {
	
	/**
	 * A null value writes nothing. Only DOM elements, SOAP elements and a bare java.lang.Object
	 * are accepted. A bare Object also writes nothing, and any other class is rejected.
	 */
	public void serialize(Object value, CCSerializerOutput output) throws SerializationException {
		// if its null then its a "null"
		if (value == null) {
			return;
		}

		// must be a DOM element in order to do anything
		if (value instanceof Element) {
			serializeElement((Element) value, (XmlWriter) output);
		}
		else if (value instanceof SOAPElement) {
			try {
				// A SOAPElement is first converted to a DOM Element. If that fails, the error
				// reports the source class, the target class and the cause.
				serializeElement((Element) TypeUtils.convertValue(value, Element.class), (XmlWriter) output);
			} catch (TypeConversionException e) {
				throw new SerializationException(new ResourceKey("serialization.anytype.converttoelement"), new Object[]{value.getClass().getName(), Element.class.getName(), e.getMessage()});
			}
		}
		// must be java.lang.Object in order to do anything
		else if (value.getClass() != Object.class) {
			throw new SerializationException(new ResourceKey("serialization.anytype.serialize"), new Object[]{value.getClass().getName()});
		}
	}

	/**
	 * When the expected class is Element, SOAPElement or a subtype, no xsi:type is needed.
	 * Otherwise the value must carry an xsi:type that names a registered, concrete type.
	 */
	public Object deserialize(Object value, Class expected, CCDeserializerInput input) throws SerializationException {
		XmlReader reader = (XmlReader) input;
		
		// check the passed class type.
		boolean asDom = false;

		
		if (expected != null) {
			if ((SOAPElement.class.isAssignableFrom(expected) || (Element.class.isAssignableFrom(expected)))) {
				asDom = true;
			}
		}
		
		// if they want a DOM just give it to them
		if (asDom) {
			// The current DOM node is returned as it is, not copied. The cast requires the
			// DOM-backed reader.
			return ((XmlReaderImpl) input).getCurrent();
		}
		
		// get the xsi:type if there is one
	    QName xsiType = reader.getXsiType();
	    if (xsiType == null) {
	        // no xsi:type was specified, so complain as there is no way we can work it out
	    	throw new SerializationException(new ResourceKey("serialization.anytype.noxsitype"), new BasicLocation(reader.getLocation()));
	    }
	    else if (xsiType.equals(SchemaConstants.TYPE_ANYTYPE)) {
	    	// An xsi:type of anyType names no concrete type to read, so it is rejected just like a
	    	// missing xsi:type.
	    	throw new SerializationException(new ResourceKey("serialization.anytype.xsitype.anytype"), TypeUtils.EMPTY_OBJECT_ARRAY, new BasicLocation(reader.getLocation()));
	    }

	    // find out which deserializer is used for this xsi:type
		CCDeserializer ccd = reader.getDeserializer(null, xsiType);
		if (ccd == null) {
			throw new SerializationException(new ResourceKey("serialization.anytype.xsitype.unknown"), new Object[]{xsiType}, new BasicLocation(reader.getLocation()));
		}
		
		// read the object as the desired class
		return reader.readObject(value, ccd.getJavaClass(), ccd);
	}

	/**
	 * Any XML type is accepted. Because of that, getXmlType has no single type to report and
	 * returns null.
	 */
	public boolean canHandleXmlType(QName xmlType) {
		return true;
	}
	
	public QName getXmlType() {
	    return null;
	}
	
	public boolean canHandleClass(Class clazz) {
		return ((Object.class == clazz) ||
		        (Element.class.isAssignableFrom(clazz)) ||
		        (SOAPElement.class.isAssignableFrom(clazz)));
	}

	/**
	 * Only the attributes and children are copied into the writer's current element; the element's
	 * own name is not written. Nodes from another document must be imported, since DOM will not
	 * insert nodes owned by a different document. Nodes from the same document are cloned so the
	 * source tree is left untouched.
	 */
	private void serializeElement(Element element, XmlWriter writer) throws SerializationException {
        XmlWriterImpl writerImpl = (XmlWriterImpl) writer;
        Element current = writerImpl.getCurrentElement();

        // get the document and remember whether we need to
        // import the element
        Document doc = current.getOwnerDocument();
        boolean doImport = (doc != element.getOwnerDocument()); 
        
        // deep clone it.
        try {
            NamedNodeMap attribs = element.getAttributes();
            for (int i = 0; i < attribs.getLength(); i++) {
                Attr currentAttr = (Attr)(doImport ? doc.importNode(attribs.item(i), true) : attribs.item(i).cloneNode(true));
                // If an attribute with the same namespace and local name already exists, it is
                // replaced.
                current.setAttributeNodeNS(currentAttr);
            }      
            
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                Node currentChild = (doImport ? doc.importNode(child, true) : child.cloneNode(true));
                current.appendChild(currentChild);
            }   
        } catch (DOMException e) {
        	throw new SerializationException(new ResourceKey("serialization.anytype.failedimport"), new Object[] {e.getMessage()});
        }
    }
}
