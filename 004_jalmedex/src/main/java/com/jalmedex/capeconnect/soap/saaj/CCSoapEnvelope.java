package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.dom.NodeParentChangeListener;

import java.util.Iterator;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;

/**
 * Class that represents a soap envelope.
 * A newly created envelope has header and body elements already added,
 * along with namespace declarations for the env, enc, xsd and xsi prefixes.
 */
public class CCSoapEnvelope extends CCSoapElement implements SOAPEnvelope {

    /**
     * <p>Construct a new instance of CCSoapEnvelope using the
     * specified SAAJ constants.</p>
     *
     * @param sc the SOAP constants
     */
    CCSoapEnvelope(SAAJConstants sc) throws SOAPException {
        // Starts a new document, with the envelope element named from the constants.
        super(new CCDocument().createElement(sc.getEnvelopeName().getURI(), sc.getEnvelopeName().getLocalName(), sc.getEnvelopeName().getPrefix()), sc, sc.getEnvelopeName());
        // The envelope becomes the document element before any child is added.
        domElement.getOwner().appendChild(domElement);
        // addHeader inserts at the front and addBody appends, so the header always precedes the
        // body.
        addHeader();
        addBody();
        // Namespace declarations go on the envelope and are then in scope for header, body and all
        // their content.
        addNamespaceDeclaration("env", constants.getEnvelopeNS());
        addNamespaceDeclaration("enc", constants.getEncodingNS());
        addNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");
        addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    }

    /**
     * <p>Setup a new CCSoapEnvelope to model the existing
     * envelope element.</p>
     *
     * @param e the existing envelope.
     */
    CCSoapEnvelope(CCElement e) throws SOAPException {
        // The constants are chosen from the element's own namespace URI. The name check below then
        // rejects any envelope whose URI or local name differs from the constants' envelope name.
        super(e, SAAJUtils.getSoapConstants(e.getNamespaceURI()), new CCName(e.getLocalName(), e.getPrefix(), e.getNamespaceURI()));

        if (!constants.getEnvelopeName().equals(getElementName())) {
            throw new SOAPException(resources.msg("soap.saaj.env.invalidname", getElementName()));
        }
    }

    /**
     * Creates a Name object initialized with the given local name, namespace prefix, and namespace URI.
     * If the prefix is a zero length string, then the Name has no prefix.
     * This factory method creates Name objects for use in the SOAP/XML document.
     *
     * @param localName a <CODE>String</CODE> with the local name
     * @param prefix    a <CODE>String</CODE> with the prefix for this
     *                  Name; a zero lenght <CODE>String</CODE> if the Name
     *                  has no prefix
     * @param uri       a <CODE>String</CODE> with the URI for
     *                  the namespace of this Name.  This is the namespace
     *                  that the prefix represents.
     * @return a new <CODE>Name</CODE> object initialized with the
     *         given local name, namespace prefix, and namespace URI
     * @throws <CODE>SOAPException</CODE> - if there is a SOAP error
     */
    public Name createName(String localName, String prefix, String uri) throws SOAPException {
        return CCSoapFactory.instance.createName(localName, prefix, uri);
    }

    /**
     * Creates a Name object initialized with the given local name.
     * This factory method creates Name objects for use in the SOAP/XML document.
     *
     * @param localName a <CODE>String</CODE> containing the value of
     *                  the local name
     * @return a <CODE>Name</CODE> object with the new local name
     * @throws <CODE>SOAPException</CODE> - if there is a SOAP error
     */
    public Name createName(String localName) throws SOAPException {
        return CCSoapFactory.instance.createName(localName);
    }

    /**
     * Returns this SOAPEnvelope object's SOAPHeader object.
     *
     * @return the SOAPHeader object or <CODE>null</CODE>
     *         if there is none
     */
    public SOAPHeader getHeader() throws SOAPException {
        Name name = constants.getHeaderName();
        String uri = name.getURI();
        String localName = name.getLocalName();

        // Looked up by namespace URI and local name, so any prefix is found.
        CCElement e = domElement.getElementByName(uri, localName);

        if (e != null) {
            NodeParentChangeListener listener = e.getParentChangeListener();

            // Reuses the wrapper registered as listener, so callers get the same SOAPHeader; the
            // cast assumes that listener is one.
            if (listener != null) {
                return (SOAPHeader) listener;
            } else {
                return new CCSoapHeader(e, constants);
            }
        }

        return null;
    }

    /**
     * Returns this SOAPEnvelope object's SOAPBody object.
     *
     * @return the SOAPBody object for this SOAPEnvelope object or
     *         <CODE>null</CODE> if there is none
     */
    public SOAPBody getBody() throws SOAPException {
        Name name = constants.getBodyName();
        String uri = name.getURI();
        String localName = name.getLocalName();

        CCElement e = domElement.getElementByName(uri, localName);

        if (e != null) {
            NodeParentChangeListener listener = e.getParentChangeListener();

            // Same reuse as getHeader: an existing listener is returned as the SOAPBody.
            if (listener != null) {
                return (SOAPBody) listener;
            } else {
                return new CCSoapBody(e, constants);
            }
        }

        return null;
    }

    /**
     * Only one header is allowed; a second call throws. The wrapper is created before the element
     * is inserted.
     */
    public SOAPHeader addHeader() throws SOAPException {
        Name name = constants.getHeaderName();
        String uri = name.getURI();
        String localName = name.getLocalName();

        CCElement e = domElement.getElementByName(uri, localName);

        if (e != null) {
            throw new SOAPException(resources.msg("soap.saaj.dupheader"));
        }

        e = domElement.getOwner().createElement(uri, localName, name.getPrefix());
        SOAPHeader h = new CCSoapHeader(e, constants);

        // Inserted as the first child, so the header precedes the body even if the body was added
        // first.
        domElement.insertBefore(e, domElement.getFirstChild());

        return h;
    }

    /**
     * Only one body is allowed; a second call throws.
     */
    public SOAPBody addBody() throws SOAPException {
        Name name = constants.getBodyName();
        String uri = name.getURI();
        String localName = name.getLocalName();

        CCElement e = domElement.getElementByName(uri, localName);

        if (e != null) {
            throw new SOAPException(resources.msg("soap.saaj.dupbody"));
        }

        e = domElement.getOwner().createElement(uri, localName, name.getPrefix());
        SOAPBody b = new CCSoapBody(e, constants);

        // Goes through the envelope's own addChildElement(SOAPElement), which accepts it because
        // its name is the body name.
        return (SOAPBody) addChildElement(b);
    }

    /**
     * Adds a <CODE>Header</CODE> or <CODE>Body</CODE> element with the given name
     * to this <CODE>Envelope</CODE> object. Any other name causes a
     * <CODE>SOAPException</CODE>.
     *
     * @return the new <CODE>SOAPHeader</CODE> or <CODE>SOAPBody</CODE> object
     * @throws <CODE>SOAPException</CODE> - if there is a SOAP error
     */
    public SOAPElement addChildElement(Name name) throws SOAPException {
        // An envelope accepts only the header and body names, compared by URI and local name; any
        // other name throws.
        if (constants.getHeaderName().equals(name)) {
            return addHeader();
        } else if (constants.getBodyName().equals(name)) {
            return addBody();
        } else {
            throw new SOAPException(resources.msg("soap.saaj.invalidenv", name));
        }
    }

    /**
     * Adds the <CODE>SOAPElement</CODE> object supplied to this envelope.
     * Only header and body elements are accepted; any other element causes a
     * <CODE>SOAPException</CODE>. Elements that are not already
     * <CODE>CCSoapHeader</CODE> or <CODE>CCSoapBody</CODE> objects are wrapped
     * in one before being added.
     *
     * @param element the <CODE>SOAPElement</CODE> object to be added.
     * @return the new <CODE>SOAPElement</CODE> object that was added
     * @throws <CODE>SOAPException</CODE> - if there is an error in creating the
     *         new <CODE>SOAPElement</CODE> object or in adding the new object to
     *         to SOAP document
     */
    public SOAPElement addChildElement(SOAPElement element) throws SOAPException {
        // A plain CCSoapElement with the header or body name is rewrapped as CCSoapHeader or
        // CCSoapBody over the same DOM node. Other SOAPElement implementations fail on the cast.
        Name name = element.getElementName();
        if (constants.getHeaderName().equals(name)) {
            if (!(element instanceof CCSoapHeader)) {
                CCSoapElement saajElement = (CCSoapElement) element;
                element = new CCSoapHeader(saajElement.domElement, constants);
            }
        } else if (constants.getBodyName().equals(name)) {
            if (!(element instanceof CCSoapBody)) {
                CCSoapElement saajElement = (CCSoapElement) element;
                element = new CCSoapBody(saajElement.domElement, constants);
            }
        } else {
            throw new SOAPException(resources.msg("soap.saaj.invalidenv", name));
        }
        // The base method then rejects an element with a parent and appends it.
        return super.addChildElement(element);
    }

    public SOAPElement addTextNode(String value) throws SOAPException {
        // An envelope never takes text content directly.
        throw new SOAPException(resources.msg("soap.saaj.envtext"));
    }

    /**
     * Creates the iterator used by getChildElements for an envelope.
     */
    Iterator createElementIterator() {
        return new EnvelopeElementIterator(this);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Declared before logger, so its null initializer runs first and logger's initializer can then
     * fill it.
     */
    static Class cachedClass = null;
    // logging facility for this class.
    private static final Logger logger = LogControl.getLogger(cachedClass == null ? (cachedClass =
            loadClass("com.jalmedex.capeconnect.soap.saaj.CCSoapEnvelope")) : cachedClass);
}
