/*
 * A remote interface for managing routes: storing, removing, fetching one or all routes, listing
 * the routes that depend on a route, and reading templates. Every method can throw both
 * configuration and remote exceptions.
 */
package com.jalmedex.capeconnect.router.manager;

import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.capeconnect.router.config.RouteConfig;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The interface used to manage routes
 */
public interface RouterManagerWebService extends Remote
{
    void storeRoute(RouteConfig route) throws RouterConfigurationException, RemoteException;
    /**
     * Unlike RouteTableMapper.removeRoute, this takes no force flag.
     */
    void removeRoute(String routeName) throws RouterConfigurationException, RemoteException;
    RouteConfig getRoute(String name)  throws RouterConfigurationException, RemoteException;
    RouteConfig[] getAllRoutes() throws RouterConfigurationException, RemoteException;
    String[] getRouteNamesDependentOnRoute(String name) throws RouterConfigurationException, RemoteException;
    RouteConfig[] getRouteTemplates() throws RouterConfigurationException, RemoteException;
}
