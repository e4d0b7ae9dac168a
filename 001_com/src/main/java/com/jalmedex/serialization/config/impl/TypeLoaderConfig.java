package com.jalmedex.serialization.config.impl;

/**
 * A list of CCTypeMappingLoader implementations that need to be instantiated.
 */
public class TypeLoaderConfig {
	
	/**
	 * Null when the file declares no loaders; loadMappings checks for both null and empty.
	 */
	private TypeLoader[] loader;

	/**
	 * Gets the loader class declarations.
	 * @return Returns the loaders.
	 */
	public TypeLoader[] getLoader() {
		return this.loader;
	}

	/**
	 * Sets the loader class declarations.
	 * @param loader The loaders to set.
	 */
	public void setLoader(TypeLoader[] loader) {
		this.loader = loader;
	}

}
