/*
 * Stand-in for com.orbware.jxl.dom.impl.JXLElementImpl, part of the maker's older in-house
 * XML wrapper library (not served by any registry). Written from its callers in 002_com.
 */
package com.orbware.jxl.dom.impl;

import com.orbware.jxl.dom.JXLElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** JXL element over an org.w3c.dom element. */
public class JXLElementImpl implements JXLElement {

    private final Element element;

    public JXLElementImpl(Element element) {
        this.element = element;
    }

    public String getName() {
        return element.getTagName();
    }

    public String getAttribute(String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public JXLElement getElement(String name) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                return new JXLElementImpl((Element) n);
            }
        }
        return null;
    }

    public JXLElement getFirstElement() {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return new JXLElementImpl((Element) n);
            }
        }
        return null;
    }

    public JXLElement[] getElementList() {
        return list(null);
    }

    public JXLElement[] getElementList(String name) {
        return list(name);
    }

    private JXLElement[] list(String name) {
        List<JXLElement> found = new ArrayList<JXLElement>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name))) {
                found.add(new JXLElementImpl((Element) n));
            }
        }
        return found.toArray(new JXLElement[found.size()]);
    }

    public String getText() {
        String text = element.getTextContent();
        return (text == null) ? "" : text;
    }

    public Element getXmlElement() {
        return element;
    }

    public String toString() {
        return "<" + element.getTagName() + ">";
    }
}
