/*
 * Iterates over the DOM children of a CCSoapElement and returns each one as a SAAJ node. It keeps
 * one node of lookahead in current: the constructor and each next call move it to the next
 * element, text or comment sibling, skipping other node types. Before building a new wrapper, a
 * node's existing listener wrapper is reused. Subclasses change element wrapping through
 * createSoapElement and can drop text and comments through allowText.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCChildNode;
import com.jalmedex.xml.dom.CCComment;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.dom.CCText;
import com.jalmedex.xml.dom.NodeParentChangeListener;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Node;

class SoapElementIterator implements Iterator {

    CCSoapElement parent;
    CCChildNode current;
    SAAJConstants constants;

    SoapElementIterator(CCSoapElement parent) {
        this.parent = parent;
        constants = parent.getConstants();
        // Positions the lookahead on the first usable child, so hasNext is already correct before
        // the first next call.
        current = getNextOrCurrentNode(parent.domElement.getFirstChild());
    }

    public void remove() {
        throw new UnsupportedOperationException(
            CCSoapElement.resources.msg("soap.saaj.elemiterremove"));
    }

    public boolean hasNext() {
        return (current != null);
    }

    public Object next() {
        if (current == null) {
            throw new NoSuchElementException(
                CCSoapElement.resources.msg("soap.saaj.elemiternext"));
        }

        CCChildNode resultNode = current;
        // The lookahead moves on from the returned node's next sibling before that node is
        // wrapped.
        current = getNextOrCurrentNode(current.getNextSibling());

        return soapNodeFromNode(resultNode);
    }

    protected Object soapNodeFromNode(CCChildNode resultNode) {
        Object result = null;
        NodeParentChangeListener listener = resultNode.getParentChangeListener();

        if (listener != null) {
            // A node that already has a SAAJ wrapper as its listener returns that wrapper through
            // the overridable hook instead of a new one.
            return soapNodeFromListener((CCSoapNode)listener);
        }

        // The lookahead only ever holds elements, text or comments, so one of these cases always
        // applies.
        switch (resultNode.getNodeType()) {
            case org.w3c.dom.Node.ELEMENT_NODE:
                result = createSoapElement((CCElement)resultNode);
                break;

            case org.w3c.dom.Node.TEXT_NODE:
                result = new CCSoapText((CCText)resultNode);
                break;

            case org.w3c.dom.Node.COMMENT_NODE:
                result = new CCSoapText((CCComment)resultNode);
                break;
        }

        return result;
    }

    protected Object createSoapElement(CCElement element) {
        return new CCSoapElement(element, constants, null);
    }

    protected Object soapNodeFromListener(CCSoapNode node) {
        return node;
    }

    private CCChildNode getNextOrCurrentNode(Node node) {
        if (node == null) {
            return null;
        }

        do {
            switch (node.getNodeType()) {
                case org.w3c.dom.Node.ELEMENT_NODE:
                    return (CCChildNode) node;

                case org.w3c.dom.Node.TEXT_NODE:
                case org.w3c.dom.Node.COMMENT_NODE:
                    if (allowText()) {
                        return (CCChildNode) node;
                    } else {
                        // This break only leaves the switch; the loop then moves to the next
                        // sibling, as it does for other node types.
                        break; // skip text and comment nodes if we disallow them
                    }
                default:
            }

            node = node.getNextSibling();

        } while (node != null);

        return null;
    }

    /**
     * Subclasses return false to yield only elements.
     */
    boolean allowText() {
        return true;
    }
}
