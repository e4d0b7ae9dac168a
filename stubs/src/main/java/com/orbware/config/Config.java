/*
 * Stand-in for com.orbware.config.Config, the maker's older in-house configuration library
 * (not served by any registry). Written from its callers in 002_com.
 */
package com.orbware.config;

import java.io.File;

/**
 * The system configuration: values under slash-separated keys such as
 * "capeconnect/ccx/soapserver/http-listener/port", read from a hierarchical XML file.
 * <p>
 * The file is named by the system property "capeconnect.config.server.filename" (default
 * "capeconnect.xml") and looked for in the directory named by "capeconnect.config.dir", then in
 * "&lt;capeconnect.home&gt;/conf", then in the working directory. With no file the configuration
 * is empty and every lookup gives its default.
 */
public abstract class Config {

    public static final String FILENAME_PROPERTY = "capeconnect.config.server.filename";
    public static final String DEFAULT_FILENAME = "capeconnect.xml";

    private static Config systemConfig;

    /**
     * @param version the version of the configuration layout the caller reads (unused)
     * @return the system configuration, read on first use
     */
    public static synchronized Config getSystemConfig(int version) {
        if (systemConfig == null) {
            BaseConfigHandler handler = new BaseConfigHandler();
            File file = findSystemConfigFile();
            if (file != null) {
                handler.load(file);
            }
            systemConfig = handler;
        }
        return systemConfig;
    }

    private static File findSystemConfigFile() {
        String name = System.getProperty(FILENAME_PROPERTY, DEFAULT_FILENAME);
        File named = new File(name);
        if (named.isAbsolute()) {
            return named.isFile() ? named : null;
        }
        String[] dirs = {
            System.getProperty("capeconnect.config.dir"),
            System.getProperty("capeconnect.home") == null ? null
                : System.getProperty("capeconnect.home") + File.separator + "conf",
            System.getProperty("user.dir")
        };
        for (int i = 0; i < dirs.length; i++) {
            if (dirs[i] != null) {
                File f = new File(dirs[i], name);
                if (f.isFile()) {
                    return f;
                }
            }
        }
        return null;
    }

    /** @return the value, or null when the key is not set */
    public abstract String getString(String key);

    public String getString(String key, String defaultValue) {
        String value = getString(key);
        return (value == null) ? defaultValue : value;
    }

    /**
     * @param required whether a missing key is worth a warning on stderr
     * @return the value, or null when the key is not set
     */
    public String getString(String key, boolean required) {
        String value = getString(key);
        if (value == null && required) {
            System.err.println("Config: no value for " + key);
        }
        return value;
    }

    /** @return all values of the key, in order; empty when the key is not set */
    public abstract String[] getStringList(String key);

    /**
     * @param required whether a missing key is worth a warning on stderr
     * @return all values of the key, in order; empty when the key is not set
     */
    public String[] getStringList(String key, boolean required) {
        String[] list = getStringList(key);
        if (list.length == 0 && required) {
            System.err.println("Config: no value for " + key);
        }
        return list;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        return (value == null) ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }

    public int getInteger(String key, int defaultValue) {
        String value = getString(key);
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
