/*
 * Stand-in for com.orbware.jxl.dom.impl.JXLDocumentImpl, part of the maker's older in-house
 * XML wrapper library (not served by any registry). Written from its callers in 002_com.
 */
package com.orbware.jxl.dom.impl;

import com.orbware.jxl.dom.JXLDocument;
import com.orbware.jxl.dom.JXLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** JXL document over an org.w3c.dom document. */
public class JXLDocumentImpl implements JXLDocument {

    private final Document document;

    public JXLDocumentImpl(Document document) {
        this.document = document;
    }

    public JXLElement getDocumentElement() {
        Element root = document.getDocumentElement();
        return (root == null) ? null : new JXLElementImpl(root);
    }

    public String toString() {
        Element root = document.getDocumentElement();
        return "JXLDocument[" + (root == null ? "" : root.getTagName()) + "]";
    }
}
