/*
 * Wraps another serializer so that every call is forwarded to it unchanged, except serialization,
 * whose output is redirected to an XML writer fixed at construction.
 */
package com.jalmedex.serialization.impl;

import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlWriter;

import java.util.Map;

import javax.xml.namespace.QName;

public class DelegatingSerializer implements CCSerializer {
	
	private XmlWriter writer;
	private CCSerializer delegate;
	
	/**
	 * Neither argument is checked, so a null delegate makes every method throw
	 * NullPointerException on first use.
	 */
	public DelegatingSerializer(CCSerializer delegate, XmlWriter writer){
		this.writer = writer;
		this.delegate = delegate;
	}
	
	public String getMechanismType() {
		return this.delegate.getMechanismType();
	}

	public Class getJavaClass() {
		return this.delegate.getJavaClass();
	}

	public void init(Class theJavaClass, QName theXmlType, Map theProperties) {
		this.delegate.init(theJavaClass, theXmlType, theProperties);
	}

	public QName getXmlType() {
		return this.delegate.getXmlType();
	}

	public boolean canHandleClass(Class checkClass) {
		return this.delegate.canHandleClass(checkClass);
	}

	public void serialize(Object theObject, CCSerializerOutput cso)
			throws SerializationException {
		// The cso argument is not used; output always goes to the writer from the constructor, so
		// successive calls all write to that same writer.
		this.delegate.serialize(theObject, this.writer);
	}

	public boolean canHandleXmlType(QName xmlType) {
		// Reports whatever the delegate would report.
		return this.delegate.canHandleXmlType(xmlType);
	}

}
