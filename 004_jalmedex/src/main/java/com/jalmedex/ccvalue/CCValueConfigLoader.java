package com.jalmedex.ccvalue;

import org.xml.sax.InputSource;

/**
 * The CCValueConfigLoader populates a registry with helpers
 * and the classes they support.
 */
public interface CCValueConfigLoader {

    /**
     * Interface fields are implicitly public, static and final. These string literals are
     * compile-time constants, so callers copy their values when compiled.
     */
    public static final String PROPERTY_MARKER = "@";
    /**
     * Callers built against an older value keep using it until they are recompiled.
     */
    public static final String NAME_CONFIG = "ccvalueconfig";
    public static final String NAME_HELPER_ENTRY = "helper";
    public static final String NAME_SUPPORTED = "supported";
    public static final String NAME_SUPPORTED_TYPE = "type";
    public static final String NAME_TARGET_CLASS = "targetclass";
    public static final String NAME_HELPER_CLASS = "helperclass";

    /**
     * Load mappings from the given files and register all helpers contained therein.
     *
     * @param propertyFiles names of files to load
     */
    public void loadMappings(String propertyFiles[]);

    /**
     * Register helpers as described by the configuration found in the given source.
     *
     * @param source the source of information to parse
     */
    public void registerHelpersFromXml(InputSource source);

    /**
     * Set the registry that this loader will populate.
     *
     * @param registry the new target registry of this loader
     */
    public void setRegistry(CCValueHelperRegistry registry);

}
