package com.jalmedex.xml.dom;

import org.w3c.dom.DOMException;

/**
 * Receives a call whenever a child node is moved to another parent, or detached from one. The
 * node already holds its new parent (possibly null) when the call is made.
 */
public interface NodeParentChangeListener
{
    /**
     * Called after the parent of the node has changed.
     *
     * @param node the node whose parent changed.
     */
    void parentChanged(CCChildNode node) throws DOMException;
}
