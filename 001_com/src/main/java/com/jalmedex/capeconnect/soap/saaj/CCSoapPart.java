/*
 * Wraps a CCDocument as a SAAJ SOAPPart and forwards nearly every DOM Document and Node call to
 * that document, while also keeping MIME headers and a record of the form in which the content was
 * last supplied. The constructors either build a fresh document (optionally with an envelope),
 * hold an input stream whose parsing is deferred, or adopt an existing document. Every non-private
 * constructor registers the part as the document's parent-change listener and makes sure the
 * document uses a SoapCCDOMProvider. getContent turns the stored content form into a Source, and
 * setContent(Source) installs a DOM node as the envelope. quickValidate checks the Envelope,
 * Header and Body layout.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.dom.CCChildNode;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.dom.NodeParentChangeListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Iterator;

import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

/**
 * Serves both as the SAAJ part and as the listener that the wrapped document notifies about parent
 * changes; DOM methods act on the wrapped document, not on this object.
 */
public class CCSoapPart 
	extends SOAPPart 
	implements NodeParentChangeListener
{

	private static final I18NHelper resources = I18NHelper.getInstance(CCSoapPart.class);
	
	/**
	 * Codes for contentForm; its default of 0 matches none of them, so getContent returns null
	 * until a setContent call picks a form.
	 */
	private static final int CONTENT_INPUTSTREAM = 1;
	private static final int CONTENT_DOM = 2;
	private static final int CONTENT_STRING = 3;
	private static final int CONTENT_ENVELOPE = 4;
	private static final int CONTENT_SOURCE = 5;
	
	/**
	 * Stays null until getMimeHeaders creates it on first use or setContent(MimeHeaders,
	 * InputStream) stores it.
	 */
	private MimeHeaders headers;
	private int contentForm;
	/**
	 * What this holds depends on contentForm: an InputStream for the stream form, a String for the
	 * string form, a Source for the source form; for the DOM and envelope forms getContent reads
	 * the document instead.
	 */
	private Object content;
	/**
	 * Null when a constructor does not receive it; getConstants then derives it from the root
	 * element.
	 */
	private SAAJConstants constants;
	private CCDocument document;
	
	
	/** constructor that is called by CCSoapMessage by default */
	CCSoapPart(
		SAAJConstants constants,
		boolean createEnvelope, 
		boolean createHeaderAndBody) 
	{	
		//this constructor always creates its own DOM document
		this.constants = constants;
		document = new CCDocument();
		document.setParentChangeListener(this);
		document.setProvider(SoapCCDOMProvider.getInstance());
		
		if (createEnvelope) {
			// The envelope is built with a reference back to this part, and createHeaderAndBody is
			// passed on to decide whether Header and Body children are also created.
			CCElement envelope = new CCSoapEnvelope(this, createHeaderAndBody);
			document.appendChild(envelope);		
		}
	}
	
	
	/** constructor for lazy parsing of content */
	/*package*/ CCSoapPart(
		MimeHeaders headers,
		InputStream in)
		throws IOException
	{
		// The document stays empty here; the stream is only stored, and constants stay null until
		// getConstants finds a root element.
		document = new CCDocument();
		document.setParentChangeListener(this);
		document.setProvider(SoapCCDOMProvider.getInstance());
		// With null headers this builds them from the stream itself before storing it as content.
		setContent(headers, in);
	}
	
	
	/** public constructors */
	public CCSoapPart(SAAJConstants constants, CCDocument document) {
		this.constants = constants;
		this.document = document;
		document.setParentChangeListener(this);
		// The provider is replaced only when it is not already a SoapCCDOMProvider, so a provider
		// the caller set up is kept.
		if (!(document.getProvider() instanceof SoapCCDOMProvider)) {
			document.setProvider(SoapCCDOMProvider.getInstance());	
		}
	}

	
	public CCSoapPart(CCDocument document) throws SOAPException {
		this.document = document;
		document.setParentChangeListener(this);
		if (!(document.getProvider() instanceof SoapCCDOMProvider)) {
			document.setProvider(SoapCCDOMProvider.getInstance());	
		}
		// Runs after the provider is set, so a document without a proper Envelope/Body layout
		// fails construction with a SOAPException.
		quickValidate();
	}

	
	//private constructor for cloning
	private CCSoapPart() {}
	
	
	public CCDocument getDocument() {
		return document;	
	}

	
	/**
	 * Notifications from the document are accepted but trigger no action.
	 */
	public void parentChanged(CCChildNode node) throws DOMException {
			
	}

	/** SOAPPart implementation */
	public void addMimeHeader(String name, String value) {
		// Every MIME header method goes through getMimeHeaders, so the header set is created on
		// first use and never seen as null.
		getMimeHeaders().addHeader(name, value);	
	}
	
	public Iterator getAllMimeHeaders() {
		return getMimeHeaders().getAllHeaders();	
	}
	
	public Iterator getMatchingMimeHeaders(String[] names) {
		return getMimeHeaders().getMatchingHeaders(names);	
	}
	
	public void setMimeHeader(String name, String value) {
		getMimeHeaders().setHeader(name, value);	
	}
	
	public String[] getMimeHeader(String name) {
		return getMimeHeaders().getHeader(name);
	}
	
	public Iterator getNonMatchingMimeHeaders(String[] names) {
		return getMimeHeaders().getNonMatchingHeaders(names);	
	}
	
	public void removeAllMimeHeaders() {
		getMimeHeaders().removeAllHeaders();
	}
	
	public void removeMimeHeader(String name) {
		getMimeHeaders().removeHeader(name);
	}
	
	public SOAPEnvelope getEnvelope() throws SOAPException {
		// The root is cast to CCSoapElement, so this relies on the document's root being one of
		// the SOAP element classes.
		CCSoapElement envelope = (CCSoapElement) document.getDocumentElement();
		if (envelope == null) {
			return null;	
		}
		if (!(envelope instanceof SOAPEnvelope)) {
			// The wrapper is not stored, so each call on a root that is not a SOAPEnvelope yields
			// a new wrapper object.
			envelope = new CCSoapEnvelope(envelope);
		}
		return (SOAPEnvelope) envelope;
	}

	
	public Source getContent() throws SOAPException {
		// Example: after setContent("<e/>") the form is 3 and each call returns a StreamSource
		// over a new StringReader; in the stream form the same InputStream is wrapped on every
		// call, so later readers see whatever an earlier reader left.
		switch (contentForm) {
			case CONTENT_INPUTSTREAM:
				return new StreamSource((InputStream) content);
			case CONTENT_DOM:
				return new DOMSource(getDocument());
			case CONTENT_STRING:
				return new StreamSource(new StringReader((String) content));
			case CONTENT_ENVELOPE:
				return new DOMSource(getDocument());
			case CONTENT_SOURCE:
				return (Source) content;
		}
		
		// Reached when contentForm is still 0, meaning no content was ever supplied.
		return null;
	}

	
	public void setContent(Source source) throws SOAPException {
		// A null source removes the current envelope and returns without touching contentForm, so
		// getContent keeps reporting the earlier form.
		if (source == null) {
			SOAPEnvelope old = getEnvelope();
			if (old != null)
				document.removeChild((CCElement)old);
			return;
		}
		if (source instanceof DOMSource) {
			//optimize this case
			DOMSource src = (DOMSource) source;
			Node node = src.getNode();
			// A Document source is reduced to its root element, which is what becomes the
			// envelope.
			if (node.getNodeType() == Node.DOCUMENT_NODE) { 
				node = ((Document)node).getDocumentElement();
			}
			else if (node.getNodeType() != Node.ELEMENT_NODE) {
				throw new SOAPException(
					"only DOMSource with Document or Element nodes supported");
			}
			if (!(node instanceof CCSoapElement)) {
				// A node from another DOM is deep-imported into this document so it can be cast to
				// CCSoapElement and attached here.
				node = document.importNode(node, true);
			}
			setEnvelope((CCSoapElement) node);
			// After this, getContent returns a DOMSource over the wrapped document.
			contentForm = CONTENT_ENVELOPE;
		}
		else {
			// Any Source other than DOMSource, such as a StreamSource, is refused with an
			// unchecked exception rather than a SOAPException.
			throw new UnsupportedOperationException(resources.msg("soap.saaj.part.parsing"));
		}
	}

	/** convenience method for lazy parsing of content */
	/*package*/ void setContent(MimeHeaders headers, InputStream in) 
		throws IOException
	{
		if (headers == null) {
			headers = new CCMimeHeaders(in);
		}
		this.headers = headers;
		content = in;
		// No parsing happens here; the document is left as it was and only the stream and its form
		// are recorded.
		contentForm = CONTENT_INPUTSTREAM;
	}

	/** convenience method for string content */
	void setContent(String content) {
		this.content = content;
		// The document is left unchanged; only getContent reflects the string.
		contentForm = CONTENT_STRING;
	}	
	
	public void setEnvelope(CCSoapElement envelope) throws SOAPException {
		// A plain SOAP element is wrapped so it is always installed as an envelope.
		if (!(envelope instanceof CCSoapEnvelope)) {
			envelope = new CCSoapEnvelope(envelope);
		}		
		
		// The old root is removed first so the document keeps at most one root element.
		if (getEnvelope() != null) {
			document.removeChild(getEnvelope());
		}
		
		// The underlying CCElement, not the wrapper, is what goes into the document.
		document.appendChild(envelope.getCCElement());
	}

	/** SAAJ implementation methods */
	public SAAJConstants getConstants() {
		// Filled lazily from the root element; stays null while the document has no root.
		if (constants == null) {
			CCSoapElement element = (CCSoapElement) document.getDocumentElement();
			if (element != null) {
				constants = element.getConstants();
			}
		}
		return constants;	
	}
	
	public MimeHeaders getMimeHeaders() {
		if (headers == null) {
			headers = new CCMimeHeaders();	
		}
		return headers;	
	}

	/** DOM impl */
	public DOMImplementation getImplementation() {
		return document.getImplementation();	
	}
	
	
	public DocumentFragment createDocumentFragment() {
		return document.createDocumentFragment();	
	}
	
	
	public DocumentType getDoctype() {
		// No doctype is reported, whatever the wrapped document holds.
		return null;
	}
	
	
	public Element getDocumentElement() {
		return document.getDocumentElement();
	}
	
	
	public Attr createAttribute(String name) throws DOMException {
		return document.createAttribute(name);	
	}
	
	
	public CDATASection createCDATASection(String data) throws DOMException {
		return document.createCDATASection(data);	
	}
	
	
	public Comment createComment(String data) {
		return document.createComment(data);	
	}
	
	
	public Element createElement(String tagName) throws DOMException {
		return document.createElement(tagName);	
	}
	
	
	public Element getElementById(String elementId) {
		return document.getElementById(elementId);	
	}
	
	
	public EntityReference createEntityReference(String name) throws DOMException {
		return document.createEntityReference(name);	
	}
	
	
	public Node importNode(Node importedNode, boolean deep) throws DOMException {
		return document.importNode(importedNode, deep);	
	}
	
	
	public NodeList getElementsByTagName(String tagname) {
		return document.getElementsByTagName(tagname);	
	}
	
	
	public Text createTextNode(String data) {
		return document.createTextNode(data);	
	}
	
	
	public Attr createAttributeNS(String namespaceURI,	String qualifiedName)	throws DOMException {
		return document.createAttributeNS(namespaceURI, qualifiedName);	
	}
	
	
	public Element createElementNS(String namespaceURI,	String qualifiedName)	throws DOMException {
		return document.createElementNS(namespaceURI, qualifiedName);	
	}
	
	
	public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
		return document.getElementsByTagNameNS(namespaceURI, localName);	
	}
	
	
	public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
		return document.createProcessingInstruction(target, data);	
	}
	
	
	public short getNodeType() {
		return document.getNodeType();	
	}
	
	
	public void normalize() {
		document.normalize();	
	}
	
	
	public boolean hasAttributes() {
		return document.hasAttributes();	
	}

	
	public boolean hasChildNodes() {
		return document.hasChildNodes();	
	}


	public String getLocalName() {
		return document.getLocalName();	
	}
	
	
	public String getNamespaceURI() {
		return document.getNamespaceURI();	
	}
	
	
	public String getNodeName() {
		return document.getNodeName();
	}
	
	
	public String getNodeValue() throws DOMException {
		return document.getNodeValue();	
	}

	
	public String getPrefix() {
		return document.getPrefix();	
	}
	
	
	public void setNodeValue(String nodeValue) throws DOMException {
		document.setNodeValue(nodeValue);	
	}
	
	
	public void setPrefix(String prefix) throws DOMException {
		document.setPrefix(prefix);	
	}

	
	public Document getOwnerDocument() {
		return document.getOwnerDocument();	
	}

	
	public NamedNodeMap getAttributes() {
		return document.getAttributes();
	}
	
	
	public Node getFirstChild() {
		return document.getFirstChild();	
	}
	
	
	public Node getLastChild() {
		return document.getLastChild();	
	}
	
	
	public Node getNextSibling() {
		return document.getNextSibling();	
	}
	
	
	public Node getParentNode() {
		return document.getParentNode();	
	}
	
	
	public Node getPreviousSibling() {
		return document.getPreviousSibling();	
	}
	
	
	/**
	 * Constants are not copied, so the clone derives them from its cloned root when first asked.
	 */
	public Node cloneNode(boolean deep) {
		//clone the wrapped document, then copy this part's state
		//into a new part that wraps the cloned document
		CCDocument docClone = (CCDocument) document.cloneNode(deep);
		CCSoapPart partClone = new CCSoapPart();
		partClone.document = docClone;
		// The cloned document must report parent changes to the new part, not to this one.
		docClone.setParentChangeListener(partClone);
		if (headers != null) {
			// A new CCMimeHeaders is built from the existing headers, so the clone does not hold
			// the same headers object.
			partClone.headers = new CCMimeHeaders(headers);
		}
		//content is shared, not copied
		partClone.content = content;
		partClone.contentForm = contentForm;
		return partClone;
	}


	public NodeList getChildNodes() {
		return document.getChildNodes();	
	}

	
	public boolean isSupported(String feature, String version) {
		return document.isSupported(feature, version);	
	}

	
	public Node appendChild(Node newChild) throws DOMException {
		return document.appendChild(newChild);
	}

	
	public Node removeChild(Node oldChild) throws DOMException {
		return document.removeChild(oldChild);
	}

	
	public Node insertBefore(Node newChild, Node refChild) throws DOMException {
		return document.insertBefore(newChild, refChild);
	}

	
	public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
		return document.replaceChild(newChild, oldChild);
	}


	public String getInputEncoding() {
		return document.getInputEncoding();
	}


	public String getXmlEncoding() {
		return document.getXmlEncoding();
	}


	public boolean getXmlStandalone() {
		return document.getXmlStandalone();
	}


	public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
		document.setXmlStandalone(xmlStandalone);
	}


	public String getXmlVersion() {
		return document.getXmlVersion();
	}


	public void setXmlVersion(String xmlVersion) throws DOMException {
		document.setXmlVersion(xmlVersion);		
	}

	
	public boolean getStrictErrorChecking() {
		return document.getStrictErrorChecking();
	}


	public void setStrictErrorChecking(boolean strictErrorChecking) {
		document.setStrictErrorChecking(strictErrorChecking);
	}


	public String getDocumentURI() {
		return document.getDocumentURI();
	}


	public void setDocumentURI(String documentURI) {
		document.setDocumentURI(documentURI);
	}


	public Node adoptNode(Node source) throws DOMException {
		return document.adoptNode(source);
	}


	public DOMConfiguration getDomConfig() {
		return document.getDomConfig();
	}


	public void normalizeDocument() {
		document.normalizeDocument();
	}


	public Node renameNode(Node n, String namespaceURI, String qname) throws DOMException {
		return document.renameNode(n, namespaceURI, qname);
	}


	public String getBaseURI() {
		return document.getBaseURI();
	}


	public short compareDocumentPosition(Node other) throws DOMException {
		return document.compareDocumentPosition(other);
	}


	public String getTextContent() throws DOMException {
		return document.getTextContent();
	}


	public void setTextContent(String textContent) throws DOMException {
		document.setTextContent(textContent);
	}


	public boolean isSameNode(Node other) {
		// Identity is checked against this part, so the wrapped document itself is not the same
		// node as the part.
		return this == other;
	}


	public String lookupPrefix(String namespaceURI) {
		return document.lookupPrefix(namespaceURI);
	}


	public boolean isDefaultNamespace(String namespaceURI) {
		return document.isDefaultNamespace(namespaceURI);
	}


	public String lookupNamespaceURI(String prefix) {
		return document.lookupNamespaceURI(prefix);
	}


	public boolean isEqualNode(Node arg) {		
		// Also identity only, so a clone made by cloneNode is never equal to its source.
		return arg == this;
	}


	public Object getFeature(String feature, String version) {
		return document.getFeature(feature, version);
	}


	public Object setUserData(String key, Object data, UserDataHandler userDataHandler) {
		return document.setUserData(key, data, userDataHandler);
	}


	public Object getUserData(String key) {
		return document.getUserData(key);
	}


	public void quickValidate() throws SOAPException {
		//do some minimal checks to see if we have what looks like a SOAP message

		SOAPEnvelope envelope = getEnvelope();
		if (envelope == null) {
			throw new SOAPException("SOAP document must containt root Envelope element.");
		}
		
		// The envelope exists at this point, so this resolves from its root element when the field
		// was not set.
		SAAJConstants constants = getConstants();
		
		Iterator iter = envelope.getChildElements();
		
		if (!iter.hasNext()) {
			throw new SOAPException("Invalid SOAP message: missing Body element.");
		}
		
		SOAPElement element = (SOAPElement) iter.next();
		// Element names are compared as Name objects with equals, so a Header in another namespace
		// is not treated as the Header.
		if (constants.getHeaderName().equals(element.getElementName())) {
			
			if (!iter.hasNext()) {
				throw new SOAPException("Invalid SOAP message: missing Body element.");
			}

			element = (SOAPElement) iter.next();
			
		}
	
		if (!constants.getBodyName().equals(element.getElementName())) {
			throw new SOAPException("Invalid SOAP message: missing Body element.");
		}
		// Anything left after Body, even a second Body, is rejected.
		if (iter.hasNext()) {
			throw new SOAPException("Invalid SOAP message: Envelope may contain only Header and Body elements.");
		}
		
	}
	
}
