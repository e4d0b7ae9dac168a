/*
 * Namespace URIs that qualify the XML schema type names mapped to configuration classes.
 */
package com.jalmedex.capeconnect.config;

public interface ConfigConstants {
    String NSURI_CAPECONNECT_XSD = "http://schemas.capescience.com/config/capeconnect.xsd";
    String NSURI_SERVLETENGINE_XSD = "http://schemas.capescience.com/config/module/servletengine.xsd";
}
