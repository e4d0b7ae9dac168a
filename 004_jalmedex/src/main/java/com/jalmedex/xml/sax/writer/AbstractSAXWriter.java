/*
 * Shared base for SAXWriter implementations: it holds the target DefaultHandler, supplies one
 * stateless Locator that reports no position, and offers a String-to-char[] helper for characters
 * events. The nested LocalAttributes lets a subclass expose its own attribute storage through the
 * SAX Attributes interface: the subclass supplies index-based access and index lookups, and
 * LocalAttributes builds the name-based value and type queries on top of them.
 */
package com.jalmedex.xml.sax.writer;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An abstract base class for SAXWriter implementations.
 * 
 * <p>This class is not synchronised.
 * 
 */
public abstract class AbstractSAXWriter implements SAXWriter {
    
    /**
     * Public and system ids are null and line and column are -1, which SAX treats as unknown; with
     * no state, one instance serves every writer.
     */
    private static final Locator locator =
            new Locator() {

                public String getPublicId() {
                    return null;
                }

                public String getSystemId() {
                    return null;
                }

                public int getLineNumber() {
                    return -1;
                }

                public int getColumnNumber() {
                    return -1;
                }
            };

    private DefaultHandler handler;

    public void setHandler(DefaultHandler handler) {
        this.handler = handler;
    }

    public DefaultHandler getHandler() {
        return handler;
    }

    public Locator getDefaultLocator() {
        return locator;
    }

    // converts string to char[]
    public static final char[] getChars(String string) {
        // Copies the string into a new array of exactly its length, so callers pass 0 and
        // string.length() as the range; an empty string gives an empty array.
        final int len = string.length();
        final char str[] = new char[len];
        string.getChars(0, len, str, 0);
        return str;
    }

    public abstract static class LocalAttributes implements Attributes {

        protected abstract void startPrefixMappings(DefaultHandler handler)
                throws SAXException;
        protected abstract void endPrefixMappings(DefaultHandler handler)
                throws SAXException;

        public abstract int getLength();

        public abstract String getURI(int index);

        public abstract String getLocalName(int index);

        public abstract String getQName(int index);

        public String getType(int index) {
            return "CDATA";
        }

        public abstract String getValue(int index);

        public abstract int getIndex(String uri, String localName);

        public abstract int getIndex(String name);

        /**
         * A negative index from getIndex means not found and becomes null, as the Attributes
         * interface expects; each attribute that is found reports type CDATA.
         */
        public String getValue(String uri, String localName) {
            int index = getIndex(uri, localName);
            return index < 0 ? null : getValue(index);
        }

        public String getValue(String name) {
            int index = getIndex(name);
            return index < 0 ? null : getValue(index);
        }

        public String getType(String name) {
            int index = getIndex(name);
            return index < 0 ? null : "CDATA";
        }

        public String getType(String uri, String localName) {
            int index = getIndex(uri, localName);
            return index < 0 ? null : "CDATA";
        }

    }

}
