package com.jalmedex.capeconnect.api.corba;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.AppDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;

/**
 * Class loaders are keyed by the server and application they were created for; getLoader and
 * deleteLoader take the same pair that was given to addLoader.
 */
public interface ILoaderRegistry {
    /**
     * Add a loader to the list of loaders managed by this registry
     * @param loader the loader to add
     * @param server the server for which the loader was created
     * @param app the application for which the loader was created
     */
    void addLoader(ClassLoader loader, ServerDetails server, AppDetails app);
    
    /**
     * Get a loader managed by this registry
     * @param server the server for which the loader was created
     * @param app the application for which the loader was created
     * @return a ClassLoader
     */
    ClassLoader getLoader(ServerDetails server, AppDetails app) throws CCException;
    
    /**
     * Delete a loader managed by this registry
     * @param server the server for which the loader was created
     * @param app the application for which the loader was created
     */
    void deleteLoader(ServerDetails server, AppDetails app) throws CCException;
}
