/*
 * Builds an EJB call helper that applies the base class settings, then sets JNDI prefixing from
 * the UseCompEnvPrefixInternal key, which replaces the external setting and defaults to true.
 */
package com.jalmedex.capeconnect.call.ejb.helpers;

import com.orbware.config.properties.ConfigProperties;

import java.util.Properties;

public class GenericEJBCallHelper extends EJBCallHelperBase {
	public GenericEJBCallHelper(String ejbName) {
		super(ejbName);
	}

	public void parseConfigProperties(java.util.Properties props) {
		super.parseConfigProperties(props);

		ConfigProperties configProps = new ConfigProperties(props);
		/* defaults to using prefix by default */
		this.setUseCompEnvPrefix(configProps.getBoolean("UseCompEnvPrefixInternal", true));
	}
}
