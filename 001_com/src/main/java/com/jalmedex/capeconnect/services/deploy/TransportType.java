/*
 * Defines a fixed set of transport kinds (HTTP, HTTPS, JMS), each a single shared instance
 * registered in a static map under its string value, so lookups by name return that same object
 * and equality is by identity.
 */
package com.jalmedex.capeconnect.services.deploy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TransportType implements java.io.Serializable {
	private String value;
	private static Map values = new HashMap();
	/**
	 * A value of -1 means not yet computed; hashCode() sums the registry keys' hashes, so every
	 * constant gets the same cached value.
	 */
	int hashCode = -1;
	protected TransportType (String value) {
		this.value = value;
	}
	public final static String _HTTP = "HTTP";
	public final static TransportType HTTP = new TransportType(_HTTP);
	public final static String _HTTPS = "HTTPS";
	public final static TransportType HTTPS = new TransportType(_HTTPS);
	public final static String _JMS = "JMS";
	public final static TransportType JMS = new TransportType(_JMS);
	public String getValue() { return value; }
	public static TransportType fromValue(String value)
		throws IllegalArgumentException {
		// A null argument becomes "null" and, like any other unregistered or differently cased
		// name, throws.
		TransportType result = (TransportType)values.get(String.valueOf(value));
		if (result == null)
			throw new IllegalArgumentException( "Invalid Value :" + value);
		return result;
	}
	public static TransportType fromString(String value)
		throws IllegalArgumentException {
		return fromValue(value);
	}
	public String toString() { return String.valueOf(value); }
	public boolean equals(Object obj) { return (this == obj); }
	// Deserialization gives back the registered constant, so identity equality still holds.
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }
	public int hashCode() {
		if (hashCode == -1) {
			Iterator iter = values.keySet().iterator();
			while (iter.hasNext())
			hashCode += iter.next().hashCode();
		}
		return hashCode;
	}
	
	static { 
		// Static initialisers run in source order, so the constants already exist here.
		values.put(String.valueOf(HTTP), HTTP);
		values.put(String.valueOf(HTTPS), HTTPS);
		values.put(String.valueOf(JMS), JMS);
	}
}
