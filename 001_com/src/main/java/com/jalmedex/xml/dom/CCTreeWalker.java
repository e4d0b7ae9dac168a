/*
 * Moves a current position over the subtree below a fixed root, and changes it only when an
 * accepted node is found, so a null result leaves the position where it was. accept folds the
 * whatToShow mask and the filter into accept, skip or reject. A skipped node is passed over but
 * its children are searched, while a rejected node's subtree is never entered. The child helper
 * hides the children of unexpanded entity references, and every upward climb stops at the root.
 */
package com.jalmedex.xml.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

/**
 * DOM Level 2 TreeWalker over the subtree of a root. Nodes not shown or skipped by the filter are
 * passed over but their children are still visited; rejected nodes are passed over with their
 * subtree.
 */
public class CCTreeWalker implements TreeWalker
{
    private final Node root;
    private final int whatToShow;
    private final NodeFilter filter;
    private final boolean entityReferenceExpansion;
    /**
     * Starts at root; only setCurrentNode or a successful move changes it.
     */
    private Node current;

    CCTreeWalker(Node root, int whatToShow, NodeFilter filter, boolean entityReferenceExpansion)
    {
        if (root == null) {
            throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "null root");
        }
        this.root = root;
        this.whatToShow = whatToShow;
        this.filter = filter;
        this.entityReferenceExpansion = entityReferenceExpansion;
        this.current = root;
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

    public Node getCurrentNode()
    {
        return current;
    }

    public void setCurrentNode(Node currentNode) throws DOMException
    {
        if (currentNode == null) {
            throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "current node cannot be null");
        }
        // The node is taken as given; it need not lie below root.
        current = currentNode;
    }

    public Node parentNode()
    {
        Node node = current;
        // The test comes after the step up, so root itself is returned when it is accepted; a node
        // that is only skipped is climbed past.
        while (node != null && node != root) {
            node = node.getParentNode();
            if (node != null && accept(node) == NodeFilter.FILTER_ACCEPT) {
                current = node;
                return node;
            }
        }
        return null;
    }

    public Node firstChild()
    {
        return traverseChildren(true);
    }

    public Node lastChild()
    {
        return traverseChildren(false);
    }

    public Node previousSibling()
    {
        return traverseSiblings(false);
    }

    public Node nextSibling()
    {
        return traverseSiblings(true);
    }

    public Node previousNode()
    {
        Node node = current;
        while (node != root) {
            Node sibling = node.getPreviousSibling();
            // In reverse document order a sibling's last descendants come before the sibling
            // itself, so the walk first descends through last children, stopping at a rejected
            // node, and tests the sibling only on the way back.
            while (sibling != null) {
                node = sibling;
                short result = accept(node);
                while (result != NodeFilter.FILTER_REJECT && child(node, false) != null) {
                    node = child(node, false);
                    result = accept(node);
                }
                if (result == NodeFilter.FILTER_ACCEPT) {
                    current = node;
                    return node;
                }
                sibling = node.getPreviousSibling();
            }
            // Running out of siblings at root or at a node with no parent ends the walk.
            if (node == root || node.getParentNode() == null) {
                return null;
            }
            node = node.getParentNode();
            if (accept(node) == NodeFilter.FILTER_ACCEPT) {
                current = node;
                return node;
            }
        }
        return null;
    }

    public Node nextNode()
    {
        Node node = current;
        // Set to accept so that the children of current are entered even though current itself is
        // not tested again.
        short result = NodeFilter.FILTER_ACCEPT;
        while (true) {
            // Descends through first children until one is accepted; a rejected child stops the
            // descent so its subtree is left out.
            while (result != NodeFilter.FILTER_REJECT && child(node, true) != null) {
                node = child(node, true);
                result = accept(node);
                if (result == NodeFilter.FILTER_ACCEPT) {
                    current = node;
                    return node;
                }
            }
            Node temp = node;
            Node sibling = null;
            // Climbs until some ancestor-or-self has a next sibling; reaching root first means the
            // subtree is finished.
            while (temp != null) {
                if (temp == root) {
                    return null;
                }
                sibling = temp.getNextSibling();
                if (sibling != null) {
                    break;
                }
                temp = temp.getParentNode();
            }
            if (sibling == null) {
                return null;
            }
            node = sibling;
            // A skipped sibling has its children entered on the next pass; a rejected one is
            // passed over with its subtree.
            result = accept(node);
            if (result == NodeFilter.FILTER_ACCEPT) {
                current = node;
                return node;
            }
        }
    }

    // internal

    private short accept(Node node)
    {
        // Node type n maps to bit n - 1; an element (type 1) tests mask value 1 and a text node
        // (type 3) tests value 4. A node that is not shown counts as skipped, so its children are
        // still visited.
        if ((whatToShow & (1 << (node.getNodeType() - 1))) == 0) {
            return NodeFilter.FILTER_SKIP;
        }
        return filter == null ? NodeFilter.FILTER_ACCEPT : filter.acceptNode(node);
    }

    /** The first or last child, none for an entity reference that is not expanded. */
    private Node child(Node node, boolean first)
    {
        // Without expansion an entity reference looks childless, so no traversal enters it.
        if (!entityReferenceExpansion && node.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
            return null;
        }
        return first ? node.getFirstChild() : node.getLastChild();
    }

    private Node traverseChildren(boolean first)
    {
        Node node = child(current, first);
        while (node != null) {
            short result = accept(node);
            if (result == NodeFilter.FILTER_ACCEPT) {
                current = node;
                return node;
            }
            if (result == NodeFilter.FILTER_SKIP) {
                Node kid = child(node, first);
                if (kid != null) {
                    node = kid;
                    continue;
                }
            }
            while (node != null) {
                Node sibling = first ? node.getNextSibling() : node.getPreviousSibling();
                if (sibling != null) {
                    node = sibling;
                    break;
                }
                Node parent = node.getParentNode();
                // Climbing back up to current means every child of current has been searched.
                if (parent == null || parent == root || parent == current) {
                    return null;
                }
                node = parent;
            }
        }
        return null;
    }

    private Node traverseSiblings(boolean next)
    {
        Node node = current;
        if (node == root) {
            return null;
        }
        while (true) {
            Node sibling = next ? node.getNextSibling() : node.getPreviousSibling();
            while (sibling != null) {
                node = sibling;
                short result = accept(node);
                if (result == NodeFilter.FILTER_ACCEPT) {
                    current = node;
                    return node;
                }
                // The children of a skipped sibling stand in for it as siblings; a rejected or
                // childless sibling moves on to its own next or previous sibling.
                sibling = child(node, next);
                if (result == NodeFilter.FILTER_REJECT || sibling == null) {
                    sibling = next ? node.getNextSibling() : node.getPreviousSibling();
                }
            }
            // When the siblings run out, the parent is looked at: an accepted parent is a visible
            // parent, so there is no visible sibling and the result is null, while a skipped
            // parent's siblings are searched as though they were this node's own.
            node = node.getParentNode();
            if (node == null || node == root) {
                return null;
            }
            if (accept(node) == NodeFilter.FILTER_ACCEPT) {
                return null;
            }
        }
    }
}
