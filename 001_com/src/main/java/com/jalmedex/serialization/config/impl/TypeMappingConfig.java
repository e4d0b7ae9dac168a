package com.jalmedex.serialization.config.impl;

/**
 * Collection of TypeMappings, and CCTypeMappingLoader declarations which are used to map types.
 */
public class TypeMappingConfig {

	/**
	 * Null when the file has no mapping sets; loadMappings returns before the loaders are read in
	 * that case.
	 */
	private TypeMappings[] mappings;
	/**
	 * Null when no loaders are declared, and then no CCTypeMappingLoader is run.
	 */
	private TypeLoaderConfig loaders;
	
	public TypeMappingConfig()
	{
		;
	}

	/**
	 * Constructor
	 * @param mappings the type mappings
	 */
	public TypeMappingConfig(TypeMappings[] mappings)
	{
		// The array is stored as given, so later changes to it by the caller show through
		// getMappings.
		this.mappings = mappings;
	}

	/**
	 * Gets the all the TypeMappings<p>
	 * 
	 * @return the type mappings fot this entry
	 */
	public TypeMappings[] getMappings() {
		return this.mappings;
	}

	/**
	 * Sets the tye mappings
	 * @param mappings the type mappings
	 */
	public void setMappings(TypeMappings[] mappings) {
		this.mappings = mappings;
	}

	/**
	 * @return Returns the loaders.
	 */
	public TypeLoaderConfig getLoaders() {
		return this.loaders;
	}

	/**
	 * @param loaders The loaders to set.
	 */
	public void setLoaders(TypeLoaderConfig loaders) {
		this.loaders = loaders;
	}

	
}
