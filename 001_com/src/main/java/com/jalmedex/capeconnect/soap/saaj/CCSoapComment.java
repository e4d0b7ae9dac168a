package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCComment;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCNode;
import com.jalmedex.xml.dom.CCParentNode;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.Text;

import org.w3c.dom.DOMException;

/**
 * Meant to represent a comment in the XML Document,
 * but also needs to implement the Text interface.
 *
 */
public class CCSoapComment extends CCComment implements CCSoapNode, Text {


    /**
     * A comment exposed through the SAAJ Text interface. isComment returns true so callers can
     * tell it apart from real text.
     */
    public CCSoapComment(CCDocument owner, String data) {
        super(owner, data);
    }

// ---------------------------------------------------------------- Text stuff

    public boolean isComment() {
        return true;
    }


    public String getValue() {
        return getData();
    }


    public void setValue(String data) {
        setData(data);
    }


// ------------------------------------------------------------ xml.dom stuff

    public org.w3c.dom.Text splitText(int offset) throws DOMException {
        // A comment cannot be split as a Text node, so every call fails with
        // INVALID_MODIFICATION_ERR.
        throw new DOMException(DOMException.INVALID_MODIFICATION_ERR,
                               "can't splitText on comment");
    }


    public boolean isElementContentWhitespace() {
        return false;
    }


    /**
     * Does nothing.
     */
    public String getWholeText() {
        return null;
    }   


    /**
     * Does nothing.
     */
    public org.w3c.dom.Text replaceWholeText(String content) throws DOMException {
        return null;
    }   
        
// ------------------------------------------------------------- Common stuff

    /**
     * Set the SOAPElement to have this one as its child.
     */
    public void setParentElement(SOAPElement soapElement) throws SOAPException {
        // A null parent is rejected. checkImpl runs before appendChild, so if it throws, this node
        // stays unattached.
        if (soapElement == null) {
            throw new SOAPException("null parent");
        }
        SAAJUtils.checkImpl(soapElement);
        soapElement.appendChild(this);
    }

    public SOAPElement getParentElement() {
        // The cast assumes the parent is a SOAPElement. An unattached node gives null.
        return (SOAPElement)getParentNode();
    }


    /**
     * Does nothing when the node has no parent.
     */
    public void detachNode() {
        CCParentNode parent = getParent();

        if (parent != null) {
            parent.removeChild(this);
        }
    }


    public void recycleNode() {
        // Recycling only detaches this node from its parent.
        detachNode();
    }


    // If we are returning ourselves, change it to a Node.
    public CCNode getDOMValue() {
        return this;
    }

}
