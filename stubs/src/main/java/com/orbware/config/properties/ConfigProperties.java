/*
 * Stand-in for com.orbware.config.properties.ConfigProperties, the maker's older in-house
 * configuration library (not served by any registry). Written from its callers in 002_com.
 */
package com.orbware.config.properties;

import java.util.Properties;

/** Typed lookups over a set of properties. */
public class ConfigProperties extends Properties {

    public ConfigProperties(Properties properties) {
        super(properties);
    }

    public String getString(String key, String defaultValue) {
        return getProperty(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getProperty(key);
        return (value == null) ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }

    public int getInteger(String key, int defaultValue) {
        String value = getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
