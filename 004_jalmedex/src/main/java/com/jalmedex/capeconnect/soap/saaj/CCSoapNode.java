package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.utils.exception.SOAPExceptionImpl;
import com.jalmedex.xml.dom.CCChildNode;
import com.jalmedex.xml.dom.CCNode;
import com.jalmedex.xml.dom.CCParentNode;
import com.jalmedex.xml.dom.NodeParentChangeListener;

import javax.xml.soap.Node;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.w3c.dom.DOMException;

/**
 * Generic superclass for soap node objects. Since we're introducing
 * a "virtual" layer of webservices, our other visible objects are
 * themselves "virtual", so we can't declare them as subclasses of DOM 
 * objects but are using the passthrough approach with a reference
 * to the actual DOM node.
 *
 */
public abstract class CCSoapNode
        implements Node, NodeParentChangeListener {

    /**
     * Registering as the DOM node's parent-change listener is how getParent and
     * CCSoapFault.getDetail get from a DOM node back to its wrapper.
     */
    protected CCSoapNode(CCChildNode domNode) {
        Assert.PreCondition(domNode != null, "cannot create CCSoapNode without DOM node");
        setDOMValue(domNode);
        domNode.setParentChangeListener(this);
    }

    /**  the "real" node in the DOM representation */
    CCChildNode domNode;

    /**
     * Caches the Class object for the resource lookup; loadClass turns a missing class into
     * NoClassDefFoundError during class initialization.
     */
    static final I18NHelper resources = I18NHelper.getInstance(((CCSoapNode.soapNodeClass == null) ? (CCSoapNode.soapNodeClass = CCSoapNode.loadClass("com.jalmedex.capeconnect.soap.saaj.CCSoapNode")) : CCSoapNode.soapNodeClass));
    static Class soapNodeClass;


    /**
     * Set the parent of the current node to the element <code>parentElement</code>.
     */
    public void setParentElement(SOAPElement parentElement) throws SOAPException {

        // A node that already has a parent must be detached first; reparenting throws.
        if (domNode.getParent() != null) {
            throw new SOAPException(resources.msg("soap.saaj.dupparent"));
        }

        // parentElement must be a CCSoapElement; DOM errors from appending are rethrown wrapped in
        // a SOAPException.
        try {
            ((CCSoapElement) parentElement).domElement.appendChild(domNode);
        } catch (DOMException e) {
            throw new SOAPExceptionImpl(resources.msg("soap.saaj.addchild"), e);
        }
    }


    /**
     * Obtain the parent node of the current node.
     */
    public SOAPElement getParentElement() {
        return this.getParent();
    }


    /**
     * Convenience method to be used in implementation when we know we get
     * the parent of a type covered by CCSoapElement.
     */
    public CCSoapElement getParent() {
        CCParentNode node = domNode.getParent();

        if (node == null) {
            return null;
        } else {
            // The parent's wrapper is recovered from its listener rather than created anew.
            return (CCSoapElement) node.getParentChangeListener();
        }
    }


    /**
     * Detach myself from my parent node
     */
    public void detachNode() {
        CCParentNode parent = domNode.getParent();

        // Detaching a node with no parent does nothing.
        if (parent != null) {
            parent.removeChild(this.domNode);
        }
    }


    /**
     * not *really* supported!
     */
    public void recycleNode() {
    }


    /**
     * set the DOM representation of this object.
     * This must be a CCChildNode!
     */
    void setDOMValue(CCNode domNode) {
        // Throws ClassCastException for a node that is not a CCChildNode.
        this.domNode = (CCChildNode) domNode;
    }


    /**
     * Get the DOM representation of this object
     */
    public CCNode getDOMValue() {
        return domNode;
    }


    /**
     * Notify the current node about the change of a new parent.
     * For throwing a DOM exception, if the node is "captured".
     */
    public void parentChanged(CCChildNode parent) throws DOMException {
        // nothing
    }


    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
