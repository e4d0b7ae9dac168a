package com.jalmedex.capeconnect.router.config;

import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.utils.I18NHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Manages the list of routes that directing messages to a processor
 * or list of processors.
 */
public class RouteListConfig implements Serializable
{
    private static final I18NHelper resources =
        I18NHelper.getInstance( RouteListConfig.class );
        
    /**
     * Kept as an array; add and remove build a new array instead of changing the old one, so an
     * array taken earlier from getRoutes keeps its old content.
     */
    private RouteConfig[] route;
    
    public RouteListConfig()
    {
        // Starts empty rather than null, so a new list can be looped over at once.
        this.route = new RouteConfig[0];
    }
    
    /**
     * Adds a new route.
     * 
     * @param newRoute RouteConfig
     */
    public void add(RouteConfig newRoute)
        throws RouterConfigurationException
    {
        ArrayList routeList = new ArrayList();
        
        // setRoutes can store null, and add then treats the list as empty.
        if (this.route != null)
        {
            for (int i = 0; i < route.length; i++)
            {
                // Names must be unique; a clash throws before the field is reassigned, so the list
                // stays unchanged.
                if (this.route[i].getName().equals(newRoute.getName()))
                    throw new RouterConfigurationException(
                        resources.msg("duplicate.route.name", newRoute.getName()));
                else
                    routeList.add(route[i]);
            }
        }
        
        // The new route goes last, and existing routes keep their order.
        routeList.add(newRoute);
        route = (RouteConfig[]) routeList.toArray(
            new RouteConfig[routeList.size()]);
    }
    
    /**
     * Removes a route.
     * 
     * @param RouteConfig
     */
    public void remove(RouteConfig burgedRoute)
    {
        ArrayList routeList = new ArrayList();
    
        // setRoutes can store null, and there is then nothing to remove.
        if (this.route == null)
            return;
    
        for (int i = 0; i < route.length; i++)
        {
            // Matches by name, not by instance; every route with that name is dropped, and an
            // unknown name leaves the content as it was.
            if ( this.route[i].getName().equals(burgedRoute.getName())==false)
                routeList.add(this.route[i]);
        }
    
        route = (RouteConfig[]) routeList.toArray(
            new RouteConfig[routeList.size()]);
    }
    
    /**
     * Returns the list of routes.
     * 
     * @return RouteConfig[]
     */
    public RouteConfig[] getRoutes()
    {
        // Returns the field itself rather than a copy.
        return this.route;
    }
    
    /**
     * Sets the list of routes.
     * 
     * @param RouteConfig[]
     */
    public void setRoutes(RouteConfig[] route)
    {
        this.route = route;
    }
}
