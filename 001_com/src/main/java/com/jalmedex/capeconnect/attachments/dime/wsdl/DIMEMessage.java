package com.jalmedex.capeconnect.attachments.dime.wsdl;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;

/**
 * Represents an <code>dime:message</code> extensibility element in a WSDL
 * document.
 * 
 *
 * @see DIMEMessageSerializer
 */
public class DIMEMessage implements ExtensibilityElement, Serializable {

	/**
	* Open DIME layout URI.
	*/
    public static final String LAYOUT_OPEN = "http://schemas.xmlsoap.org/ws/2002/04/dime/open-layout";

	/**
	* Closed DIME layout URI.
	*/
    public static final String LAYOUT_CLOSED = "http://schemas.xmlsoap.org/ws/2002/04/dime/closed-layout";

    /**
     * These are the only layouts setLayout accepts. Matching is an exact string comparison, so
     * case and trailing characters count.
     */
    private static final Set VALID_LAYOUTS;
    static {
	VALID_LAYOUTS = new HashSet();
	VALID_LAYOUTS.add(LAYOUT_OPEN);
	VALID_LAYOUTS.add(LAYOUT_CLOSED);
    }
    
    private String layout;
    /**
     * Defaults to dime:message, so a new instance reports the right type without a call to
     * setElementType.
     */
    private QName elementType = DIMEMessageSerializer.QNAME_MESSAGE;
    /**
     * Null means the required attribute was absent, and marshall then omits it.
     */
    private Boolean isRequired;

    public DIMEMessage() {
    }

    public String getLayout() {
	return this.layout;
    }
    
    /**
     * Sets the layout to use for these attachments.
     *
     * @param layout must be either "http://schemas.xmlsoap.org/ws/2002/04/dime/open-layout"
     * or "http://schemas.xmlsoap.org/ws/2002/04/dime/closed-layout"
     */
    public void setLayout(String layout) 
	throws WSDLException {

	// A null layout is not in the set, so it is rejected too. The layout is therefore either unset
	// (null) or one of the two URIs.
	if (!VALID_LAYOUTS.contains(layout)) {
	    throw new WSDLException(WSDLException.OTHER_ERROR, 
				    new StringBuffer()
				    .append("unsupported DIME layout: ")
				    .append(layout)
				    .toString());
	}
	this.layout = layout;
    }
    
    // implementation of ExtensibilityElement methods

    /**
     * Sets the element type QName.
     */
    public void setElementType(QName elementType) {
	this.elementType = elementType;
    }
    
    /**
     * Gets the element type QName.
     */
    public QName getElementType() {
	return this.elementType;
    }
    
    /**
     * Sets the required attribute.
     */
    public void setRequired(Boolean required) {
	this.isRequired = required;
    }
    
    /**
     * Gets the required attribute.
     */
    public Boolean getRequired() {
	return this.isRequired;
    }

}
