/*
 * Loads type mappings into a CCTypeMapping from every class-loader resource matching a path, by
 * default META-INF/cctypemapping.xml. Each resource is handed to SchemaConfigLoader.loadMappings
 * in turn. A ConfigException from one resource is logged as a warning, and the remaining resources
 * still load.
 */
package com.jalmedex.serialization.impl;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCTypeMapping;
import com.jalmedex.serialization.CCTypeMappingLoader;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.config.ConfigException;
import com.jalmedex.serialization.config.impl.SchemaConfigLoader;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

public class DefaultTypeMappingLoader implements CCTypeMappingLoader {

	private static final Logger logger = LogControl.getLogger(DefaultTypeMappingLoader.class);
	
	/** when true warnings are thrown from invalid entries in typemappings */
	public static final String PROP_WARN_ON_ERRORS = "cc.mapping.warn";
	private static final boolean warnOnErrors;
	
	public static final String TYPEMAPPING_CONFIGFILE = "META-INF/cctypemapping.xml";

	static {
		// Read once when the class loads, so changing the system property later has no effect;
		// "true" in any casing enables it.
		String prop = System.getProperty(PROP_WARN_ON_ERRORS);
		warnOnErrors = (prop != null) && "true".equalsIgnoreCase(prop);
	}
	
	private String location;
	private ClassLoader cl;

	public DefaultTypeMappingLoader(){
		this(null);
	}
	
	public DefaultTypeMappingLoader(String location) {
		this(location, null);
	}
	
	public DefaultTypeMappingLoader(String location, ClassLoader cl) {
		// Null arguments fall back to the default path and to this class's own loader.
		this.location = (location != null) ? location : TYPEMAPPING_CONFIGFILE;
		this.cl = (cl != null) ? cl : DefaultTypeMappingLoader.class.getClassLoader();
	}
	
	public void load(CCTypeMapping mapping) throws IOException {
		// getResources returns every match across the loader's search path, so several jars can
		// each contribute mappings. An IOException here propagates to the caller.
		Enumeration en = cl.getResources(location);

		while(en.hasMoreElements()){
			URL url = (URL)en.nextElement();
			try {
				SchemaConfigLoader.loadMappings(url.toExternalForm(), mapping, warnOnErrors);
			} catch (ConfigException ce) {
				logger.warning(SerializationException.BUNDLE,
							   new ResourceKey("serialization.impl.defaultmapping.invalid"),
							   new Object[]{url.toExternalForm(), ce.getMessage()});
			}
		}
		
	}

}
