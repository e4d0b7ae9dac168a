/*
 * Replays a DOM tree as SAX events into a DefaultHandler. The public write(handler) brackets the
 * walk with setDocumentLocator, startDocument and endDocument. The recursive write(node, handler)
 * switches on the node type: elements emit prefix mappings, startElement, their children and
 * endElement; text and CDATA become characters; comments go only to lexical handlers; notations
 * and processing instructions are forwarded. One DOMLocalAttributes buffer per writer is refilled
 * for every element, splitting xmlns attributes into prefix mappings and the rest into the SAX
 * attribute view.
 */
package com.jalmedex.xml.sax.writer.impl;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.sax.CCSAXParser;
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

public class DOMSAXWriter extends AbstractSAXWriter
{
    private static final I18NHelper resources =
        I18NHelper.getInstance( CCSAXParser.class );
    private static final Logger logger =
        LogControl.getLogger( DOMSAXWriter.class );

    /**
     * Root of the tree replayed by write(handler); the recursive overload takes its node as a
     * parameter and ignores this field.
     */
    private Node node;
    /**
     * Shared by every element at every depth, so each use must refill it with setElement first.
     */
    private DOMLocalAttributes attributes = new DOMLocalAttributes();

    public DOMSAXWriter ()
    {
    }

    public DOMSAXWriter ( Node n )
    {
        setNode( n );
    }

    public void setNode ( Node n )
    {
        node = n;
    }
    public Node getNode () { return node; }

    public void write ( DefaultHandler handler ) throws SAXException
    {
        // With no node or no handler nothing is emitted, not even startDocument.
        if ( node != null && handler != null ) {
            // set locator
            handler.setDocumentLocator( getDefaultLocator() );
            // write document
            handler.startDocument();
            // For a Document node only the document element is walked, so top-level comments,
            // processing instructions and the doctype produce no events.
            write( node, handler );
            handler.endDocument();
        }
    }

    public void write ( Node  node, DefaultHandler handler )
        throws SAXException
    {
        try {
            switch ( node.getNodeType() ) {
            case Node.ELEMENT_NODE:
                Element e = (Element) node;

                String uri     = e.getNamespaceURI();
                String local   = e.getLocalName();
                String qName   = e.getNodeName();

                // Prefix mappings have to be announced before startElement, so the buffer is
                // loaded from this element first.
                attributes.setElement( e );
                attributes.startPrefixMappings( handler );
                // The attribute view passed here holds only the non-xmlns attributes; namespace
                // declarations reach the handler as prefix mappings instead.
                handler.startElement( uri, local, qName, attributes );

                // Recursion depth equals tree depth; each child call refills the shared attribute
                // buffer with its own element.
                for ( Node child = e.getFirstChild(); child != null; child = child.getNextSibling() ) {
                    write( child, handler );
                }

                handler.endElement( uri, local, qName );
                // The children overwrote the shared buffer, so it is reloaded with this element's
                // attributes before its own prefix mappings are ended.
                attributes.setElement( e );
                attributes.endPrefixMappings( handler );
                break;

            case Node.TEXT_NODE:
            {
                String  data = ( (CharacterData) node ).getData();
                // The count is the string length, so the whole node text goes out as one
                // characters call.
                handler.characters( getChars( data ), 0, data.length() );
            }
                break;

            case Node.CDATA_SECTION_NODE:
            // CDATA becomes plain characters, so a receiving DOMSAXHandler stores it as text.
            {
                // just write cdata as text node
                String  data = ( (CharacterData) node ).getData();
                handler.characters( getChars( data ), 0, data.length() );
            }
                break;

            case Node.COMMENT_NODE:
                // a comment goes only to a handler that takes comments
                if ( handler instanceof LexicalHandler ) {
                    String  data = ( (CharacterData) node ).getData();
                    ( (LexicalHandler) handler ).comment( getChars( data ), 0, data.length() );
                }
                break;

            case Node.DOCUMENT_NODE:
            {
                Element root = ((Document) node).getDocumentElement();

                // A Document without a document element yields only startDocument and endDocument.
                if ( root != null ) {
                    write( root, handler );
                }
            }
                break;

            case Node.DOCUMENT_FRAGMENT_NODE:
                // Thrown inside the try, so it reaches the handler through fatalError().
                throw new SAXException( resources.msg( "xml.sax.docfragment" ) );

            case Node.ENTITY_NODE:
                logger.warning( "entity nodes are skipped" );
                break;

            case Node.ENTITY_REFERENCE_NODE:
                // The reference node's children are not walked either, so its replacement text is
                // dropped from the output.
                logger.warning( "entity references are skipped" );
                break;

            case Node.NOTATION_NODE:
            {
                Notation n = (Notation) node;
                handler.notationDecl( n.getNodeName(), n.getPublicId(), n.getSystemId() );
            }
                break;

            case Node.PROCESSING_INSTRUCTION_NODE:
            {
                ProcessingInstruction pi = (ProcessingInstruction) node;
                handler.processingInstruction( pi.getTarget(), pi.getData() );
            }
                break;

            // Other node types, such as document type and attribute nodes, produce no events.
            default:
                break;
            }
        }
        catch ( Exception e ) {
            // Failures are logged and passed to handler.fatalError, which throws unless the
            // handler overrides it, so the write stops and fails instead of going on unbalanced.
            logger.error( "failed writing DOM", e );
            // A DOM has no source positions, so the ids are null and line and column are -1;
            // SAXExceptions thrown by the handler itself are caught and wrapped here too.
            SAXParseException pe =
                new SAXParseException( "error writing DOM as SAX events",
                                       null, null, -1, -1, e );
            handler.fatalError( pe );
        }
    }

    /**
     * Attributes view over the current element, backed by two growable arrays that are reused from
     * element to element.
     */
    private final static class DOMLocalAttributes extends LocalAttributes
    {
        private NamedNodeMap       nodeMap;
        private Attr[]             realAttributes  = new Attr[16];
        private int                realAttributeCount;
        private Attr[]             nsAttributes    = new Attr[16];
        private int                nsAttributeCount;

        DOMLocalAttributes () {}

        /**
         * Counts are reset but old slots are not cleared; entries past the counts belong to
         * earlier elements.
         */
        void setElement ( Element e )
        {
            this.nodeMap = e.getAttributes();

            this.nsAttributeCount = 0;
            this.realAttributeCount = 0;

            int len = nodeMap.getLength();
            for ( int i = 0; i < len; ++i ) {
                Node n = nodeMap.item( i );
                String nodeName = n.getNodeName();

                // Any attribute whose name begins with xmlns is treated as a namespace
                // declaration, the rest as ordinary attributes.
                if ( nodeName.startsWith( "xmlns" ) ) {
                    addNamespaceMapping( n );
                }
                else {
                    addRealAttribute( n );
                }
            }
        }

        void addNamespaceMapping ( Node node )
        {
            // Capacity doubles when full: adding a 17th mapping grows the array from 16 to 32
            // slots and copies the first 16.
            if ( nsAttributeCount == nsAttributes.length ) {
                Attr[] tmp = new Attr[ nsAttributeCount << 1 ];
                System.arraycopy( nsAttributes, 0, tmp, 0, nsAttributeCount );
                nsAttributes = tmp;
            }

            nsAttributes[ nsAttributeCount++ ] = (Attr) node;
        }

        void addRealAttribute ( Node node )
        {
            // Same doubling growth as for namespace mappings, starting at 16 slots.
            if ( realAttributeCount == realAttributes.length ) {
                Attr[] tmp = new Attr[ realAttributeCount << 1 ];
                System.arraycopy( realAttributes, 0, tmp, 0, realAttributeCount );
                realAttributes = tmp;
            }

            realAttributes[ realAttributeCount++ ] = (Attr) node;
        }

        /**
         * Valid indexes are 0 to getLength() minus one.
         */
        Attr getAttr ( int index )
        {
            return realAttributes[ index ];
        }

        protected void startPrefixMappings ( DefaultHandler handler ) throws SAXException
        {
            // Mappings are reported in the NamedNodeMap order of the declarations.
            for ( int i = 0; i < nsAttributeCount; ++i ) {
                Attr node = nsAttributes[ i ];
                String qName = node.getName();

                // QName is either xmlns:prefix or xmlns (length 5) for the default namespace
                String prefix = qName.length() == 5 ? ""
                                                    : qName.substring( qName.indexOf( ':' ) + 1 );
                String uri = node.getValue();
                handler.startPrefixMapping( prefix, uri );
            }
        }

        protected void endPrefixMappings ( DefaultHandler handler ) throws SAXException
        {
            for ( int i = 0; i < nsAttributeCount; ++i ) {
                Attr node = nsAttributes[ i ];
                String qName = node.getName();
                // Same prefix rule as at start: xmlns:ns1 gives ns1, and plain xmlns gives the
                // empty default prefix.
                String prefix = qName.length() == 5 ? ""
                                                    : qName.substring( qName.indexOf( ':' ) + 1 );
                // Mappings are ended in the same order they were started, not reversed.
                handler.endPrefixMapping( prefix );
            }
        }

        /**
         * Counts only ordinary attributes, so an element with two xmlns declarations and one other
         * attribute reports 1.
         */
        public int    getLength                       () { return realAttributeCount; }

        public String getURI                    ( int i ) { return getAttr( i ).getNamespaceURI(); }
        public String getLocalName              ( int i ) { return getAttr( i ).getLocalName(); }
        public String getQName                  ( int i ) { return getAttr( i ).getNodeName(); }
        public String getValue                  ( int i ) { return getAttr( i ).getValue(); }

        public int    getIndex                 ( String uri, String local )
        {
            // Scans from the last attribute down, so if several match, the highest index is
            // returned.
            for ( int i = realAttributeCount; --i >= 0; ) {
                Node n = realAttributes[ i ];
                String nsName = n.getNamespaceURI();
                // A null or empty uri matches only attributes with no namespace.
                if ( ( uri == null || uri.length() == 0 ? nsName == null
                                   : uri.equals( nsName ) )
                     && local.equals( n.getLocalName() ) ) {
                    return i;
                }
            }

            // Returns -1 when no attribute matches, as the SAX Attributes contract expects.
            return -1;
        }

        public int    getIndex                 ( String qName )
        {
            for ( int i = realAttributeCount; --i >= 0; ) {
                Node n = realAttributes[ i ];
                // Matches on the full qualified node name, prefix included, so p:a does not match
                // a.
                if ( qName.equals( n.getNodeName() ) ) {
                    return i;
                }
            }

            return -1;
        }
    }

}
