/*
 * Transport handler configured after construction by init, given application and module names, a
 * module registry and transport manager.
 */
package com.jalmedex.capeconnect.transport;

import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.transport.manager.TransportManager;

public interface PluginTransportHandler extends TransportHandler
{
	void init(String appName, ModuleRegistry aRegistry, String aModuleName, TransportManager aTransportManager) throws ModuleException;
}
