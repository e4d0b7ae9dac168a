/*
 * A TransportHandler that also receives a name, a module registry, a processor module name and a
 * transport manager before use.
 */
package com.jalmedex.capeconnect.transport.asynch;

import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.manager.TransportManager;

public interface AsynchCallTransportHandler extends TransportHandler {

  void init(String aName, ModuleRegistry aModuleRegistry, String aProcessorModuleName, TransportManager aManager);
}
