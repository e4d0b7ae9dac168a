package com.jalmedex.xml.sax.writer.impl;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.sax.writer.AbstractSAXWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class will write a DOM Node to a SAX DefaultHandler.
 * It has a few more features than the SAXWriter interface allows,
 * specifically the DOM Node can be set directly/modified and 
 * used with a different ContentHandler. This Java class has a single 
 * caveat in that it is that it uses unsynchronized
 * statics for logging and Strings, use with understanding.
 * 
 */
public class DOMSAXWriter extends AbstractSAXWriter
{
    static Class ccSaxParserClass;
    static Class domSaxWriterClass;

    /**
     * The class is looked up by name once, at class initialisation, and cached in the static
     * field; if it is missing, initialisation fails with NoClassDefFoundError.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(ccSaxParserClass == null ?
            ccSaxParserClass = loadClass("com.jalmedex.xml.sax.CCSAXParser") : ccSaxParserClass);

    private static final Logger logger = LogControl.getLogger(domSaxWriterClass == null ?
            domSaxWriterClass = loadClass("com.jalmedex.xml.sax.writer.impl.DOMSAXWriter") : domSaxWriterClass);

    private Node node;

    /**
     * One instance is reused for every element, so its state is only valid between setElement and
     * the next call of setElement.
     */
    private DOMLocalAttributes attributes = new DOMLocalAttributes();

	/**
	 * Creates a new DOMSAXWriter
	 */
	public DOMSAXWriter() {
		    super();
	}
	
    /**
     * Creates a new DOMSAXWriter
     */
    public DOMSAXWriter(Node node) {
        setNode(node);
    }
    
    /**
     * Creates a new DOMSAXWriter with content handler
     */
    public DOMSAXWriter(Node node, DefaultHandler handler) {
        this(node);
        setHandler( handler );
    }
    
    /**
     * Sets the DOM Node to read 
     * events from
     */
    public void setNode( Node node )
    {
        this.node = node;
    }

    /**
     * Gets the DOM Node reading
     * events from.
     */
    public Node getNode()
    {
        return node;
    }

    /**
     * Writes the SAX events out from the DOM 
     * Node to the ContentHandler
     */
    public void write() throws SAXException
    {
        DefaultHandler handler = getHandler();
        // With no node or no handler nothing is emitted, not even startDocument.
        if( node == null || handler == null ) {
            return;
        }

        // SAX requires the locator to be set before startDocument.
        handler.setDocumentLocator(getDefaultLocator());
        handler.startDocument();
        write( node, handler );
        handler.endDocument();
    }

    /**
     * Recursively decend a tree firing events along the way
     */
    public void write( Node node, DefaultHandler handler ) throws SAXException
    {
        // Any failure, including a document fragment, is logged and reported through
        // handler.fatalError, which throws unless the handler overrides it, so writing stops.
        try {
            
            switch( node.getNodeType() ) {
                case Node.ELEMENT_NODE: {
                    Element element = (Element)node;
                    String uri = element.getNamespaceURI();
                    String localName = element.getLocalName();
                    String name = element.getNodeName();
        
                    attributes.setElement(element);
                    // Prefix mappings must be started before startElement and ended after
                    // endElement.
                    attributes.startPrefixMappings(handler);
                    handler.startElement(uri, localName, name, attributes);

                    for (Node child = element.getFirstChild();
                                 child != null; child = child.getNextSibling()) {
                        write(child, handler);
                    }

                    handler.endElement(uri, localName, name);
                    // the children have overwritten the shared attribute state
                    attributes.setElement(element);
                    attributes.endPrefixMappings(handler);
                    break;
                }

                case Node.DOCUMENT_NODE: {
                    // Only the document element is written; siblings of the root, such as
                    // processing instructions in the prolog, are not emitted. A document without a
                    // root gives only startDocument and endDocument.
                    Element root = ((Document)node).getDocumentElement();
                    if (root != null) {
                        write(root, handler);
                    }
                    break;
                }

                case Node.DOCUMENT_FRAGMENT_NODE: {
                    throw new SAXException(resources.msg("xml.sax.docfragment"));
                }

                case Node.NOTATION_NODE: {
                    Notation notation = (Notation)node;
                    handler.notationDecl(notation.getNodeName(),
                                         notation.getPublicId(),
                                         notation.getSystemId());
                    break;
                }
        
                case Node.PROCESSING_INSTRUCTION_NODE: {
                    ProcessingInstruction pi = (ProcessingInstruction)node;
                    handler.processingInstruction(pi.getTarget(), pi.getData());
                    break;
                }
        
                // CDATA sections are reported as plain characters, with no CDATA boundary events.
                case Node.CDATA_SECTION_NODE:
                case Node.TEXT_NODE: { 
                    String data = ((CharacterData)node).getData();
                    handler.characters(getChars(data), 0, data.length());
                    break;
                }
        
                case Node.COMMENT_NODE:
                    if (handler instanceof LexicalHandler) {
                        String data = ((CharacterData)node).getData();
                        ((LexicalHandler)handler).comment(getChars(data), 0, data.length());
                    }
                    break;
        
                case Node.ENTITY_NODE:
                    logger.warning("entity nodes are skipped");
                    break;
                case Node.ENTITY_REFERENCE_NODE:
                    logger.warning("entity references are skipped");
                    break;
            }
        } catch( Exception e ) {
            logger.error( "failed writing DOM", e );

            SAXParseException se =
                new SAXParseException("error writing DOM as SAX events", null, null, -1, -1, e );
            handler.fatalError( se );
        }
    }

    //=========================================================================

    /**
     * Loads the named class, turning a missing class into a NoClassDefFoundError.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    //=========================================================================

    private static final class DOMLocalAttributes extends LocalAttributes {

        private NamedNodeMap nodeMap;
        private int lastIndex;
        private Attr lastAttr;

        private Attr[] realAttributes = new Attr[16];
        private int realAttributeCount;

        private Attr[] nsAttributes = new Attr[16];
        private int nsAttributeCount;

        /**
         * Splits the element's attributes: names starting with "xmlns" become prefix mappings and
         * are excluded from getLength and the index lookups; all others are exposed as attributes.
         */
        void setElement(Element element) {
            nodeMap = element.getAttributes();
            lastIndex = -1;
            lastAttr = null;

            nsAttributeCount = 0;
            realAttributeCount = 0;
            final int size = nodeMap.getLength();
            for (int i = 0; i < size; i++) {
                Node node = nodeMap.item(i);
                String name = node.getNodeName();
                if (name.startsWith("xmlns")) {
                    addNamespaceMapping(node);
                } else {
                    addRealAttribute(node);
                }
            }
        }

        void addNamespaceMapping(Node node) {
            // Capacity doubles when full, e.g. 16 to 32, keeping the document order of the
            // declarations.
            if (nsAttributeCount == nsAttributes.length) {
                Attr[] tmp = new Attr[nsAttributeCount << 1];
                System.arraycopy(nsAttributes, 0, tmp, 0, nsAttributeCount);
                nsAttributes = tmp;
            }
            nsAttributes[nsAttributeCount++] = (Attr)node;
        }

        void addRealAttribute(Node node) {
            if (realAttributeCount == realAttributes.length) {
                Attr[] tmp = new Attr[realAttributeCount << 1];
                System.arraycopy(realAttributes, 0, tmp, 0, realAttributeCount);
                realAttributes = tmp;
            }
            realAttributes[realAttributeCount++] = (Attr)node;
        }

        /**
         * The index must be in 0 to getLength()-1; it is not checked against the count.
         */
        Attr getAttr(int index) {
            return realAttributes[index];
        }

    //
    // Public methods
    //

        /** Fire startPrefixMappings methods on a handler **/
        protected void startPrefixMappings(DefaultHandler handler) throws SAXException {
            for (int i = 0; i < nsAttributeCount; i++) {
                Attr node = nsAttributes[i];
                String qname = node.getName();
                // A name of exactly five characters is "xmlns", the default namespace, so the
                // prefix is ""; otherwise the part after the colon, e.g. "xmlns:soap" gives
                // "soap".
                String localpart = qname.length() == 5
                                    ? ""
                                    : qname.substring(qname.indexOf(':')+1);
                String uri = node.getValue();
                handler.startPrefixMapping(localpart, uri);
            }
        }

        /** Fire endPrefixMappings methods on a handler **/
        protected void endPrefixMappings(DefaultHandler handler) throws SAXException {
            for (int i = 0; i < nsAttributeCount; i++) {
                Attr node = nsAttributes[i];
                String qname = node.getName();
                // Prefixes are derived exactly as in startPrefixMappings so that each end matches
                // its start.
                String localpart = qname.length() == 5
                                    ? ""
                                    : qname.substring(qname.indexOf(':')+1);
                handler.endPrefixMapping(localpart);
            }
        }

    //
    // Attributes methods
    //

        /** Return the number of attributes. */
        public int getLength() {
            return realAttributeCount;
        }

        /** Returns the namespace URI of the specified attribute. */
        public String getURI(int index) {
            return getAttr(index).getNamespaceURI();
        }

        /** Returns the local name of the specified attribute. */
        public String getLocalName(int index) {
            return getAttr(index).getLocalName();
        }

        /** Returns the qualified name of the specified attribute. */
        public String getQName(int index) {
            return getAttr(index).getNodeName();
        }

        /** Returns the value of the specified attribute. */
        public String getValue(int index) {
            return getAttr(index).getValue();
        }

        /** Returns the index of an attribute in the list. */
        public int getIndex(String uri, String localPart) {
            // Searches from the end, so with duplicates the highest index wins. A null or empty uri
            // matches only attributes without a namespace.
            for (int i = realAttributeCount; --i >= 0; ) {
                Attr attr = realAttributes[i];
                String attrUri = attr.getNamespaceURI();
                boolean addr = (uri == null || uri.length() == 0) ? attrUri == null : uri.equals(attrUri);
                if (addr && localPart.equals(attr.getLocalName())) {
                    return i;
                }
            }
            return -1;
        }

        /** Returns the index of an attribute in the list. */
        public int getIndex(String qName) {
            // Matches the qualified name exactly, including any prefix.
            for (int i = realAttributeCount; --i >= 0; ) {
                Attr attr = realAttributes[i];
                if (qName.equals(attr.getNodeName())) {
                    return i;
                }
            }
            return -1;
        }

    } // DOMLocalAttributes

}
