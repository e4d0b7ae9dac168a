/*
 * Lookup over deployed applications: all server contexts, one context by application name, and the
 * name list.
 */
package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ServerApplicationContext;

public interface IApplicationsContainer {

    ServerApplicationContext[] getApplicationContexts();

    ServerApplicationContext getServerApplicationContext(String appName);

    String[] getApplicationList();

}
