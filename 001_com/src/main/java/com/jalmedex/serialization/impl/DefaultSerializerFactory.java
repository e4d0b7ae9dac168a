/*
 * Wraps one CCSerializer and presents it as a factory for the single mechanism "cc-dom-mech".
 * getSerializerAs returns that same instance on each call, and init and the class and XML type
 * queries forward to it. Configuration made through the factory is therefore held by the wrapped
 * serializer.
 */
package com.jalmedex.serialization.impl;

import com.jalmedex.resource.CCResourceBundleUtils;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCSerializerFactory;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.utils.exception.JAXRPCExceptionImpl;

import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.Serializer;

public class DefaultSerializerFactory implements CCSerializerFactory {

	private final String[] supported = new String[]{"cc-dom-mech"};
	
	private CCSerializer defaultSerializer;

 
	public DefaultSerializerFactory(CCSerializer serializer){
		// Checks that a serializer was given, since every other method dereferences the field.
		Assert.PreCondition(serializer != null, "factory cannot be created without information about its serializer");
		this.defaultSerializer = serializer;
	}

	public Serializer getSerializerAs(String mechanismType) {
		// The literal is the receiver, so a null mechanismType takes the exception path, with its
		// value formatted into the message.
		if(!"cc-dom-mech".equals(mechanismType)){			
			throw new JAXRPCExceptionImpl(
					CCResourceBundleUtils.formatMessage(SerializationException.BUNDLE,
							new ResourceKey("serialization.unsupported.mechanism"),
							new Object[]{mechanismType})
			);
		}
			
		return defaultSerializer; 
	}

	public Iterator getSupportedMechanismTypes() {
		// Yields the single entry "cc-dom-mech".
		return ArrayUtils.arrayIterator(supported);
	}

	
	public void init(Class theJavaClass, QName theXmlType, Map theProperties) {
		this.defaultSerializer.init(theJavaClass, theXmlType, theProperties);
	}

 
	public Class getJavaClass() {
		return this.defaultSerializer.getJavaClass();
	}

	public QName getXmlType() {
		return this.defaultSerializer.getXmlType();
	}

	public boolean canHandleClass(Class checkClass) {
		return this.defaultSerializer.canHandleClass(checkClass);
	}

	public boolean canHandleXmlType(QName xmlType) {
		return this.defaultSerializer.canHandleXmlType(xmlType);
	}

}
