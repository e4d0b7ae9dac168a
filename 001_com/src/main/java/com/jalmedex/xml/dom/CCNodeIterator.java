package com.jalmedex.xml.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * DOM Level 2 NodeIterator over the subtree of a root, in document order. The document tells it
 * of every node removal (removeNode) while it is attached, so it stays valid as the tree changes.
 */
public class CCNodeIterator implements NodeIterator
{
    private final CCDocument document;
    private final Node root;
    private final int whatToShow;
    private final NodeFilter filter;
    private final boolean entityReferenceExpansion;

    /** The node the iterator is positioned at. */
    private Node reference;
    /** True when the position is before the reference node, false when after it. */
    private boolean beforeReference = true;
    private boolean detached;

    CCNodeIterator(CCDocument document, Node root, int whatToShow, NodeFilter filter,
                    boolean entityReferenceExpansion)
    {
        if (root == null) {
            throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "null root");
        }
        this.document = document;
        this.root = root;
        this.whatToShow = whatToShow;
        this.filter = filter;
        this.entityReferenceExpansion = entityReferenceExpansion;
        this.reference = root;
    }

    public Node getRoot()
    {
        return root;
    }

    public int getWhatToShow()
    {
        return whatToShow;
    }

    public NodeFilter getFilter()
    {
        return filter;
    }

    public boolean getExpandEntityReferences()
    {
        return entityReferenceExpansion;
    }

    public Node nextNode() throws DOMException
    {
        checkAttached();
        Node node = reference;
        boolean before = beforeReference;
        while (true) {
            if (!before) {
                node = following(node);
                if (node == null) {
                    return null;
                }
            }
            before = false;
            if (accept(node)) {
                reference = node;
                beforeReference = false;
                return node;
            }
        }
    }

    public Node previousNode() throws DOMException
    {
        checkAttached();
        Node node = reference;
        boolean before = beforeReference;
        while (true) {
            if (before) {
                node = preceding(node);
                if (node == null) {
                    return null;
                }
            }
            before = true;
            if (accept(node)) {
                reference = node;
                beforeReference = true;
                return node;
            }
        }
    }

    public void detach()
    {
        detached = true;
        reference = null;
        document.detachNodeIterator(this);
    }

    /**
     * Called by the document before node leaves the tree. When the reference node is node or lies
     * below it, the position moves to the node after node's subtree (position before it), or else
     * to the node before node (position after it).
     */
    void removeNode(Node node)
    {
        if (detached || node == null || !isAncestorOrSelf(root, node) || node == root
            || !isAncestorOrSelf(node, reference)) {
            return;
        }
        if (beforeReference) {
            Node next = nextAfterSubtree(node);
            if (next != null) {
                reference = next;
                return;
            }
            beforeReference = false;
        }
        reference = preceding(node);
    }

    // internal

    private void checkAttached()
    {
        if (detached) {
            throw new DOMException(DOMException.INVALID_STATE_ERR, "iterator is detached");
        }
    }

    private boolean accept(Node node)
    {
        if ((whatToShow & (1 << (node.getNodeType() - 1))) == 0) {
            return false;
        }
        return filter == null || filter.acceptNode(node) == NodeFilter.FILTER_ACCEPT;
    }

    private boolean expands(Node node)
    {
        return entityReferenceExpansion || node.getNodeType() != Node.ENTITY_REFERENCE_NODE;
    }

    /** The next node in document order within the root, or null. */
    private Node following(Node node)
    {
        if (expands(node) && node.getFirstChild() != null) {
            return node.getFirstChild();
        }
        return nextAfterSubtree(node);
    }

    /** The first node after the subtree of node within the root, or null. */
    private Node nextAfterSubtree(Node node)
    {
        while (node != null && node != root) {
            if (node.getNextSibling() != null) {
                return node.getNextSibling();
            }
            node = node.getParentNode();
        }
        return null;
    }

    /** The previous node in document order within the root, or null. */
    private Node preceding(Node node)
    {
        if (node == root) {
            return null;
        }
        Node previous = node.getPreviousSibling();
        if (previous == null) {
            return node.getParentNode();
        }
        while (expands(previous) && previous.getLastChild() != null) {
            previous = previous.getLastChild();
        }
        return previous;
    }

    private static boolean isAncestorOrSelf(Node ancestor, Node node)
    {
        for (; node != null; node = node.getParentNode()) {
            if (node == ancestor) {
                return true;
            }
        }
        return false;
    }
}
