package com.jalmedex.capeconnect.router.config;

import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.configstore.ConfigStoreException;
import com.jalmedex.capeconnect.configstore.impl.FileConfigStore;
import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.io.Serializable;

import javax.xml.namespace.QName;

/**
 * Loads, updates and stores the route table configuration in a file.
 * 
 */
public class RouteTable implements Serializable
{
    private static final I18NHelper resources =
        I18NHelper.getInstance( RouteTable.class );
        
    /**
     * Root name given to FileConfigStore when a new, empty table file is created.
     */
    public static final QName STORE_ROOT =
        new QName( "http://www.vendor.example/connect/50/router-table", "CapeConnect" );
        
    public static final String STORE_ID = "router-table";
    
    private ConfigStore store;
    private File routeTableLoc;
    private RouteTableConfig routeTable;
    
    public RouteTable( File routeTableLoc ) throws RouterConfigurationException
    {
        this.routeTableLoc = routeTableLoc;
        // Set by load(), which the constructor always calls.
        this.store = null;

        // Create the empty routing table file if not existing
        try
        {
            // An existing file is left as it is; only a missing one gets an empty table written
            // under STORE_ID, so load below has a table to read.
            if ( !routeTableLoc.exists() )
            {
                FileConfigStore newStore = new FileConfigStore( routeTableLoc.toURL(), STORE_ROOT );
                RouteTableConfig rt = new RouteTableConfig();
                newStore.saveObject( STORE_ID, rt );
                newStore.write();
            }
        }
        catch (Exception e)
        {
            // Any failure while creating the file, including building its URL, ends up as this
            // exception.
            throw new RouterConfigurationException(
                resources.msg("create.error", routeTableLoc.getAbsolutePath()),e);
        }

        // Runs for both a newly created file and an existing one.
        load();
    }
    
    /**
     * Returns the route table location.
     * 
     * @return File
     */
    public File getRouteTableLoc()
    {
        return this.routeTableLoc;
    }

    /**
     * Load the routing table from disk
     *
     * @throws RouterConfigurationException
     */
    public synchronized void load() throws RouterConfigurationException
    {
        try
        {
            // Replaces the in-memory table with what the file holds.
            store = ConfigStore.getConfigStore(routeTableLoc.toURL(), false);
            this.routeTable = (RouteTableConfig) 
              store.getObject(STORE_ID, RouteTableConfig.class);
        }
        catch (Throwable e)
        {
            throw new RouterConfigurationException(
                resources.msg("load.error", routeTableLoc.getAbsolutePath()),e);
        }
    }

    /**
     * Adds a new route to the route pool.
     * 
     * @param RouteConfig
     * @throws RouterConfigurationException
     */
    public synchronized void addRoute(RouteConfig route)
        throws RouterConfigurationException
    {
        // Validation runs first, so a route without a name or provider never reaches the table or
        // the file.
        validateRoute(route);
        routeTable.add(route);
        // Every change is written at once; if the write fails, the in-memory table already holds
        // the change.
        store();
    }

    /**
     * Removes the existing route from the route pool.
     * 
     * @param RouteConfig
     * @throws RouterConfigurationException
     */
    public synchronized void removeRoute(RouteConfig route)
        throws RouterConfigurationException
    {
        routeTable.remove(route);
        store();
    }

    /**
     * Adds a new destination to the route pool.
     * 
     * @param DestinationConfig
     * @throws RouterConfigurationException
     */
    public synchronized void addDestination(DestinationConfig destination)
        throws RouterConfigurationException
    {
        routeTable.add(destination);
        store();
    }

    /**
     * Removes the existing destination from the route pool.
     * 
     * @param DestinationConfig
     * @throws RouterConfigurationException
     */
    public synchronized void removeDestination(DestinationConfig destination)
        throws RouterConfigurationException
    {
        routeTable.remove(destination);
        store();
    }
    
    /**
     * Returns the list of routes in this route table.
     * 
     * @return RouteListConfig
     */
    public RouteListConfig getAllRoutes()
    {
          // Not synchronized, and returns the live list; changes made through it reach the file
          // only on the next store().
          return routeTable.getRoutes();
    }
    
    /**
     * Returns the list of destinations in this route table.
     * 
     * @return DestinationListConfig
     */
    public DestinationListConfig getAllDestinations()
    {
        return routeTable.getDestinations();
    }

    /**
     * Update the disk with current configuration
     *
     * @throws RouterConfigurationException
     */
    public synchronized void store() throws RouterConfigurationException
    {
        try
        {
            // saveObject hands the table to the store and write() persists it; both are needed.
            store.saveObject(STORE_ID, routeTable);
            store.write();
        }
        catch (ConfigStoreException e)
        {
            throw new RouterConfigurationException(
              resources.msg("save.error", routeTableLoc.getAbsolutePath()), e);
        }
        catch (Throwable t)
        {
            throw new RouterConfigurationException(
              resources.msg("save.error", routeTableLoc.getAbsolutePath()), t);
        }
    }
    
    /**
     * Validate the route configuration
     *
     * @param route RouteConfig
     * @throws RouterConfigurationException
     */
    private void validateRoute(RouteConfig route)
        throws RouterConfigurationException
    {
        // The name is checked first because the provider message includes it.
        if (route.getName() == null)
        {
            throw new RouterConfigurationException(
               resources.msg("no.name"));
        }
        if (route.getProvider() == null)
        {
            throw new RouterConfigurationException(
               resources.msg("no.provider.type", route.getName()));
        }
    }
}
