package com.jalmedex.xml.dom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base for nodes that hold children. The children form a doubly linked chain through their
 * sibling fields, from firstChild to lastChild; childCount is the length of that chain.
 */
public abstract class CCParentNode extends CCChildNode
{
    CCChildNode firstChild;
    CCChildNode lastChild;
    int childCount;

    /** Constructs a parent node with no owner and no children. */
    CCParentNode()
    {
    }

    /** Constructs a parent node within the specified owner document. */
    CCParentNode(CCDocument owner)
    {
        super(owner);
    }

    /**
     * Initializes all the data fields of this instance; a reused instance loses its children.
     */
    final void initParentNode(CCDocument owner)
    {
        super.initChildNode(owner);

        firstChild = lastChild = null;
        childCount = 0;
    }

    /** <b>DOM L1</b> */
    public boolean hasChildNodes()
    {
        return firstChild != null;
    }

    /** <b>DOM L1</b> Returns a live list of the children. */
    public NodeList getChildNodes()
    {
        return new CCNodeList(this);
    }

    /** <b>DOM L1</b> */
    public Node getFirstChild()
    {
        return firstChild;
    }

    /** <b>DOM L1</b> */
    public Node getLastChild()
    {
        return lastChild;
    }

    /**
     * <b>DOM L1</b> Inserts newChild before refChild, or at the end when refChild is null. A node
     * that already has a parent is removed from it first; the children of a document fragment are
     * moved in one by one.
     */
    public Node insertBefore(Node newChild, Node refChild) throws DOMException
    {
        checkModifiable("insertBefore");

        if (newChild == null) {
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "null child cannot be inserted");
        }
        CCChildNode ref = null;
        if (refChild != null) {
            ref = findChild(refChild);
            if (ref == null) {
                throw new DOMException(DOMException.NOT_FOUND_ERR, "reference node is not a child of this node");
            }
        }

        if (newChild.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE) {
            for (Node kid = newChild.getFirstChild(); kid != null;) {
                Node next = kid.getNextSibling();
                insertBefore(kid, ref);
                kid = next;
            }
            return newChild;
        }

        if (!(newChild instanceof CCChildNode)) {
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, "node of another DOM implementation cannot be inserted");
        }
        CCChildNode child = (CCChildNode) newChild;
        short type = child.getNodeType();
        if (type == Node.ATTRIBUTE_NODE || type == Node.DOCUMENT_NODE) {
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
                child.getNodeName() + " cannot be a child of " + getNodeName());
        }
        for (Node ancestor = this; ancestor != null; ancestor = ancestor.getParentNode()) {
            if (ancestor == child) {
                throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "node cannot be inserted below itself");
            }
        }

        // Nodes of a non-owner document may be added anywhere and then belong to this document;
        // a non-owner document takes nodes of any document.
        CCDocument owner = getOwner();
        CCDocument childOwner = child.getOwner();
        if (childOwner != owner) {
            if (!childOwner.isNonOwnerDocument() && !owner.isNonOwnerDocument()) {
                throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, "node belongs to another document");
            }
            if (!owner.isNonOwnerDocument()) {
                adopt(child, owner);
            }
        }

        if (child == ref) {
            return child;
        }

        CCParentNode oldParent = child.getParent();
        if (oldParent != null) {
            oldParent.removeChild(child);
        }

        if (ref == null) {
            linkLast(child);
        } else {
            child.nextSibling = ref;
            child.previousSibling = ref.previousSibling;
            if (ref.previousSibling == null) {
                firstChild = child;
            } else {
                ref.previousSibling.nextSibling = child;
            }
            ref.previousSibling = child;
            childCount++;
            child.setParent(this);
        }

        return child;
    }

    /** <b>DOM L1</b> Removes oldChild from the children and returns it. */
    public Node removeChild(Node oldChild) throws DOMException
    {
        checkModifiable("removeChild");

        CCChildNode child = findChild(oldChild);
        if (child == null) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "node is not a child of this node");
        }

        // Iterators of the document move off the node before it leaves the tree.
        getOwner().removingNode(child);

        if (child.previousSibling == null) {
            firstChild = child.nextSibling;
        } else {
            child.previousSibling.nextSibling = child.nextSibling;
        }
        if (child.nextSibling == null) {
            lastChild = child.previousSibling;
        } else {
            child.nextSibling.previousSibling = child.previousSibling;
        }
        child.previousSibling = null;
        child.nextSibling = null;
        childCount--;
        child.setParent(null);

        return child;
    }

    /** <b>DOM L1</b> Puts newChild in the place of oldChild and returns oldChild. */
    public Node replaceChild(Node newChild, Node oldChild) throws DOMException
    {
        checkModifiable("replaceChild");

        if (findChild(oldChild) == null) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "node is not a child of this node");
        }
        if (newChild != oldChild) {
            insertBefore(newChild, oldChild);
            removeChild(oldChild);
        }
        return oldChild;
    }

    /** Removes every child of this node. */
    public void removeAllChildren()
    {
        for (CCChildNode child = firstChild; child != null;) {
            CCChildNode next = child.nextSibling;
            removeChild(child);
            child = next;
        }
    }

    /**
     * Returns an iterator over the children. Its remove method removes the child last returned
     * from this node.
     */
    public Iterator getChildren()
    {
        return new Iterator()
        {
            CCChildNode next = firstChild;
            CCChildNode last;

            public boolean hasNext()
            {
                return next != null;
            }

            public Object next()
            {
                if (next == null) {
                    throw new NoSuchElementException();
                }
                last = next;
                next = next.nextSibling;
                return last;
            }

            public void remove()
            {
                if (last == null) {
                    throw new IllegalStateException();
                }
                removeChild(last);
                last = null;
            }
        };
    }

    /**
     * <b>DOM L2</b> Merges adjacent text nodes and drops empty ones, through the whole subtree.
     */
    public void normalize()
    {
        for (CCChildNode child = firstChild; child != null;) {
            CCChildNode next = child.nextSibling;
            if (child.getNodeType() == Node.TEXT_NODE) {
                CCCharacterData text = (CCCharacterData) child;
                while (next != null && next.getNodeType() == Node.TEXT_NODE) {
                    CCChildNode after = next.nextSibling;
                    text.appendData(((CCCharacterData) next).getData());
                    removeChild(next);
                    next = after;
                }
                if (text.getLength() == 0) {
                    removeChild(text);
                }
            } else {
                child.normalize();
            }
            child = next;
        }
    }

    /**
     * <b>DOM L1</b> Returns the descendant elements with the given tag name, "*" for all, in
     * document order.
     */
    public NodeList getElementsByTagName(String name)
    {
        List result = new ArrayList();
        collectElements(this, null, name, false, result);
        return new ListNodeList(result);
    }

    /**
     * <b>DOM L2</b> Returns the descendant elements with the given namespace URI and local name,
     * "*" matching any, in document order.
     */
    public NodeList getElementsByTagNameNS(String namespaceURI, String localName)
    {
        List result = new ArrayList();
        collectElements(this, namespaceURI, localName, true, result);
        return new ListNodeList(result);
    }

    /**
     * A clone has no parent and, unless deep, no children; a deep clone holds clones of the
     * children.
     */
    public Node cloneNode(boolean deep)
    {
        CCParentNode clone = (CCParentNode) super.cloneNode(deep);

        clone.firstChild = null;
        clone.lastChild = null;
        clone.childCount = 0;
        if (deep) {
            for (CCChildNode child = firstChild; child != null; child = child.nextSibling) {
                clone.linkLast((CCChildNode) child.cloneNode(true));
            }
        }
        return clone;
    }

    // internal

    /** Appends the detached child at the end of the chain. */
    private void linkLast(CCChildNode child)
    {
        child.previousSibling = lastChild;
        child.nextSibling = null;
        if (lastChild == null) {
            firstChild = child;
        } else {
            lastChild.nextSibling = child;
        }
        lastChild = child;
        childCount++;
        child.setParent(this);
    }

    /** Returns node if it is one of the children of this node, otherwise null. */
    CCChildNode findChild(Node node)
    {
        for (CCChildNode child = firstChild; child != null; child = child.nextSibling) {
            if (child == node) {
                return child;
            }
        }
        return null;
    }

    /** Makes owner the owner of node, its attributes and its whole subtree. */
    static void adopt(CCNode node, CCDocument owner)
    {
        node.setOwner(owner);
        if (node instanceof CCElement) {
            for (CCAttr attr = ((CCElement) node).firstAttribute; attr != null; attr = (CCAttr) attr.nextSibling) {
                adopt(attr, owner);
            }
        }
        if (node instanceof CCParentNode) {
            for (CCChildNode child = ((CCParentNode) node).firstChild; child != null; child = child.nextSibling) {
                adopt(child, owner);
            }
        }
    }

    private static void collectElements(CCParentNode parent, String uri, String name, boolean useNS, List result)
    {
        if (useNS && uri != null && uri.length() == 0) {
            uri = null;
        }
        for (CCChildNode child = parent.firstChild; child != null; child = child.nextSibling) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                boolean match;
                if (useNS) {
                    String childURI = child.getNamespaceURI();
                    match = ("*".equals(uri) || (uri == null ? childURI == null : uri.equals(childURI)))
                        && ("*".equals(name) || name.equals(child.getLocalName()));
                } else {
                    match = "*".equals(name) || name.equals(child.getNodeName());
                }
                if (match) {
                    result.add(child);
                }
            }
            if (child instanceof CCParentNode) {
                collectElements((CCParentNode) child, uri, name, useNS, result);
            }
        }
    }

    /** A node list over a fixed list of nodes. */
    static class ListNodeList implements NodeList
    {
        private final List nodes;

        ListNodeList(List nodes)
        {
            this.nodes = nodes;
        }

        public Node item(int index)
        {
            return (index < 0 || index >= nodes.size()) ? null : (Node) nodes.get(index);
        }

        public int getLength()
        {
            return nodes.size();
        }
    }
}
