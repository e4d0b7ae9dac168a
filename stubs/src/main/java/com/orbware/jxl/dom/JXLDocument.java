/*
 * Stand-in for com.orbware.jxl.dom.JXLDocument, part of the maker's older in-house XML
 * wrapper library (not served by any registry). Written from its callers in 002_com.
 */
package com.orbware.jxl.dom;

/** A parsed XML document seen through the JXL element wrapper. */
public interface JXLDocument {

    /** @return the root element, or null when the document has none */
    JXLElement getDocumentElement();
}
