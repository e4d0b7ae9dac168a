/*
 * Builds a DOM tree from SAX events. startDocument picks the supplied document or creates a new
 * one and resets state. startElement creates each element, links it under the current node, copies
 * its attributes and asks the inherited context to replay stored prefix mappings, which come back
 * through replayPrefixMapping as xmlns attributes on the new element. endElement flushes buffered
 * text and climbs to the parent. characters appends text directly, buffers it for merging when
 * normalizing, or turns chunks beginning with "<!--" into comment nodes, with setOptions deciding
 * which text and comments survive.
 */
package com.jalmedex.xml.sax.handler.impl;

import com.jalmedex.xml.dom.CCDOMImplementation;
import com.jalmedex.xml.sax.PrefixMappingReplayable;
import com.jalmedex.xml.sax.handler.ChainableSAXHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DOMSAXHandler extends ChainableSAXHandler
                           implements PrefixMappingReplayable
{
    /**
     * Option bits for setOptions, combined with bitwise or; for example OPT_KEEPCOMMENTS |
     * OPT_NORMALIZE is 0x05.
     */
    public static final int OPT_KEEPCOMMENTS = 0x01;
    public static final int OPT_KEEPMIXED    = 0x02;
    public static final int OPT_NORMALIZE    = 0x04;

    private boolean keepMixed     = true;
    private boolean keepComments  = true;
    private boolean normalize     = false;

    private Document document;
    private Document suppliedDocument;
    /**
     * Also holds the result: the root element has no parent, so endElement leaves currentNode on
     * it once parsing ends.
     */
    private Node     currentNode;     // current element

    private boolean        acceptChars;     // cache to indicate if we accept characters
    /**
     * Collects adjacent character chunks while normalizing, so they become one text node when an
     * element starts or ends or a comment arrives.
     */
    private StringBuffer   possibleContent; // cache even when we discard mixed content

    /**
     * Every flag is overwritten, so a bit left out turns that behaviour off: setOptions(0x05)
     * keeps comments and normalizes but drops mixed content, unlike the defaults (mixed content
     * and comments kept, no normalizing).
     */
    public void setOptions ( int opts )
    {
        keepMixed    = (opts & OPT_KEEPMIXED) != 0;
        keepComments = (opts & OPT_KEEPCOMMENTS) != 0;
        normalize    = (opts & OPT_NORMALIZE) != 0;
    }

    /**
     * Before any parse the built document is null, so this falls back to the one given to
     * setDocument.
     */
    public Document getDocument ()
    {
        return document == null ? suppliedDocument : document;
    }

    public void setDocument ( Document doc )
    {
        this.suppliedDocument = doc;
    }

    /**
     * Returns null before the first startElement of a parse.
     */
    public Element getParsedElement ()
    {
        return (Element) currentNode;
    }

    /** Called back to add mapping information to DOM. */
    public void replayPrefixMapping ( String prefix, String  uri )
        throws SAXException
    {
        // Called from startElement after currentNode has become the new element, so the
        // declaration lands on that element.
        String name;
        // A null or empty prefix is the default namespace and becomes the plain "xmlns" attribute;
        // prefix "a" becomes "xmlns:a".
        if ( prefix == null || prefix.length() == 0 ) { // default namespace
            name = "xmlns";
        }
        else {
            name = "xmlns:" + prefix;
        }

        ( (Element) currentNode ).setAttributeNS( "http://www.w3.org/2000/xmlns/", name, uri );
    }

    public void notationDecl ( String name, String publicId, String systemId )
        throws SAXException
    {
        super.notationDecl( name, publicId, systemId );
    }

    public void startDocument () throws SAXException
    {
        super.startDocument();

        // A supplied document is reused by every parse; without one, each parse gets a fresh
        // document.
        if ( suppliedDocument != null ) { // use supplied document
            document = suppliedDocument;
        }
        else {
            // Elements are created by this document, but the root is never appended to it; the
            // tree is reached through getParsedElement.
            document = CCDOMImplementation.instance.createDocument( null, null, null );
        }

        this.currentNode = null;
        this.acceptChars = false;

        // The buffer is made once and emptied on later parses, so text left from an earlier run
        // cannot leak in.
        if ( this.possibleContent == null ) {
            this.possibleContent = new StringBuffer( 128 );
        }
        else {
            this.possibleContent.delete( 0, this.possibleContent.length() );
        }

        // Set before any element so that startElement can replay the mappings through
        // replayPrefixMapping.
        this.context.storePrefixMappings( true );
    }

    public void endDocument () throws SAXException
    {
    }

    public void startElement ( String uri, String local, String qName, Attributes attrs )
        throws SAXException
    {
        Element element = document.createElementNS(uri, qName);

        // Text gathered before a child element becomes a node only when mixed content and
        // normalizing are both on; otherwise it is dropped, but the buffer is still emptied.
        if ( currentNode != null ) {
            int len = possibleContent.length();
            if ( len > 0 ) {
                if ( keepMixed && normalize ) {
                    currentNode.appendChild(document.createTextNode(possibleContent.toString()));
                }

                possibleContent.delete(0, possibleContent.length());
            }

            currentNode.appendChild(element);
        }

        // Must precede the prefix replay below, which writes xmlns attributes onto currentNode.
        currentNode = element;

        // add attributes
        if ( attrs != null ) {
            final int SZ = attrs.getLength();
            for ( int i = 0; i < SZ; ++i ) {
                String attrURI = attrs.getURI( i );
                if ( attrURI != null && attrURI.length() == 0 ) {
                    // an empty namespace URI means the attribute has no namespace
                    attrURI = null;
                }

                element.setAttributeNS( attrURI, attrs.getQName( i ), attrs.getValue( i ) );
            }
        }

        // check for prefixes
        this.context.replayPrefixMappings( this );

        // allow characters
        this.acceptChars = true;
    }

    public void endElement ( String uri, String local, String qName )
        throws SAXException
    {
        // Buffered text is appended as the element's last child whatever keepMixed says.
        int len = possibleContent.length();
        if ( len > 0 ) {
            currentNode.appendChild( document.createTextNode(possibleContent.toString()) );

            possibleContent.delete( 0, possibleContent.length() );
        }

        Node parent = currentNode.getParentNode();

        // At the root the parent is null, so currentNode stays on the root.
        if ( parent != null ) {
        	currentNode = parent;
        }

        // Without mixed content, text after a closing tag is ignored until the next element
        // starts.
        if ( !keepMixed ) {
            this.acceptChars = false;
        }
    }

    public void   characters  ( char[] ch, int offset, int length )
        throws SAXException
    {
        // for mixed content, we may keep all whitespace, text, and character data
        if ( acceptChars && currentNode != null ) {
            // A chunk counts as a comment when it is longer than seven characters and starts with
            // "<!--"; the closing "-->" is assumed, not checked. For "<!--hi-->" of length 9 the
            // text starts at offset 4 and is 9 - 7 = 2 characters long, giving "hi".
            if ( length > 7 && ch[offset] == '<' && ch[offset + 1] == '!' // COMMENT
                 && ch[offset + 2] == '-' && ch[offset + 3] == '-' ) {
                if ( keepComments ) {
                    // Pending text is flushed first so it stays ahead of the comment in document
                    // order.
                    if ( normalize ) {
                        int len = possibleContent.length();
                        if ( len > 0 ) {
                            currentNode.appendChild(document.createTextNode(possibleContent.toString()));
                            possibleContent.delete( 0, possibleContent.length() );
                        }
                    }

                    // strip the leading "<!--" and the trailing "-->"
                    currentNode.appendChild(document.createComment( new String( ch, offset + 4, length - 7 ) ));
                }
            }
            else if ( normalize ) { // need to work with text
                possibleContent.append( ch, offset, length );
            }
            else {
                /* normalize == false, simply add a text node with the data */
                currentNode.appendChild(document.createTextNode(new String(ch, offset, length)));
            }
        }
    }

    /**
     * Called to pass along white space. We simply filter these.
     */
    public void ignorableWhitespace ( char[] ch, int offset, int length )
        throws SAXException
    {
        // ignore white space
    }

    public void processingInstruction ( String target, String data )
        throws SAXException
    {
        // processing instructions are ignored
    }
}
