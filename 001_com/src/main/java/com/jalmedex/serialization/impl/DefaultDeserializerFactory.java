/*
 * Wraps one CCDeserializer and exposes it as a factory for the single mechanism "cc-dom-mech".
 * getDeserializerAs returns that same instance on every call, and init plus the class and XML type
 * queries forward straight to it. Any state set through the factory therefore lives in the wrapped
 * deserializer.
 */
package com.jalmedex.serialization.impl;

import com.jalmedex.resource.CCResourceBundleUtils;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCDeserializerFactory;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.utils.exception.JAXRPCExceptionImpl;

import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.Deserializer;

public class DefaultDeserializerFactory implements CCDeserializerFactory {

	private final String[] supported = new String[]{"cc-dom-mech"};
	
	private CCDeserializer defaultDeserializer;

 
	public DefaultDeserializerFactory(CCDeserializer deserializer){
		// Checks that a deserializer was given, since every later method dereferences the field.
		Assert.PreCondition(deserializer != null, "factory cannot be created without information about its deserializer");
		this.defaultDeserializer = deserializer;
	}

	public Deserializer getDeserializerAs(String mechanismType) {
		// The literal is the receiver, so a null mechanismType fails the test and reaches the
		// exception instead of a NullPointerException.
		if(!"cc-dom-mech".equals(mechanismType)){			
			throw new JAXRPCExceptionImpl(
					CCResourceBundleUtils.formatMessage(SerializationException.BUNDLE,
							new ResourceKey("serialization.unsupported.mechanism"),
							new Object[]{mechanismType})
			);
		}
			
		return defaultDeserializer; 
	}

	public Iterator getSupportedMechanismTypes() {
		// Yields the single entry "cc-dom-mech".
		return ArrayUtils.arrayIterator(supported);
	}

	
	public void init(Class theJavaClass, QName theXmlType, Map theProperties) {
		this.defaultDeserializer.init(theJavaClass, theXmlType, theProperties);
	}

 
	public Class getJavaClass() {
		return this.defaultDeserializer.getJavaClass();
	}

	public QName getXmlType() {
		return this.defaultDeserializer.getXmlType();
	}

	public boolean canHandleClass(Class checkClass) {
		return this.defaultDeserializer.canHandleClass(checkClass);
	}

	public boolean canHandleXmlType(QName xmlType) {
		return this.defaultDeserializer.canHandleXmlType(xmlType);
	}

}
