/*
 * Turns `dime:message` WSDL extension elements into `DIMEMessage` objects and back, for use
 * through a WSDL4J `ExtensionRegistry`. `unmarshall` reads the optional `wsdl:required` flag,
 * rejects any child element, and demands a layout, which `DIMEMessage.setLayout` then checks.
 * `marshall` writes the same data back as one empty element.
 */
package com.jalmedex.capeconnect.attachments.dime.wsdl;

import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;
import com.ibm.wsdl.Constants;
import com.ibm.wsdl.util.xml.DOMUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.ExtensionDeserializer;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.ExtensionSerializer;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * Handles the serialization and deserialization of <code>dime:message</code>
 * extensibility elements.
 * 
 *
 */
public class DIMEMessageSerializer implements ExtensionSerializer,
                                              ExtensionDeserializer,
                                              Serializable {

    /**
     * DIME NS
     */
    public static final String NSURI_DIME = "http://schemas.xmlsoap.org/ws/2002/04/dime/wsdl/";

    /**
     * WSDL11 DIME QName
     */
    public static final QName QNAME_MESSAGE =
	new QName(NSURI_DIME, "message");

    /**
     * layout attribute QName
     */
    public static final QName QNAME_LAYOUT =
	new QName("layout");

    public DIMEMessageSerializer() {
    }

    // implementation of ExtensionSerializer methods
    public void marshall(Class parentType, QName elementType, 
			 ExtensibilityElement extension, PrintWriter pw, 
			 Definition def, ExtensionRegistry extReg) 
	throws WSDLException {

	// Any other `ExtensibilityElement` type fails this cast with a `ClassCastException`.
	DIMEMessage psme = (DIMEMessage) extension;
        if (psme != null) {

	    // The prefix comes from the namespace declarations in `def`, so the output uses whatever
	    // prefix that definition binds to `NSURI_DIME`.
	    String emName = 
		DOMUtils.getQualifiedValue(NSURI_DIME,
					   QNAME_MESSAGE.getLocalPart(),
					   def);

	    pw.print("        <" + emName);
	    
	    // `required` is written only when it was set, so an element read without it is written
	    // back without it.
	    Boolean iRequired = psme.getRequired();
	    if (iRequired != null) {
		DOMUtils.printQualifiedAttribute(Constants.Q_ATTR_REQUIRED,
						 iRequired.toString(),
						 def,
						 pw);
	    }
	    DOMUtils.printQualifiedAttribute(QNAME_LAYOUT,
					     psme.getLayout(),
					     def,
					     pw);

            pw.println("/>");
        }

    }

    // implementation of ExtensionDeserializer methods
    
    public ExtensibilityElement unmarshall(Class parentType, QName elementType,
					   Element el, Definition def, 
					   ExtensionRegistry extReg)
	throws WSDLException {

	// The registry must map this parent and element type to `DIMEMessage`, or this cast fails.
	DIMEMessage dimeMessage =
	    (DIMEMessage) extReg.createExtension(parentType, elementType);

	// `required` is read in the WSDL 1.1 namespace, not as an unqualified attribute.
	String requiredStr =
	    DOMUtils.getAttributeNS(el, 
				    "http://schemas.xmlsoap.org/wsdl/",
				    "required");

	// The element must be empty; any child element makes `DOMUtils` throw a `WSDLException`.
	Element tempEl = DOMUtils.getFirstChildElement(el);
	if (tempEl != null) {
	    DOMUtils.throwWSDLException(tempEl);
	}

	if (requiredStr != null) {
	    try {
		Boolean required = TypeUtils.getBoolean(requiredStr);
		dimeMessage.setRequired(required);
	    } catch (TypeConversionException tce) {
		// A conversion failure is reported as `INVALID_WSDL` and carries the raw attribute text.
		throw new WSDLException(WSDLException.INVALID_WSDL, new StringBuffer()
					.append("invalid boolean value '")
					.append(requiredStr)
					.append("' for 'required' attribute")
					.toString());		
	    }
	}

	String layoutStr = 
	    DOMUtils.getAttributeNS(el,
				    StringUtils.normalizeToNull(QNAME_LAYOUT.getNamespaceURI(),false),
				    QNAME_LAYOUT.getLocalPart());
	if (layoutStr == null) {
	    throw new WSDLException(WSDLException.INVALID_WSDL, "dime:message extensibility element" +
				    " must have 'layout' attribute");
	}
	// This throws unless the value exactly matches the open or closed layout URI; for example, a
	// trailing slash is rejected.
	dimeMessage.setLayout(layoutStr);

	return dimeMessage;
    }
}
