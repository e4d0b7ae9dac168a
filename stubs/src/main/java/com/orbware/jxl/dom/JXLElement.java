/*
 * Stand-in for com.orbware.jxl.dom.JXLElement, part of the maker's older in-house XML
 * wrapper library (not served by any registry). Written from its callers in 002_com.
 */
package com.orbware.jxl.dom;

/** An XML element with plain lookups of its child elements, attributes and text. */
public interface JXLElement {

    /** @return the element's tag name as written (with its prefix, if any) */
    String getName();

    /** @return the attribute's value, or null when the element has no such attribute */
    String getAttribute(String name);

    /** @return the first child element with the given tag name, or null */
    JXLElement getElement(String name);

    /** @return the first child element, or null */
    JXLElement getFirstElement();

    /** @return all child elements, in document order */
    JXLElement[] getElementList();

    /** @return the child elements with the given tag name, in document order */
    JXLElement[] getElementList(String name);

    /** @return the text content of the element */
    String getText();

    /** @return the wrapped DOM element */
    org.w3c.dom.Element getXmlElement();
}
