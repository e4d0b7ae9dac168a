package com.jalmedex.xml.dom;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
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

/**
 * Document node whose child nodes are built through a pluggable CCDOMProvider. It holds at most
 * one root element and one document type, and keeps an optional id-to-element map for
 * getElementById().
 */
public class CCDocument extends CCParentNode implements Document
{
    static Class cachedClass;
    /**
     * Messages are looked up through the CCAttr class. cachedClass is filled on first use, and
     * classForName turns a missing class into an Error so the static initializer needs no try
     * block.
     */
    private static final I18NHelper resources = 
		I18NHelper.getInstance(cachedClass == null ?
		 (cachedClass = classForName("com.jalmedex.xml.dom.CCAttr")) : cachedClass);
    public static final CCDOMProvider DEFAULT_PROVIDER = new
	DefaultCCDOMProvider();
    private CCDOMProvider provider = DEFAULT_PROVIDER;
    CCDocumentType docType;
    CCElement root;
    StringBuffer tmpBuffer;
    static final boolean useTmpBuffer = true;
    Map idMap;
    
    public CCDocument() {
		super(null);
		// The superclass constructor runs before this exists, so the owner is set afterwards. A
		// document is its own owner, which lets getOwner() stop here.
		setOwner(this);
    }

    public CCDocument(DocumentType doctype) {
		this();
		// This goes through the overriding appendChild, so the doctype is also recorded in
		// docType.
		if (doctype != null)
			appendChild(doctype);
    }

    public void setProvider(CCDOMProvider provider) {
		// Passing null restores the default, so provider is never null.
		this.provider = provider == null ? DEFAULT_PROVIDER : provider;
    }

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
		// This throws UnsupportedOperationException rather than DOMException, so importing a
		// document fragment fails the same way.
		throw new UnsupportedOperationException("DocumentFragment not "
			+ "supported by CC DOM implementation");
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
		return provider.getText(this, data);
    }

    public DocumentType getDoctype() {
		return docType;
    }

    public Element getDocumentElement() {
		return root;
    }

    public Element getElementById(String elementId) {
		// No id has been recorded yet.
		if (idMap == null)
		    return null;
		return (Element)idMap.get(elementId);
    }

    public DOMImplementation getImplementation() {
		return CCDOMImplementation.instance;
    }

    public Node importNode(Node importedNode, boolean deep) 
    		throws DOMException {
		return importNode(importedNode, deep, false);
    }

    /**
     * Document type nodes are imported only when fromdoc is true. Everything else is rebuilt
     * through this document's factory methods so the copy is owned here.
     */
    private Node importNode(Node importedNode, boolean deep, boolean fromdoc)
	    throws DOMException {
		Node newnode = null;
		int type = importedNode.getNodeType();
		switch (type) {
		case Node.ELEMENT_NODE :
		    // Namespace-aware creation is used only when the source implementation claims XML 2.0
		    // and the node carries a local name, meaning it was created with a namespace-aware
		    // method.
		    boolean elemLevel2 =
			importedNode.getOwnerDocument()
			.getImplementation()
			.hasFeature("XML", "2.0");
		    Element newElement = (elemLevel2
					  && importedNode.getLocalName()
					     != null)
					 ? createElementNS(importedNode
							       .getNamespaceURI(),
							   importedNode
							       .getNodeName())
					 : createElement(importedNode
							     .getNodeName());
		    NamedNodeMap smap = importedNode.getAttributes();
		    if (smap != null) {
                int length = smap.getLength();
                for (int index = 0; index < length; index++) {
                    Attr attr = (Attr)smap.item(index);
                    // Only specified attributes are copied, so defaulted ones are left to the
                    // target document.
                    if (attr.getSpecified()) {
                        Attr newAttr =
                            (Attr)importNode(attr, true, false);
                        if (elemLevel2
                            && attr.getLocalName() != null)
                            newElement.setAttributeNodeNS(newAttr);
                        else
                            newElement.setAttributeNode(newAttr);
                    }
                }
		    }
		    newnode = newElement;
		    break;
	
		case Node.ATTRIBUTE_NODE :
		    if (importedNode.getOwnerDocument()
			    .getImplementation()
			    .hasFeature("XML", "2.0"))
			newnode =
			    importedNode.getLocalName() == null
			    ? createAttribute(importedNode.getNodeName())
			    : createAttributeNS(importedNode
						       .getNamespaceURI(),
						   importedNode
						       .getNodeName());
		    else
			newnode = createAttribute(importedNode.getNodeName());
		    // An attribute without children copies its value directly. One with children (text,
		    // entity references) rebuilds them instead, and this overrides the caller's deep flag.
		    if (importedNode.getFirstChild() == null) {
			newnode.setNodeValue(importedNode.getNodeValue());
			deep = false;
		    } else
			deep = true;
		    break;
	
		case Node.TEXT_NODE :
		    newnode = createTextNode(importedNode.getNodeValue());
		    break;
	
		case Node.CDATA_SECTION_NODE :
		    newnode = createCDATASection(importedNode.getNodeValue());
		    break;
	
		case Node.ENTITY_REFERENCE_NODE :
		    newnode = createEntityReference(importedNode.getNodeName());
		    // Entity references never copy children, whatever deep says.
		    deep = false;
		    break;
	
		case Node.ENTITY_NODE :
		    Entity srcentity = (Entity)importedNode;
		    CCEntity newentity =
			(CCEntity)createEntity(importedNode.getNodeName());
		    newentity.setPublicId(srcentity.getPublicId());
		    newentity.setSystemId(srcentity.getSystemId());
		    newentity.setNotationName(srcentity.getNotationName());
		    // A new CCEntity starts read-only. It is unlocked so children can be appended below
		    // and relocked after the copy.
		    newentity.setReadOnly(false);
		    newnode = newentity;
		    break;
	
		case Node.PROCESSING_INSTRUCTION_NODE :
		    newnode =
			createProcessingInstruction(importedNode.getNodeName(),
						    importedNode.getNodeValue());
		    break;
	
		case Node.COMMENT_NODE :
		    newnode = createComment(importedNode.getNodeValue());
		    break;
	
		case Node.DOCUMENT_TYPE_NODE :
		    if (!fromdoc)
			throw new DOMException(DOMException.NOT_SUPPORTED_ERR,
					       "importNode cannot import Document node");
		    DocumentType srcdoctype = (DocumentType)importedNode;
		    CCDocumentType newdoctype =
			(CCDocumentType)createDocumentType(srcdoctype
							       .getNodeName(),
							   srcdoctype
							       .getPublicId(),
							   srcdoctype
							       .getSystemId());
		    smap = srcdoctype.getEntities();
		    NamedNodeMap tmap = newdoctype.getEntities();
		    if (smap != null)
			for (int i = 0; i < smap.getLength(); i++)
			    tmap.setNamedItem(importNode(smap.item(i), true,
							  false));
		    smap = srcdoctype.getNotations();
		    tmap = newdoctype.getNotations();
		    if (smap != null)
			for (int i = 0; i < smap.getLength(); i++)
			    tmap.setNamedItem(importNode(smap.item(i), true,
							  false));
		    newnode = newdoctype;
		    break;
	
		case Node.DOCUMENT_FRAGMENT_NODE:
		    newnode = createDocumentFragment();
		    break;
	
		case Node.NOTATION_NODE :
		    Notation srcnotation = (Notation)importedNode;
		    CCNotation newnotation =
			(CCNotation)createNotation(importedNode.getNodeName());
		    newnotation.setPublicId(srcnotation.getPublicId());
		    newnotation.setSystemId(srcnotation.getSystemId());
		    newnode = newnotation;
		    break;
	
		default :
		    throw new DOMException(DOMException.NOT_SUPPORTED_ERR,
					   "unknown node type");
		}
		// Children are appended in source order, each imported deeply.
		if (deep) {
		    Node recurseNode = importedNode.getFirstChild();
		    while (recurseNode != null) {
			newnode.appendChild(importNode(recurseNode, true, false));
			recurseNode = recurseNode.getNextSibling();
		    }
		}
		// Restores the read-only state that was lifted for entities above.
		if (newnode.getNodeType() == Node.ENTITY_NODE)
		    ((CCNode)newnode).setReadOnly(true);
		return newnode;
    }

    private DocumentType createDocumentType(String name,
						String publicId, 
						String systemId) {
		return new CCDocumentType(this, name, publicId, systemId);
    }

    private Notation createNotation(String name) {
		return new CCNotation(this, name);
    }

    protected Entity createEntity(String name) {
		return new CCEntity(this, name);
    }

    public String getNodeName() {
		return "#document";
    }

    public short getNodeType() {
		return Node.DOCUMENT_NODE;
    }

    // doc child methods
    public Node appendChild(Node newChild) throws DOMException {
		// checkAddChild sets root or docType before the insert. They are restored if the insert
		// throws a DOMException, but any other exception leaves the new values in place.
		CCElement oldRoot = root;
		CCDocumentType oldDocType = docType;
		checkAddChild(newChild);
		try {
	    	return super.appendChild(newChild);
		} catch (DOMException e) {
	    	root = oldRoot;
	    	docType = oldDocType;
	    	throw e;
		}
    }

    public Node insertBefore(Node newChild, Node refChild) 
    		throws DOMException {
		CCElement oldRoot = root;
		CCDocumentType oldDocType = docType;
		checkAddChild(newChild);
		try {
	    	return super.insertBefore(newChild, refChild);
		} catch (DOMException e) {
	    	root = oldRoot;
	    	docType = oldDocType;
	    	throw e;
		}
    }

    /**
     * At most one element child and one document type are allowed. The field is set before the
     * node is actually inserted, so callers must undo it on failure.
     */
    void checkAddChild(Node newChild) throws DOMException {
		if (newChild.getNodeType() == Node.ELEMENT_NODE) {
	   		if (root != null)
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, 
		       		resources.msg("xml.dom.doc.oneroot"));
			root = (CCElement)newChild;
		} else if (newChild.getNodeType() == Node.DOCUMENT_TYPE_NODE) {
		    if (docType != null)
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, 
		       		resources.msg("xml.dom.doc.onedtd"));
		    docType = (CCDocumentType)newChild;
		}
    }

    public Node removeChild(Node oldChild) throws DOMException {
		if (oldChild == root)
		    root = null;
		else if (oldChild == docType)
		    docType = null;
		return super.removeChild(oldChild);
    }

    public Document getOwnerDocument() {
		// Per DOM a Document has no owner document, although getOwner() returns this.
		return null;
    }


    public CCElement createElement(String uri, String localName, String prefix)
	    throws DOMException {
		return provider.getElement(this, uri, localName, prefix);
    }

    public CCAttr createAttributeNS(String uri, String localName, 
    								String prefix) 
    			throws DOMException {
		return provider.getAttr(this, uri, localName, prefix);
    }

    // record an id so it can be returned with a getElementById()
    public void addId(String id, CCElement elem) throws DOMException {
		// The map is created lazily with an initial capacity of 17.
		if (idMap == null)
	    	idMap = CollectionsFactory.createMap(17);
		// The new element always replaces the old entry. Registering the same element again is a
		// no-op.
		Object obj = idMap.put(id, elem);
		if (obj == null || obj == elem)
		    return;
		CCElement oldElem = (CCElement)obj;
		// A clash is an error only while the previous element still has an "id" attribute. By then
		// the map already holds the new element.
		if (oldElem.hasAttribute("id"))
		    throw new DOMException(DOMException.INVALID_STATE_ERR,
					       resources.msg("xml.dom.document.dupid", id,
							     elem.getQName()));
    }

    // remove an id
    public CCElement removeId(String id) {
		if (idMap == null)
		    return null;
		return (CCElement)idMap.remove(id);
    }


    /**
     * Provide handy shared StringBuffer to avoid all the heap allocation associated with
     * creating one of these every time we need to combine strings. It is the caller's responsibility to 
     * ensure they're finished with the buffer before anyone else asks for it.
     */
    StringBuffer getSharedBuffer() {
        // The buffer starts at 80 chars and is cleared on every call, so an earlier caller's
        // contents are lost. There is no synchronization.
        if(tmpBuffer == null) {
            tmpBuffer = new StringBuffer(80);
        } else {
            tmpBuffer.delete(0, tmpBuffer.length());
        }
        return tmpBuffer;
    }

    public void write(CCNode node, Writer out) throws IOException {
    	// UTF-8 is assumed unless the writer is an OutputStreamWriter, whose charset is declared
    	// under its canonical name.
    	String encoding = "utf-8";
    	if(out instanceof OutputStreamWriter) {
    		String enc = ((OutputStreamWriter)out).getEncoding();
    		if(enc != null) encoding = Charset.forName(enc).name();
    	}
    	out.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
		// Only the root element follows the declaration. Doctype, comments and processing
		// instructions are not written, and the node argument is not used.
		if(root != null) root.write(out);
    }
    
    /**
     * Converts the checked exception into an Error so it can be used inside static initializers.
     */
    static Class classForName(String className) {
    	try {
    		return Class.forName(className);
    	} catch(ClassNotFoundException e) {
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }
}
