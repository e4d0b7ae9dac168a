/*
 * Holds the parsed content of a DIME message WSDL extensibility element: its layout URI, its
 * element QName and the optional required flag. The layout setter accepts only the open or closed
 * layout URIs, so a layout that has been set is always one of those two.
 */
package com.jalmedex.capeconnect.application.metadata.wsdl.dime;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;

public class DimeMessage implements ExtensibilityElement, Serializable {

    public static final String LAYOUT_OPEN = "http://schemas.xmlsoap.org/ws/2002/04/dime/open-layout";
    public static final String LAYOUT_CLOSED = "http://schemas.xmlsoap.org/ws/2002/04/dime/closed-layout";

    /**
     * Only these two URIs pass setLayout; any other value, null included, makes it throw a
     * WSDLException.
     */
    private static final Set VALID_LAYOUTS = new HashSet();
        static {
            VALID_LAYOUTS.add(LAYOUT_OPEN);
            VALID_LAYOUTS.add(LAYOUT_CLOSED);
        }

    private String layout;
    private QName elementType = DimeMessageSerializer.QNAME_MESSAGE;
    /**
     * Null means the required attribute was absent, and the serializer then leaves it out.
     */
    private Boolean isRequired;

    public String getLayout() {
        return layout;
    }

    public void setLayout(String aLayout) throws WSDLException {
        if (VALID_LAYOUTS.contains(aLayout)==false) {
            throw new WSDLException(WSDLException.OTHER_ERROR, "unsupported DIME layout: " + aLayout);
        }
        layout = aLayout;
    }

    public void setElementType(QName aQName) {
        elementType = aQName;
    }

    public QName getElementType() {
        return elementType;
    }

    public void setRequired(Boolean aRequired) {
        isRequired = aRequired;
    }

    public Boolean getRequired() {
        return isRequired;
    }
}
