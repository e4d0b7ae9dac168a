/*
 * Base for writers that replay an in-memory structure as SAX events. It gives one shared Locator
 * with no position data, a helper that turns strings into char arrays for characters(), and
 * LocalAttributes, an Attributes base where subclasses supply indexed access and index lookup plus
 * hooks that emit prefix mappings around an element.
 */
package com.jalmedex.xml.sax.writer;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractSAXWriter implements SAXWriter
{
    /**
     * Shared by all writers; both ids are null and line and column are -1, meaning unknown.
     */
    private final static Locator locator = new Locator() {
        public String getPublicId ()   { return null; }
        public String getSystemId ()   { return null; }
        public int    getLineNumber () { return -1;   }
        public int    getColumnNumber(){ return -1;   }
    };

    public Locator getDefaultLocator () { return locator; }

    /**
     * Returns a new array of exactly string.length() chars, so callers pass 0 and that length to
     * characters().
     */
    public static final char[] getChars ( String string )
    {
        int       len    = string.length();
        char[]    result = new char[ len ];
        string.getChars( 0, len, result, 0 );
        return result;
    }

    /**
     * Every attribute reports type "CDATA"; the name-based getValue and getType go through the
     * abstract getIndex and give null when it returns a negative index.
     */
    public abstract static class LocalAttributes implements Attributes
    {
        /**
         * DOMSAXWriter calls startPrefixMappings before startElement and endPrefixMappings after
         * endElement.
         */
        protected abstract void startPrefixMappings ( DefaultHandler handler )
            throws SAXException;

        protected abstract void endPrefixMappings ( DefaultHandler handler )
            throws SAXException;

        public abstract int    getLength                       ();
        public abstract String getURI                    ( int i );
        public abstract String getLocalName              ( int i );
        public abstract String getQName                  ( int i );
        public           String getType                  ( int i ) { return "CDATA"; }
        public abstract String getValue                  ( int i );

        public abstract int    getIndex                 ( String uri, String localPart );
        public abstract int    getIndex                 ( String qName );

        public           String getValue                 ( String uri, String localPart )
        {
            int i = getIndex( uri, localPart );
            return i < 0 ? null : getValue( i );
        }

        public           String getValue                 ( String qName )
        {
            int i = getIndex( qName );
            return i < 0 ? null : getValue( i );
        }

        public           String getType                  ( String qName )
        {
            return getIndex( qName ) < 0 ? null : "CDATA";
        }

        public           String getType                  ( String uri, String localPart )
        {
            return getIndex( uri, localPart ) < 0 ? null : "CDATA";
        }
    }
}
