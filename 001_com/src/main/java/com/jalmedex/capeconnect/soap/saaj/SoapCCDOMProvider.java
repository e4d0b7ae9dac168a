/*
 * Supplies SOAP-aware DOM nodes through one shared provider, which returns CCSoapElement,
 * CCSoapText, CCSoapComment and CCSoapCData instances from the default provider's factory methods.
 * A static initializer attaches that provider to the shared COMMON_DOCUMENT.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCCDataSection;
import com.jalmedex.xml.dom.CCComment;
import com.jalmedex.xml.dom.CCDOMProvider;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.dom.CCText;
import com.jalmedex.xml.dom.DefaultCCDOMProvider;

import org.w3c.dom.DOMException;

public class SoapCCDOMProvider extends DefaultCCDOMProvider {

    public static final CCDocument COMMON_DOCUMENT = new CCDocument(true);

    static final SoapCCDOMProvider instance = new SoapCCDOMProvider();

    static {
        // Static initializers run in textual order, so instance is already built when this block
        // attaches it to COMMON_DOCUMENT.
        COMMON_DOCUMENT.setProvider(instance);
    }

    /**
     * Private, so other classes get the provider through getInstance or the package-level instance
     * field.
     */
    private SoapCCDOMProvider() {
    }

    public static final CCDOMProvider getInstance() {
        return instance;
    }

    public CCElement getElement(CCDocument owner, String name) throws DOMException {
        return new CCSoapElement(owner, name, null, null);
    }

    public CCElement getElement(CCDocument owner, String namespaceUri, String qname) throws DOMException {
        return new CCSoapElement(owner, namespaceUri, qname);
    }

    /**
     * Arguments are passed on as localName, prefix, uri, which is not this method's order; the
     * single-name overload also puts the name first.
     */
    public CCElement getElement(CCDocument owner, String uri, String localName, String prefix) throws DOMException {
        return new CCSoapElement(owner, localName, prefix, uri);
    }

    public CCText getText(CCDocument ownerDocument, String data, boolean escaped) throws DOMException {
        return new CCSoapText(ownerDocument, data);
    }

    public CCComment getComment(CCDocument ownerDocument, String data) throws DOMException {
        return new CCSoapComment(ownerDocument, data);
    }

    public CCCDataSection getCDataSection(CCDocument ownerDocument, String data) throws DOMException {
        return new CCSoapCData(ownerDocument, data);
    }
}
