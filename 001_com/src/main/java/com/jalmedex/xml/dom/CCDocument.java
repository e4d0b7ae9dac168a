package com.jalmedex.xml.dom;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.XPathUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DOMStringList;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.w3c.dom.traversal.TreeWalker;
import org.xml.sax.SAXException;

/**
 * CapeConnect's implementation of Level 2 Core{@link org.w3c.dom.Document
 * Document}.
 */
public class CCDocument extends CCParentNode implements Document,
		Externalizable, DocumentTraversal {
	/**
	 * Kept at 1 while the serialized form stays the XML text written by writeExternal and read
	 * back by readExternal.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Resource bundle.
	 */
	private static final I18NHelper resources = I18NHelper
			.getInstance(CCAttr.class);

	/**
	 * Used to get default implementations of DOM nodes
	 */
	public static final CCDOMProvider DEFAULT_PROVIDER = new DefaultCCDOMProvider();

	CCDocumentType docType;
	CCElement root;
	private String xmlVersion = "1.0";
	private boolean strictErrorChecking = true;
	private boolean xmlStandalone = true;
	private String documentURI;
	/**
	 * Reusable string buffer handed out by {@link #getSharedBuffer()}
	 */
	transient StringBuffer tmpBuffer;
	static final boolean useTmpBuffer = true;
	/**
	 * Map of IDs to their elements
	 */
	Map idMap;

	/**
	 * A DOMProvider to use when creating new DOM objects
	 */
	private CCDOMProvider provider = DEFAULT_PROVIDER;

	private boolean isNonOwnerDocument;

	private List nodeIterators;

	/**
	 * A dummy DOMConfiguration that provides no support.
	 */
	private static final DOMConfiguration NULL_CONFIGURATION = new DOMConfiguration() {
		public Object getParameter(String name) throws DOMException {
			return null;
		}

		public boolean canSetParameter(String name, Object value) {
			return false;
		}

		public DOMStringList getParameterNames() {
			return new DOMStringList() {

				public String item(int i) {
					return null;
				}

				public int getLength() {
					return 0;
				}

				public boolean contains(String name) {
					return false;
				}
			};
		}

		public void setParameter(String name, Object value) throws DOMException {
		}
	};

	/**
	 * Create new empty document.
	 * 
	 * @see org.w3c.dom.DOMImplementation
	 */
	public CCDocument() {
		this(false);
	}

	public CCDocument(boolean nonOwnerDocument) {
		// A constructor cannot pass this to super, so the owner is set straight after the call.
		super(null);
		setOwner(this);
		// When this is true, importNode moves nodes in instead of copying them, and replaceChild
		// skips the owner-document check.
		isNonOwnerDocument = nonOwnerDocument;
	}

	public boolean isNonOwnerDocument() {
		return isNonOwnerDocument;
	}

	/**
	 * Create document with given document type.
	 * 
	 * @see org.w3c.dom.DOMImplementation
	 */
	public CCDocument(DocumentType docType) {
		this();
		if (docType != null) {
			appendChild(docType);
		}
	}

	/**
	 * For Level 3 {@link org.w3c.dom.Document Document} interface
	 */

	public String getInputEncoding() {
		return null;
	}

	/** For Level 3 {@link org.w3c.dom.Document Document} interface */
	public String getXmlEncoding() {
		return null;
	}

	/**
	 * For Level 3 {@link org.w3c.dom.Document Document} interface
	 */
	public boolean getXmlStandalone() {
		return xmlStandalone;
	}

	/**
	 * For Level 3 {@link org.w3c.dom.Document Document} interface
	 */
	public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
		this.xmlStandalone = xmlStandalone;
	}

	/**
	 * For Level 3 {@link org.w3c.dom.Document Document} interface
	 */
	public String getXmlVersion() {
		return xmlVersion;
	}

	/**
	 * For Level 3 {@link org.w3c.dom.Document Document} interface
	 */

	public void setXmlVersion(String xmlVersion) throws DOMException {
		this.xmlVersion = xmlVersion;
	}

	/** For Level 3 {@link org.w3c.dom.Document document} interface */
	public boolean getStrictErrorChecking() {
		return strictErrorChecking;
	}

	/** For Level 3 {@link org.w3c.dom.Document document} interface */
	public void setStrictErrorChecking(boolean strictErrorChecking) {
		this.strictErrorChecking = strictErrorChecking;
	}

	/** For Level 3 {@link org.w3c.dom.Document document} interface */
	public String getDocumentURI() {
		return documentURI;
	}

	/** For Level 3 {@link org.w3c.dom.Document document} interface */
	public void setDocumentURI(String documentURI) {
		this.documentURI = documentURI;
	}

	/** For Level 3 {@link org.w3c.dom.Document document} interface */
	public Node adoptNode(Node source) throws DOMException {
		return null;
	}

	/** For Level 3 {@link org.w3c.dom.Document document} interface */
	public DOMConfiguration getDomConfig() {
		// A single shared configuration is used. It reports no parameters, refuses every value and
		// ignores setParameter.
		return NULL_CONFIGURATION;
	}

	/** For Level 3 {@link org.w3c.dom.Document document} interface */
	public void normalizeDocument() {
		// Only the root element's subtree is normalized. Other children of the document are left
		// as they are.
		if (root != null) {
			root.normalize();
		}
	}

	/** For Level 3 {@link org.w3c.dom.Document document} interface */
	public Node renameNode(Node n, String namespaceURI, String qualifiedName)
			throws DOMException {
		if (n == null)
			return n;

		((CCNode) n).changeName(namespaceURI, qualifiedName);
		return n;
	}

	/**
	 * Set the DomProvider for this document. From this point this document will
	 * call to the provider to create any new DOM objects. If the given provider
	 * is null then the {@link #DEFAULT_PROVIDER} is used.
	 */
	public void setProvider(CCDOMProvider provider) {
		// A null provider falls back to DEFAULT_PROVIDER, so provider is never null.
		this.provider = provider == null ? DEFAULT_PROVIDER : provider;
	}

	/**
	 * Get the CCDOMProvider used to create new DOM objects.
	 */
	public CCDOMProvider getProvider() {
		return provider;
	}

	// Document interface

	public Attr createAttribute(String name) throws DOMException {
		return provider.getAttr(this, name);
	}

	public Attr createAttributeNS(String namespaceURI, String qualifiedName)
			throws DOMException {
		return provider.getAttr(this, namespaceURI, qualifiedName);
	}

	public CDATASection createCDATASection(String data) throws DOMException {
		return provider.getCDataSection(this, data);
	}

	public Comment createComment(String data) {
		return provider.getComment(this, data);
	}

	public DocumentFragment createDocumentFragment() {
		return new CCDocumentFragment(this);
	}

	public Element createElement(String tagName) throws DOMException {
		return provider.getElement(this, tagName);
	}

	public Element createElementNS(String namespaceURI, String qualifiedName)
			throws DOMException {
		return provider.getElement(this, namespaceURI, qualifiedName);
	}

	public EntityReference createEntityReference(String name)
			throws DOMException {
		return provider.getEntityReference(this, name);
	}

	public ProcessingInstruction createProcessingInstruction(String target,
			String data) throws DOMException {
		return provider.getProcessingInstruction(this, target, data);
	}

	public Text createTextNode(String data) {
		// The text is treated as unescaped.
		return createTextNode(data, false);
	}

	public Text createTextNode(String data, boolean escaped) {
		return provider.getText(this, data, escaped);
	}

	public DocumentType getDoctype() {
		return docType;
	}

	public Element getDocumentElement() {
		return root;
	}

	public Element getElementById(String elementId) {
		if (idMap == null) {
			return null;
		} else {
			return (Element) idMap.get(elementId);
		}
	}

	public DOMImplementation getImplementation() {
		return CCDOMImplementation.instance;
	}

	public Node importNode(Node source, boolean deep) throws DOMException {
		return importNode(source, deep, false);
	}

	private Node importNode(Node source, boolean deep, boolean cloningDoc)
			throws DOMException {
		Node newnode;

		Document sourceDoc = source.getOwnerDocument();
		// Nodes from a non-owner document are moved rather than copied. The same object is
		// detached from its parent, re-owned and returned, so the source document loses it. The
		// shallow path still copies.
		if (deep && sourceDoc instanceof CCDocument
				&& ((CCDocument) sourceDoc).isNonOwnerDocument()) {
			// Add the node as along as it is from a non owner document and we
			// want the deep structure to come in.
			CCNode node = (CCNode) source;
			// remove the node from the parent - don't care if it gets added to
			// anything else.
			Node parent = node.getParentNode();
			if (parent != null) {
				parent.removeChild(node);
			}
			node.setOwner(this);
			return node;
		}

		int type = source.getNodeType();

		switch (type) {

		case Node.ELEMENT_NODE: {

			// Check if document supports XML 2.0
			boolean domLevel20 = source.getOwnerDocument()
					.getImplementation().hasFeature("XML", "2.0");

			Element newElement;
			// The namespace-aware create is used only when the source implementation reports XML
			// 2.0 and the node has a local name. A node built with createElement has a null local
			// name and keeps its plain name.
			if (domLevel20 && source.getLocalName() != null) {
				newElement = createElementNS(source.getNamespaceURI(), source
						.getNodeName());
			} else {
				newElement = createElement(source.getNodeName());
			}

			// Copy attributes
			NamedNodeMap sourceAttrs = source.getAttributes();
			if (sourceAttrs != null) {
				int length = sourceAttrs.getLength();
				for (int index = 0; index < length; index++) {
					Attr attr = (Attr) sourceAttrs.item(index);
					// attribute should be added only if specified
					if (attr.getSpecified()) {
						Attr newAttr = (Attr) importNode(attr, true, false);
						if (domLevel20 && attr.getLocalName() != null) {
							newElement.setAttributeNodeNS(newAttr);
						} else {
							newElement.setAttributeNode(newAttr);
						}
					}
				}
			}

			newnode = newElement;
			break;
		}

		case Node.ATTRIBUTE_NODE: {

			if (source.getOwnerDocument().getImplementation().hasFeature("XML",
					"2.0")) {
				if (source.getLocalName() == null) {
					newnode = createAttribute(source.getNodeName());
				} else {
					newnode = createAttributeNS(source.getNamespaceURI(),
							source.getNodeName());
				}
			} else {
				newnode = createAttribute(source.getNodeName());
			}

			newnode.setNodeValue(source.getNodeValue());
			// The value was already copied with setNodeValue, so the attribute's text children
			// must not be appended a second time.
			deep = false;
			break;
		}

		case Node.TEXT_NODE: {
			newnode = createTextNode(source.getNodeValue());
			break;
		}

		case Node.CDATA_SECTION_NODE: {
			newnode = createCDATASection(source.getNodeValue());
			break;
		}

		case Node.ENTITY_REFERENCE_NODE: {
			newnode = createEntityReference(source.getNodeName());
			// no need to import kids... set up an undefined ref. This might not
			// be exactly what we want to do...
			deep = false;
			break;
		}

		case Node.ENTITY_NODE: {

			Entity srcentity = (Entity) source;
			CCEntity newentity = (CCEntity) createEntity(source.getNodeName());

			newentity.setPublicId(srcentity.getPublicId());
			newentity.setSystemId(srcentity.getSystemId());
			newentity.setNotationName(srcentity.getNotationName());

			// Entities are created readonly; make it writable until its
			// children have been imported
			newentity.setReadOnly(false);

			newnode = newentity;
			break;
		}

		case Node.PROCESSING_INSTRUCTION_NODE: {

			newnode = createProcessingInstruction(source.getNodeName(), source
					.getNodeValue());
			break;
		}

		case Node.COMMENT_NODE: {
			newnode = createComment(source.getNodeValue());
			break;
		}

		case Node.DOCUMENT_TYPE_NODE: {

			// Every call in this class passes cloningDoc false, so importing a DocumentType
			// through the public importNode always throws NOT_SUPPORTED_ERR.
			if (!cloningDoc) {
				throw new DOMException(DOMException.NOT_SUPPORTED_ERR,
						"importNode cannot import Document node");
			}

			DocumentType srcdoctype = (DocumentType) source;
			CCDocumentType newdoctype = (CCDocumentType) createDocumentType(
					srcdoctype.getNodeName(), srcdoctype.getPublicId(),
					srcdoctype.getSystemId());

			NamedNodeMap smap = srcdoctype.getEntities();
			NamedNodeMap tmap = newdoctype.getEntities();
			if (smap != null) {
				for (int i = 0; i < smap.getLength(); i++) {
					tmap.setNamedItem(importNode(smap.item(i), true, false));
				}
			}

			smap = srcdoctype.getNotations();
			tmap = newdoctype.getNotations();
			if (smap != null) {
				for (int i = 0; i < smap.getLength(); i++) {
					tmap.setNamedItem(importNode(smap.item(i), true, false));
				}
			}

			newnode = newdoctype;
			break;
		}

		case Node.DOCUMENT_FRAGMENT_NODE: {
			newnode = createDocumentFragment();
			break;
		}

		case Node.NOTATION_NODE: {

			Notation srcnotation = (Notation) source;
			CCNotation newnotation = (CCNotation) createNotation(source
					.getNodeName());

			newnotation.setPublicId(srcnotation.getPublicId());
			newnotation.setSystemId(srcnotation.getSystemId());
			newnode = newnotation;
			break;
		}

		default: {
			throw new DOMException(DOMException.NOT_SUPPORTED_ERR,
					"unknown node type");
		}
		}

		// Children are imported one at a time, with deep always set to true. The entity is set
		// read-only again only after this loop.
		if (deep) {
			for (Node srckid = source.getFirstChild(); srckid != null; srckid = srckid
					.getNextSibling()) {

				newnode.appendChild(importNode(srckid, true, false));
			}
		}
		// imported entities become readonly again once their children are in
		if (newnode.getNodeType() == Node.ENTITY_NODE) {
			((CCNode) newnode).setReadOnly(true);
		}
		return newnode;
	}

	private DocumentType createDocumentType(String name, String publicId,
			String systemId) {
		return new CCDocumentType(this, name, publicId, systemId);
	}

	private Notation createNotation(String name) {
		return new CCNotation(this, name);
	}

	protected Entity createEntity(String name) {
		return new CCEntity(this, name);
	}

	// Node interface methods

	public String getNodeName() {
		return "#document";
	}

	public short getNodeType() {
		return Node.DOCUMENT_NODE;
	}

	public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
		checkModifiable("replaceChild");
		if (oldChild == null) {
			return null;
		}
		if (oldChild.getParentNode() != this) {
			throw new DOMException(DOMException.NOT_FOUND_ERR, resources
					.msg("xml.dom.replace.parent"));
		}

		if (newChild != null) {
			// A non-owner document accepts children owned by any document.
			if (newChild.getOwnerDocument() != this && !isNonOwnerDocument()) {
				throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,
						resources.msg("xml.dom.replace.doc"));
			}
			// The new child is put at the old child's position; if it is refused, the old child is put back.
			Node next = oldChild.getNextSibling();
			if (next == newChild) {
				next = newChild.getNextSibling();
			}
			removeChild(oldChild);
			try {
				insertBefore(newChild, next);
			} catch (DOMException e) {
				insertBefore(oldChild, next);
				throw e;
			}
			return oldChild;
		}
		return newChild;
	}

	public Node insertBefore(Node newChild, Node before) throws DOMException {
		// check for errors now so super does not have to look; restore the
		// old state in case anything throws an exception.
		CCElement oldRoot = root;
		CCDocumentType oldDocType = docType;
		checkAddChild(newChild);

		try {
			return super.insertBefore(newChild, before);
		} catch (DOMException e) {
			root = oldRoot;
			docType = oldDocType;
			throw e;
		}
	}

	/**
	 * Validate that the given child can be a child of this Document.
	 */
	void checkAddChild(Node child) throws DOMException {
		if (child.getNodeType() == Node.ELEMENT_NODE) {
			if (root != null) {
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
						resources.msg("xml.dom.doc.oneroot"));
			}
			root = (CCElement) child;
		} else if (child.getNodeType() == Node.DOCUMENT_TYPE_NODE) {
			if (docType != null) {
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
						resources.msg("xml.dom.doc.onedtd"));
			}
			docType = (CCDocumentType) child;
		}
	}

	public Node removeChild(Node child) throws DOMException {
		// The cached root or docType is cleared so that a later element or doctype can be added.
		if (child == root) {
			root = null;
		} else if (child == docType) {
			docType = null;
		}
		return super.removeChild(child);
	}

	public Document getOwnerDocument() {
		// The DOM defines this as null for Document nodes. Code in this package uses getOwner
		// instead.
		return null;
	}

	public CCDocument getOwner() {
		return this;
	}

	// internal

	/**
	 * Create a new Element with the given namespace, local name and prefix.
	 */
	public CCElement createElement(String uri, String localName, String prefix)
			throws DOMException {
		return provider.getElement(this, uri, localName, prefix);
	}

	public CCAttr createAttribute(String uri, String localName, String prefix)
			throws DOMException {
		return provider.getAttr(this, uri, localName, prefix);
	}

	/**
	 * Register a new Attribute as an ID of the given Element.
	 * 
	 * @param id
	 *            the value of the Attribute (the actual ID)
	 * @param element
	 *            the Element to associate with the ID.
	 * @throws DOMException
	 *             if there is an id mapped to another element.
	 */
	public void addId(String id, CCElement element) throws DOMException {
		// The map is created lazily with 17 slots. Until the first ID is registered,
		// getElementById and removeId return null.
		if (idMap == null) {
			idMap = CollectionsFactory.createMap(17);
		}
		Object previous = idMap.put(id, element);
		// Registering the same element again under the same ID is allowed. Only a different
		// element already under that ID is an error.
		if (previous != null && previous != element) {
			CCElement other = (CCElement) previous;
			throw new DOMException(DOMException.INVALID_STATE_ERR,
					resources.msg("xml.dom.document.dupid", id, element
							.getQName(), XPathUtils.pathToElement(other)));

		}
	}

	public CCElement removeId(String id) {
		if (idMap == null) {
			return null;
		}
		return (CCElement) idMap.remove(id);
	}

	// ------------------------------------------------------------ Internal
	// support

	/**
	 * gives access to a cached string buffer.
	 */
	StringBuffer getSharedBuffer() {
		// There is one buffer per document, and each call empties it while keeping its capacity.
		// Whatever an earlier caller had in it is lost, so a caller must finish with the buffer
		// before anything calls this again. The field is transient and is rebuilt on first use.
		if (tmpBuffer == null) {
			tmpBuffer = new StringBuffer(80);
		} else {
			tmpBuffer.delete(0, tmpBuffer.length());
		}
		return tmpBuffer;
	}

	public void write(CCNode node, Writer out) throws IOException {
		// Writers other than OutputStreamWriter are declared as utf-8. An OutputStreamWriter's
		// charset goes into the declaration under its canonical name.
		String encoding = "utf-8";
		if (out instanceof OutputStreamWriter) {
			String enc = ((OutputStreamWriter) out).getEncoding();
			if (enc != null) encoding = Charset.forName(enc).name();
		}
		out.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
		// Only the doctype and the root element are written. Other document-level children are not
		// output.
		if (docType != null) {
			docType.write(out);
			out.write('\n');
		}
		if (root != null) {
			root.write(out);
		}
	}

	public NodeIterator createNodeIterator(Node root, int whatToShow,
			NodeFilter filter, boolean entityReferenceExpansion)
			throws DOMException {
		NodeIterator result = new CCNodeIterator(this, root, whatToShow,
				filter, entityReferenceExpansion);
		if (nodeIterators == null) {
			nodeIterators = new ArrayList(5);
		}
		// The iterator stays registered until detachNodeIterator, so removingNode can update it
		// whenever a node is removed.
		nodeIterators.add(result);
		return result;
	}

	void removingNode(Node node) {
		if (nodeIterators == null || nodeIterators.isEmpty()) {
			return;
		}
		for (int i = 0; i < nodeIterators.size(); i++) {
			((CCNodeIterator) nodeIterators.get(i)).removeNode(node);
		}
	}

	/**
	 * detach iterator from this Document (iterator no longer must be kept up to
	 * data)
	 * 
	 * @param iter
	 */
	void detachNodeIterator(CCNodeIterator iter) {
		if (nodeIterators != null) {
			nodeIterators.remove(iter);
		}
	}

	public TreeWalker createTreeWalker(Node root, int whatToShow,
			NodeFilter filter, boolean entityReferenceExpansion)
			throws DOMException {
		// Tree walkers are not registered, so removingNode never notifies them.
		return new CCTreeWalker(root, whatToShow, filter,
				entityReferenceExpansion);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		// The stream must be an ObjectOutputStream, or the cast throws ClassCastException. The
		// document is stored as XML text in the writer's default charset.
		ObjectOutputStream oStream = (ObjectOutputStream) out;
		Writer writer = new OutputStreamWriter(oStream);
		write(null, writer);

		// The flush pushes the buffered characters into the object stream before control returns
		// to the serialization code.
		writer.flush();
	}

	public void readExternal(ObjectInput in) throws IOException {
		try {
			ObjectInputStream oins = (ObjectInputStream) in;
			InputStreamReader reader = new InputStreamReader(oins);
			// The stream is parsed into a temporary document, and its tree fields are then copied
			// into this instance. A SAXException is rethrown as an IOException.
			CCDocument doc = CCDOMUtils.parseDocument(reader);
			this.docType = doc.docType;
			this.root = doc.root;
			this.idMap = doc.idMap;
			this.firstChild = doc.firstChild;
			this.childCount = doc.childCount;
			this.lastChild = doc.lastChild;
			this.isNonOwnerDocument = doc.isNonOwnerDocument();
			// The nodes move over from the temporary document: they belong to this one now.
			for (CCChildNode child = firstChild; child != null; child = child.nextSibling) {
				adopt(child, this);
				child.setParent(this);
			}
		} catch (SAXException e) {
			throw new IOException(e.toString());
		}
	}
}
