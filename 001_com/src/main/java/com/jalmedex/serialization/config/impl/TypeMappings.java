/*
 * Holds a target namespace and an array of type mappings as a serializable value object.
 * getMapping hands back EMPTY in place of a null array, so callers can loop over the result
 * without a null check.
 */
package com.jalmedex.serialization.config.impl;

import com.jalmedex.utils.StringUtils;

import java.io.Serializable;
import java.util.Arrays;

public class TypeMappings implements Serializable {

	/**
	 * Shared zero-length array, used as the default for mapping and returned by getMapping when
	 * mapping is null.
	 */
	public static final TypeMapping[] EMPTY = {};
	
	private String targetNamespace;
	
	private TypeMapping[] mapping = EMPTY;
	
	public TypeMappings() {
	}
	
	public TypeMappings(String targetNamespace, TypeMapping[] mapping) {
		this.targetNamespace = targetNamespace;
		this.mapping = mapping;
	}

	public String getTargetNamespace() {
		return targetNamespace;
	}

	public void setTargetNamespace(String theNsUri) {
		this.targetNamespace = StringUtils.normalizeToNull(theNsUri, true);
	}

	public TypeMapping[] getMapping() {
		return mapping == null ? EMPTY : mapping;
	}

	public void setMapping(TypeMapping[] theMapping) {
		this.mapping = theMapping;
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof TypeMappings)) return false;

		final TypeMappings typeMappings = (TypeMappings) o;

		// Arrays are compared element by element. hashCode uses only the namespace, which stays
		// consistent because equal objects share it.
		if (!Arrays.equals(mapping, typeMappings.mapping)) return false;
		if (targetNamespace != null ? !targetNamespace.equals(typeMappings.targetNamespace) : typeMappings.targetNamespace != null) return false;

		return true;
	}

	public int hashCode() {
		return targetNamespace != null ? targetNamespace.hashCode() : 0;
	}
}
