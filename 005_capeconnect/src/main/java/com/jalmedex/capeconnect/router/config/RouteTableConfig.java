package com.jalmedex.capeconnect.router.config;

import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.utils.I18NHelper;

import java.io.Serializable;

/**
 * Manages the list of destinations in one list and routes in another list.
 * 
 */
public class RouteTableConfig implements Serializable
{
    private static final I18NHelper resources =
        I18NHelper.getInstance( RouteTableConfig.class );
        
    /**
     * Both lists are created here, so a new table, such as the one written for a missing file,
     * holds two empty lists rather than null.
     */
    private DestinationListConfig destinations;
    private RouteListConfig routes;
    
    public RouteTableConfig()
    {
        this.destinations = new DestinationListConfig();
        this.routes = new RouteListConfig();
    }
    
    /**
     * Adds a new destination.
     * 
     * @param DestinationConfig
     * @throws RouterConfigurationException
     */
    public void add(DestinationConfig destination)
        throws RouterConfigurationException
    {
        // Exceptions from the destination list, for example on a bad entry, propagate unchanged.
        this.destinations.add(destination);
    }
    
    /**
     * Removes the existing destination.
     * 
     * @param DestinationConfig
     */
    public void remove(DestinationConfig destination)
    {
        this.destinations.remove(destination);
    }
    
    /**
     * Returns the list of destinations.
     * 
     * @return DestinationListConfig
     */
    public DestinationListConfig getDestinations()
    {
        return this.destinations;
    }
    
    /**
     * Sets the list of destinations.
     * 
     * @param DestinationListConfig
     */
    public void setDestinations(DestinationListConfig destinations)
    {
        // Replaces the list object; a list obtained earlier from getDestinations no longer belongs
        // to this table.
        this.destinations = destinations;
    }
    
    /**
     * Adds a new route.
     * 
     * @param RouteConfig
     * @throws RouterConfigurationException
     */
    public void add(RouteConfig route)
        throws RouterConfigurationException
    {
        // Which add overload runs depends on the declared type of the argument, route or
        // destination.
        this.routes.add(route);
    }
    
    /**
     * Removes the existing route.
     * 
     * @param RouteConfig
     */
    public void remove(RouteConfig route)
    {
        this.routes.remove(route);
    }
    
    /**
     * Returns the list of routes.
     * 
     * @return RouteListConfig
     */
    public RouteListConfig getRoutes()
    {
        return this.routes;
    }
    
    /**
     * Sets the list of routes.
     * 
     * @param RouteListConfig
     */
    public void setRoutes(RouteListConfig routes)
    {
        // Replaces the list object; a list obtained earlier from getRoutes no longer belongs to
        // this table.
        this.routes = routes;
    }
}
