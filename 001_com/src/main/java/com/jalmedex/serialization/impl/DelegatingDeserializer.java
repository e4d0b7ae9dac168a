/*
 * Forwards each CCDeserializer call to a wrapped deserializer, but ties deserialization to a fixed
 * XmlReader chosen at construction.
 */
package com.jalmedex.serialization.impl;

import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;

import java.util.Map;

import javax.xml.namespace.QName;

public class DelegatingDeserializer implements CCDeserializer {

	private CCDeserializer delegate;
	private XmlReader reader;
	
	//constructors
	public DelegatingDeserializer(CCDeserializer delegate, XmlReader reader){
		this.delegate = delegate;
		// Stored as given; deserialize supplies it to the delegate as its CCDeserializerInput.
		this.reader = reader;
	}
	
	//CCDeserializer methods
	public String getMechanismType() {
		return this.delegate.getMechanismType();
	}

	public boolean canHandleClass(Class checkClass) {
		return this.delegate.canHandleClass(checkClass);
	}

	public Object deserialize(Object source, Class expectedClass,
			CCDeserializerInput don) throws SerializationException {
		// The don argument is not used. The stored reader is passed instead, so the delegate
		// always reads from the reader given to the constructor.
		return this.delegate.deserialize(source, expectedClass, this.reader);
	}

	//Deserializer methods
	public QName getXmlType() {
		return this.delegate.getXmlType();
	}

	public Class getJavaClass() {
		return this.delegate.getJavaClass();
	}

	public boolean canHandleXmlType(QName xmlType) {
		return this.delegate.canHandleXmlType(xmlType);
	}

	public void init(Class theJavaClass, QName theXmlType, Map theProperties) {
		this.delegate.init(theJavaClass, theXmlType, theProperties);
	}

}
