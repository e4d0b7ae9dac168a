/*
 * Implements SAAJ text as a CCText whose value is its character data and which never reports
 * itself as a comment.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCNode;
import com.jalmedex.xml.dom.CCParentNode;
import com.jalmedex.xml.dom.CCText;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.Text;

public class CCSoapText extends CCText implements CCSoapNode, Text {

	
	
	protected CCSoapText(CCDocument owner, String data) {
		super(owner, data);
	}

	/** SOAPText impl */

	public boolean isComment() {
		return false;
	}
	
	public String getValue() {
		return getData();	
	}
	
	public void setValue(String text) {
		this.setData(text);
	}
	
	/**
	 * Rejects null and checks that the parent belongs to this implementation before appending this
	 * node to it.
	 */
	public void setParentElement(SOAPElement parent) throws SOAPException {
		if (parent == null) {
			throw new SOAPException("null parent");	
		}
		SAAJUtils.checkImpl(parent);
		parent.appendChild(this);
	}
	
	public SOAPElement getParentElement() {
		return (SOAPElement) getParentNode();
	}
	
	public void detachNode() {
		// Does nothing for a node without a parent; recycleNode only detaches.
		CCParentNode parent = getParent();
		if (parent != null) {
			parent.removeChild(this);
		}
	}
	
	public void recycleNode() {
		detachNode();	
	}
	
	public CCNode getDOMValue() {
		return this;
	}
}
