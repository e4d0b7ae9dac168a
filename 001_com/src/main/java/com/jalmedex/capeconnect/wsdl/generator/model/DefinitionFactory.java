package com.jalmedex.capeconnect.wsdl.generator.model;

import com.jalmedex.capeconnect.wsdl.generator.config.Config;
import com.jalmedex.capeconnect.wsdl.generator.model.impl.ConfigDefinitionImpl;

/**
 * Returns <code>Definition</code>s.
 * <p>
 */
public class DefinitionFactory {

	/**
	 * Basic static api method for the source <code>Config</code>.
	 */
	public static Definition createDefinition(Config config) throws DefinitionException {
		// Each call builds a new ConfigDefinitionImpl; nothing is cached or shared between calls.
		return new ConfigDefinitionImpl(config);
	}

}
