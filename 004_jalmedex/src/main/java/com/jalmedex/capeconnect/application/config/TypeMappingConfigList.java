/*
 * Holds a namespace URI and an array of type mappings as a serializable bean, and keeps both
 * non-null. The constructor starts them as an empty string and the shared empty array, and each
 * setter and getter swaps null for those same defaults. Equality and hashing are built from the
 * two values as the getters return them.
 */
package com.jalmedex.capeconnect.application.config;

import com.jalmedex.utils.ArrayUtils;

import java.io.Serializable;

/**
 * JavaBean representing a list of type mapping configurations.
 * <p>
 * A type mapping lets you control how certain classes are mapped to XML Schema
 * type. The namespace the mappings are made for is set using the
 * <code>nsUri</code> property.
 * </p>
 *
 */
public class TypeMappingConfigList implements Serializable {

//  ------------------------------------------------------------------------------------------------
//  Static constants
//  ------------------------------------------------------------------------------------------------

	public static final TypeMappingConfig[] EMPTY = new TypeMappingConfig[] {};

//  ------------------------------------------------------------------------------------------------
//  Instance fields
//  ------------------------------------------------------------------------------------------------

	private String nsUri;
	private TypeMappingConfig[] mapping;

//  ------------------------------------------------------------------------------------------------
//  Constructors
//  ------------------------------------------------------------------------------------------------

	public TypeMappingConfigList() {
		nsUri = "";
		mapping = EMPTY;
	}
//  ------------------------------------------------------------------------------------------------
//  Properties
//  ------------------------------------------------------------------------------------------------

	public String getNsUri() {
		return nsUri == null ? "" : nsUri;
	}

	public void setNsUri(String theNsUri) {
		nsUri = theNsUri == null ? "" : theNsUri;
	}

	public TypeMappingConfig[] getMapping() {
		// Returns the stored array itself rather than a copy, so changes to its elements are seen
		// by this object and affect its equality.
		return mapping == null ? EMPTY : mapping;
	}

	public void setMapping(TypeMappingConfig[] theMapping) {
		mapping = theMapping == null ? EMPTY : theMapping;
	}

//  ------------------------------------------------------------------------------------------------
//  Methods
//  ------------------------------------------------------------------------------------------------

	public boolean equals(Object obj) {
		if (obj instanceof TypeMappingConfigList) {
			TypeMappingConfigList _other = (TypeMappingConfigList) obj;
			// Compares through the getters, so a null field reads the same as its default; the
			// mapping arrays are compared by ArrayUtils rather than by reference.
			return getNsUri().equals(_other.getNsUri()) &&
				ArrayUtils.equals(getMapping(), _other.getMapping());
		}
		return false;
	}

	public int hashCode() {
		return getNsUri().hashCode() ^ ArrayUtils.hashCode(getMapping());
	}
}
