package com.jalmedex.capeconnect.router.provider;

import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.capeconnect.router.config.ProviderConfig;
import com.jalmedex.capeconnect.router.handler.RoutingHandler;
import com.jalmedex.capeconnect.router.route.RouteManager;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;

/**
 * Abstract configurable provider class from which all other configurable providers are derived.
 */
public abstract class AbstractConfigurableProvider implements ConfigurableProvider {

	private static final Logger logger = LogControl.getLogger(AbstractConfigurableProvider.class);
	private static final I18NHelper resources = I18NHelper.getInstance(AbstractConfigurableProvider.class);
	
	protected String routeName;
	protected ProviderConfig providerConfig;
	protected RouteManager routeManager;
	protected RoutingHandler[] routingHandlers; 
	protected String[] routerURLs;	
	
	public AbstractConfigurableProvider() {
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	
	public void setProviderConfiguration(ProviderConfig config) {
		this.providerConfig = config;
	}

	public ProviderConfig getProviderConfiguration() {
		return providerConfig;
	}

	public RouteManager getRouteManager() {
		return this.routeManager;
	}
	
	public void setRouteManager(RouteManager routeManager) {
		this.routeManager = routeManager;
	}

	public void setRoutingHandlers(RoutingHandler[] handlers) {
		this.routingHandlers = handlers;
	}

	public void setRouterURLs(String[] endpoints) {
		this.routerURLs = endpoints;
	}

	/*
	 * Initializes the provider from its configuration.
	 */
	public abstract void init() throws RouterConfigurationException;

	/*
	 * Compiles the provider against the known destination and route names.
	 */
	public abstract void compile(Set destinationNames, Set routeNames) throws RouterConfigurationException;
	
	/**
	 * Processes the "requestMsgContext" and returns the resulting message context.
	 * @param requestMsgContext
	 * @return response message context
	 * @throws javax.xml.soap.SOAPException
	 */
	public abstract SOAPMessageContext processSoapCall(SOAPMessageContext requestMsgContext)
		throws SOAPException;

	
	/**
	 * Always returns null.
	 * @param requestMsgContext
	 * @param exception
	 * @throws javax.xml.soap.SOAPException
	 */
	public final SOAPMessageContext encodeError(SOAPMessageContext requestMsgContext,
			Exception exception) throws SOAPException {
			// do nothing.
		return null;
	}


	/*
	 * Common property checker used by provider initialization.
	 */
	protected void checkPropertyIsNotNullorEmpty(String propertyName, String propertyValue)throws RouterConfigurationException {
		// Null and "" are treated alike; whitespace-only values pass.
		if(propertyValue == null || propertyValue.length() < 1) {
			String msg = resources.msg("missing.provider.property",propertyName,providerConfig.getType(), routeName);
			// Logged only when debug is on, but the exception is thrown either way.
			if(logger.isDebugEnabled()) {
				logger.error(msg);
			}
			throw new RouterConfigurationException(msg);
		}
	}

	/*
	 * Throws if the named destination or route processor is missing.
	 */
	protected void checkProviderDestinationOrRouteNotNull(String processorName, SoapMessageProcessor processor)throws RouterConfigurationException {
		// Called after looking a name up, so a null processor means the name is unknown to the
		// router.
		if(processor == null) {
			String msg = "";
			msg = resources.msg("unknown.provider.destination", new Object[]{routeName, processorName, routeName});
			logger.error(msg);
			throw new RouterConfigurationException(msg);
		}
	}

	/*
	 * Common method to get a route's endpoint.
	 */
	protected String getRouteEndpoint(String routeName, String[] routerURLs) {
		String endpoint = null;
		if(routerURLs != null && routerURLs.length > 0) {
			// get the first URL from whatever we have.
			endpoint = routerURLs[0] + "/" + routeName;
		}
		return endpoint;
	}

	/*
	 * Convert a comma separated property value into destination names or route name(s).
	 * Check that it is equal or more than minRequiredValues.
	 * Check that each destination name is known or that each route name occurs.
	 * @param propertyName for problem reporting.
	 * @param commaSeparatedPropertyValue to parse.
	 * @param minRequiredValues to be present.
	 * @param destinationNameSet set of destination names - may be empty but not null.
	 * @param routeNameSet set of route names - may be empty but not null.
	 * @returns <code>String[]</code> of all destination names or route names.
	 */
	protected String[] parseCommaSeparatedDestinationsOrRoutes(String propertyName, String commaSeparatedPropertyValue, int minRequiredValues, Set destinationNameSet, Set routeNameSet) throws RouterConfigurationException {
		String msg = null;
		// Throws NullPointerException on a null value. Empty tokens are skipped, so "a,,b" yields
		// two names, and spaces are not trimmed, so " b" is a different name from "b".
		StringTokenizer st = new StringTokenizer(commaSeparatedPropertyValue,",");
		
		// Counted before any token is consumed, so this count also sizes the result array.
		if(st.countTokens() < minRequiredValues) {
			msg = resources.msg("insufficient.provider.routes", new Object[]{propertyName, routeName, ""+minRequiredValues});
			if(logger.isDebugEnabled()) {
				logger.error(msg);
			}
			throw new RouterConfigurationException(msg);
		}
		
		String[] endpoints = new String[st.countTokens()];
		int i = 0;
		while(st.hasMoreTokens()) {
			String name = st.nextToken();
			
			// Unknown names are rejected before the self-reference check, so the next branch only
			// fires when this route's own name is in one of the sets.
			if(!(destinationNameSet.contains(name) || routeNameSet.contains(name))) {
				// not a known destination or route
				msg = resources.msg("unknown.provider.route.or.destination", new Object[]{routeName,name});
				logger.error(msg);
				throw new RouterConfigurationException(msg);
			}else if(name.equals(routeName)) {
				msg = resources.msg("illegal.provider.route", routeName);
				logger.error(msg);
				throw new RouterConfigurationException(msg);
			}
			endpoints[i] = name;
			i++;
		}		
		// Names keep their order in the property value; duplicates are kept.
		return endpoints;
	}

}
