package com.jalmedex.serialization.config.impl;

import java.io.Serializable;

/**
 * Declaration of a single type loader in the XML deployment file: the name of a
 * CCTypeMappingLoader class that registers its types into the type mapping.
 */
public class TypeLoader implements Serializable {

	private String loaderClass;

	public TypeLoader() {}

	/**
	 * @return Returns the loader class name.
	 */
	public String getLoaderClass() {
		return this.loaderClass;
	}

	/**
	 * @param loaderClass The loader class name to set.
	 */
	public void setLoaderClass(String loaderClass) {
		this.loaderClass = loaderClass;
	}

}
