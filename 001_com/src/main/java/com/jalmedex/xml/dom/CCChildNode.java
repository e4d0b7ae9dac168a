package com.jalmedex.xml.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * Base for nodes that sit in a parent's sibling chain. The parent-node code maintains the sibling
 * links.
 */
public abstract class CCChildNode extends CCNode
{
    CCChildNode previousSibling;
    CCChildNode nextSibling;

    private CCParentNode parent;

    /** Optional delegate for getting parent change operations. */
    NodeParentChangeListener parentChangeListener;

    /** Constructs a child node with no parent or siblings. */
    CCChildNode()
    {
    }

    /** Constructs a child node within the specified owner document. */
    CCChildNode(CCDocument owner)
    {
        super(owner);
    }

    /**
     * Initializes all the data fields of this instance.
     */
    final void initChildNode(CCDocument owner)
    {
        super.initNode(owner);

        // Clears the links so a reused instance carries nothing from earlier use.
        nextSibling = previousSibling = null;
        parentChangeListener = null;
        parent = null;
    }

    /** <b>DOM L1</b> Returns the parent node, or null. */
    public Node getParentNode()
    {
        return parent;
    }

    /** <b>DOM L1</b> Returns the previous sibling, or null. */
    public Node getPreviousSibling()
    {
        return previousSibling;
    }

    /** <b>DOM L1</b> Returns the next sibling, or null. */
    public Node getNextSibling()
    {
        return nextSibling;
    }

    /** <b>DOM L1</b> Returns a shallow or deep clone of this object. */
    public Node cloneNode(boolean deep)
    {
        // A clone must start detached. Otherwise it would share the original's siblings and
        // parent, and the original's listener would hear about the clone's moves.
        CCChildNode node = (CCChildNode) super.cloneNode(deep);

        node.previousSibling = null;
        node.nextSibling = null;
        node.parent = null;
        node.parentChangeListener = null;
        return node;
    }

    /**
     * Sets the parent of the node.
     *
     * @param aNode The parent node.
     */
    void setParent(CCParentNode aNode) throws DOMException
    {
        // optimize: no check whether target parent is a valid one
        if (aNode != parent) {
            // The listener fires only on a real change, after the field is updated, so it sees the
            // new parent.
            parent = aNode;
            if (this.parentChangeListener != null) {
                this.parentChangeListener.parentChanged(this);
            }
        }
    }

    /** Returns the parent of the node. */
    public CCParentNode getParent()
    {
        return parent;
    }

    /** Sets the listener for parent modifications. */
    public void setParentChangeListener(NodeParentChangeListener aListener)
    {
        parentChangeListener = aListener;
    }

    /** Gets the listener for parent modifications. */
    public NodeParentChangeListener getParentChangeListener()
    {
        return parentChangeListener;
    }
}
