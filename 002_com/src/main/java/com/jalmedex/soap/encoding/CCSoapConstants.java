package com.jalmedex.soap.encoding;

/**
 * Settings the SOAP encoding reads during a call: the schema namespace of the call, the name of
 * the application called and whether Java type names go into the encoded values. They are global:
 * the last value set holds for every later encoding.
 */
public final class CCSoapConstants {

    private static volatile String schemaNamespace;
    private static volatile String applicationName;
    private static volatile boolean includeJavaTypeInfo;

    private CCSoapConstants() {
    }

    /** @return the schema namespace set last, or null */
    public static String getSchemaNamespace() {
        return schemaNamespace;
    }

    public static void setSchemaNamespace(String namespace) {
        schemaNamespace = namespace;
    }

    /** @return the application name set last, or null */
    public static String getApplicationName() {
        return applicationName;
    }

    public static void setApplicationName(String name) {
        applicationName = name;
    }

    public static boolean getIncludeJavaTypeInfo() {
        return includeJavaTypeInfo;
    }

    public static void setIncludeJavaTypeInfo(boolean include) {
        includeJavaTypeInfo = include;
    }
}
