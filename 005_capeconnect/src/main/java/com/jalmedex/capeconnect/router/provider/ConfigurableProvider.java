package com.jalmedex.capeconnect.router.provider;

import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.capeconnect.router.config.ProviderConfig;
import com.jalmedex.capeconnect.router.handler.RoutingHandler;
import com.jalmedex.capeconnect.router.route.RouteManager;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;

import java.util.Set;

/**
 * A configurable provider for an ESB Route. This  interface describes
 * providers that perform some action defined by configuration.
 *
 */
public interface ConfigurableProvider extends SoapMessageProcessor {

    /**
     * Gets this CapeConnect ESB Provider name
     * @return the name of this ESB Provider
     */
    public String getRouteName();

    /**
     * Sets this CapeConnect ESB Provider name
     * @param routeName the name of this ESB Provider
     */
    public void setRouteName(String routeName);

    /**
     * Sets this CapeConnect ESB Provider configuration.
     * @param providerConfig a configured provider
     */
    public void setProviderConfiguration(ProviderConfig providerConfig);

    /**
     * Returns the configuration for this CapeConnect ESB Provider.
     * @return this configuration for this CapeConnect ESB Provider
     */
    public ProviderConfig getProviderConfiguration();

    /**
     * Gets the RouteManager this provider is attached to.
     * @return the RouteManager or null if none is allocated to this provider
     */
    public RouteManager getRouteManager();

    /**
     * Sets this RoutingHandler in this route.
     * @param handlers A handlers for this route.
     */
    public void setRoutingHandlers(RoutingHandler[] handlers);
    /**
     * Overrides the external url(s) of the router.
     */
    public void setRouterURLs(String[] urls);

    /**
     * Sets the RouteManager this provider is attached to.
     * @param routeManager The RouteManager
     */
    public void setRouteManager(RouteManager routeManager);

    /**
     * Compiles this destination according to configuration settings from
     * xml file. During compilation, references to other routes or 
     * internal routes are verified.
     *
     * @param destinationNames the set of known destination names.
     * @param routeNames the set of known route names.
     * @throws RouterConfigurationException if a configuration error occurs
     */
    public void compile(Set destinationNames, Set routeNames) throws RouterConfigurationException;

    /**
     * Initialises this ESB provider in preparation for servicing SOAP messages.
     * The compilation phase of a provider must be performed before any initialisation.
     *
     * @throws RouterConfigurationException if a problem occurs
     */
    public void init() throws RouterConfigurationException;

}
