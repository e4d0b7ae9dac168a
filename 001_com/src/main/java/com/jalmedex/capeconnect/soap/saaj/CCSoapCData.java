package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCCDataSection;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCNode;
import com.jalmedex.xml.dom.CCParentNode;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.Text;

/**
 * Wrap a CCCDataSection so that it can also be returned as a Text.
 *
 */
public class CCSoapCData extends CCCDataSection implements CCSoapNode, Text {

    public CCSoapCData(CCDocument owner, String data) {
        super(owner, data);
    }

// ---------------------------------------------------------------- Text stuff

    public boolean isComment() {
        // False, which tells CDATA text apart from CCSoapComment, which also implements Text.
        return false;
    }


    public String getValue() {
        return getData();
    }


    public void setValue(String data) {
        setData(data);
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
        detachNode();
    }


    // If we are returning ourselves, change the type to a Node.
    public CCNode getDOMValue() {
        return this;
    }
}
