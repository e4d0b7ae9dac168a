package com.jalmedex.capeconnect.router.manager;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.capeconnect.router.config.RouteConfig;
import com.jalmedex.capeconnect.router.config.RouteTable;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;

/**
 * The <code>RouterManagerWebServiceImpl</code> implements the <code>com.jalmedex.capeconnect.router.manager.RouterManagerWebService</code>.<br/>
 * 
 * @see RouterManagerWebService
 */
public class RouterManagerWebServiceImpl implements RouterManagerWebService, ServiceLifecycle {

	private static final Logger logger = LogControl.getLogger(RouterManagerWebServiceImpl.class);
	private static final I18NHelper resources = I18NHelper.getInstance(RouterManagerWebServiceImpl.class);
	
	private static final String ROUTER_APPNAME_PROP = "router.app.name";
	private static final String ROUTER_TABLE_PROP = "router.table";
	private static final String[] PROVIDER_PROPS_WITH_ROUTES = {"name.of.destinations","route.message.via","route.message.reverse.via"};

	private File routeTableFile;
	private File destinationsTemplateFile; 
	private File providersTemplateFile;
	private File routesTemplateFile;
	
	private RouteTableMapper rtMapper;
	
	/**
	 * Resolves the route table and template locations and creates the route table mapper.
	 */
	public void init(Object context) throws ServiceException {
        // The context must be a ServerApplicationContext, or this cast throws ClassCastException.
        ServerApplicationContext serverContext = (ServerApplicationContext)context;
        String appName = serverContext.getApplicationName();
		Map initParams = serverContext.getApplicationDescr().getInitParams();
        
		// get location of route table
		String homeDir = serverContext.getModuleRegistry().getHomeDir();
		// Example: home "/opt/cc", router.app.name "router" and router.table "routes.xml" give
		// "/opt/cc/webservices/router/routes.xml" on a Unix file system.
		String routerHomeDir = homeDir + File.separator+"webservices" + File.separator + (String)initParams.get(ROUTER_APPNAME_PROP);
		routeTableFile = new File(routerHomeDir + File.separator + (String)initParams.get(ROUTER_TABLE_PROP));
		// get location of top-level templates
		String cfHomeDir = homeDir + File.separator + "conf"+File.separator+"templates"+File.separator+"router";
		destinationsTemplateFile = new File(cfHomeDir+File.separator+"router_destinations_template.xml");
		providersTemplateFile = new File(cfHomeDir+File.separator+"router_providers_template.xml");
		routesTemplateFile = new File(cfHomeDir+File.separator+"router_routes_template.xml");
		
		try {
			// The mapper is built before the paths are logged, so a failed mapper leaves the
			// service uninitialised and nothing is logged.
			rtMapper = new RouteTableMapper(routeTableFile, destinationsTemplateFile, providersTemplateFile, routesTemplateFile);
		}catch(RouterConfigurationException e) {
			// Wrapped because the lifecycle contract only allows ServiceException out of init.
			throw new ServiceException(e);
		}
		
		logger.info(appName + " route table            : " + routeTableFile.getAbsolutePath());
		logger.info(appName + " destinations template  : " + destinationsTemplateFile.getAbsolutePath());
		logger.info(appName + " providers template     : " + providersTemplateFile.getAbsolutePath());
		logger.info(appName + " routes template        : " + routesTemplateFile.getAbsolutePath());
	}
	
	public void destroy() {
	}

	public String getManagedRouteTableFileAbsolutePath() {
		return routeTableFile.getAbsolutePath();
	}

	/**
	 * Method that stores a route.
	 * @param route <code>RouteConfig</code> that is stored to the route table.
	 * @exception RouterConfigurationException thrown if the route is not valid.
	 */
	public synchronized void storeRoute(RouteConfig route)throws RouterConfigurationException {
		if(logger.isDebugEnabled()) {
			logger.debug("storing route:" + route);
		}
		
		try {
			// Route names are read fresh from the route table file, not from the mapper.
			Set routeSet = getRouteNamesSet();
			
			// An existing route with the same name is removed first, so a store replaces it rather
			// than duplicating it.
			RouteConfig oldRoute = null;
			if(routeSet.contains(route.getName())) {
				// already exists - remove
				routeSet.remove(route.getName());   
				oldRoute = rtMapper.getRoute(route.getName());
				rtMapper.removeRoute(route.getName(), true);
			}
			
			// Reached for both new and replaced routes.
			try {
				rtMapper.addRoute(route);
			} catch(Exception e) {
				if(oldRoute != null) {
					rtMapper.addRoute(oldRoute);
				}
				throw e;
			}
			
		} catch(RouterConfigurationException e){
			String msg = resources.msg("error.store", route.getName());
			logger.error(msg, e);
			throw e;
		} catch (Exception e) {
			String msg = resources.msg("error.store", route.getName());
			logger.error(msg, e);
			throw new RouterConfigurationException(msg, e);
		}
	}

	/**
	 * Method that removes a named route.
	 * @param routeName - name of <code>RouteConfig</code> that is removed from the route table.
	 * @exception RouterConfigurationException thrown if the route name cannot be found.
	 */
	public synchronized void removeRoute(String routeName)throws RouterConfigurationException {
		if(logger.isDebugEnabled()) {
			logger.debug("removing route name:" + routeName);
		}
		rtMapper.removeRoute(routeName, false);
	}

	/**
	 * Method that retrieves the named route.
	 * @param name of <code>RouteConfig</code> that is retrieved from the route table.
	 * @return RouteConfig with the route name.
	 * @exception RouterConfigurationException thrown if the route name cannot be found.
	 */
	public synchronized RouteConfig getRoute(String name) throws RouterConfigurationException {
		if(logger.isDebugEnabled()) {
			logger.debug("getting route named: " + name);
		}
		return rtMapper.getRoute(name);
	}

	public synchronized RouteConfig[] getAllRoutes()throws RouterConfigurationException {
		if(logger.isDebugEnabled()) {
			logger.debug("getting all routes:" );
		}
		return rtMapper.getAllRoutes();
	}

	/**
	 * Not synchronized: it reads its own RouteTable from the file, so it may not see a store still
	 * in progress.
	 */
	public String[] getRouteNamesDependentOnRoute(String routeName) throws RouterConfigurationException {
		if(logger.isDebugEnabled()) {
			logger.debug("getting dependent route names for route");
		}
		
		// construct our own instance so we don't need to synchronize.
		RouteTable table = new RouteTable(routeTableFile);
		
		// Returns an empty array when no route refers to the name.
		return getDependentRoutes(table, PROVIDER_PROPS_WITH_ROUTES, routeName);
	}
	
	public RouteConfig[] getRouteTemplates() throws RouterConfigurationException {
		if(logger.isDebugEnabled()) {
			logger.debug("getting router templates");
		}
		return rtMapper.getRouteTemplates();
	}

	/*
	 * Get routes that are dependent on the specified named route, i.e. routes whose provider
	 * properties refer to the named route.
	 */
	private String[] getDependentRoutes(RouteTable table, String[] propsToCheck, String dependentName) {
		ArrayList dependentsList = new ArrayList();
		
		RouteConfig[] routes = table.getAllRoutes().getRoutes();
		
		for(int i=0;i<routes.length;i++) {
			Map providerProps = routes[i].getProvider().getProperties();
			for(int j=0;j<propsToCheck.length;j++) {
				String prop = (String)providerProps.get(propsToCheck[j]);
				if(prop != null) {
					// Each comma-separated name in the value is compared exactly.
					if(RouteTableMapper.listContainsName(prop, dependentName)) {
						// found one - add to list and give up.
						dependentsList.add(routes[i].getName());
						break;
					}
				}
					
			}
		}
		return (String[])dependentsList.toArray(new String[dependentsList.size()]);
	}

	/**
	 * Returns names only, so the set is empty for an empty table.
	 */
	private Set getRouteNamesSet()throws RouterConfigurationException {
		// construct our own instance so we don't need to synchronize.
		RouteTable table = new RouteTable(routeTableFile);
		
		// now iterate the routes we loaded
		RouteConfig[] routes = table.getAllRoutes().getRoutes();
		HashSet routesSet = new HashSet();
		for(int i=0;i<routes.length;i++) {
			routesSet.add(routes[i].getName());
		}
		return routesSet;
	}
}
