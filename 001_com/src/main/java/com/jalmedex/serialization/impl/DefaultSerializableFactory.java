/*
 * Object that acts as its own serializer, deserializer and factory.
 */
package com.jalmedex.serialization.impl;

import com.jalmedex.serialization.CCSerializableFactory;
import com.jalmedex.utils.ArrayUtils;

import java.util.Iterator;

import javax.xml.rpc.encoding.Deserializer;
import javax.xml.rpc.encoding.Serializer;

public abstract class DefaultSerializableFactory extends DefaultSerializable implements CCSerializableFactory {
	private static final String[] supportedMechs = new String[]{"cc-dom-mech"}; 
	
	/**
	 * Returns this object whatever mechanismType is passed, including null or an unlisted value;
	 * getDeserializerAs does the same.
	 */
	public Serializer getSerializerAs(String mechanismType) {
		return this;
	}

	public Deserializer getDeserializerAs(String mechanismType) {
		return this;
	}

	public Iterator getSupportedMechanismTypes() {
		return ArrayUtils.arrayIterator(supportedMechs);
	}

	
}
