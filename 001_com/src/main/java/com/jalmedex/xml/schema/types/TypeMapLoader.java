package com.jalmedex.xml.schema.types;

/**
 * Loads a TypeMap file, which maps schema types to Java types, into a {@link SchemaTypeRegistry}.
 * Implementations have a public no-argument constructor, see
 * {@link SchemaTypeRegistry#getDefaultTypeMapLoader(ClassLoader)}.
 */
public interface TypeMapLoader
{
    /**
     * Set the class loader the named classes and resources are loaded with.
     */
    void setClassLoader(ClassLoader cl);

    /**
     * Load the TypeMap of the given resource or file name into the registry.
     */
    void loadTypeMap(String name, SchemaTypeRegistry registry);
}
