package com.jalmedex.capeconnect.router.route;

import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.capeconnect.router.config.DestinationConfig;
import com.jalmedex.capeconnect.router.config.DestinationListConfig;
import com.jalmedex.capeconnect.router.config.DestinationTemplateListConfig;
import com.jalmedex.capeconnect.router.config.DestinationTemplates;
import com.jalmedex.capeconnect.router.config.ProviderConfig;
import com.jalmedex.capeconnect.router.config.ProviderTemplateListConfig;
import com.jalmedex.capeconnect.router.config.ProviderTemplates;
import com.jalmedex.capeconnect.router.config.RouteConfig;
import com.jalmedex.capeconnect.router.config.RouteListConfig;
import com.jalmedex.capeconnect.router.config.RouteTable;
import com.jalmedex.capeconnect.router.config.TemplateConfig;
import com.jalmedex.capeconnect.router.destination.ConfigurableDestination;
import com.jalmedex.capeconnect.router.handler.RoutingHandler;
import com.jalmedex.capeconnect.router.provider.ConfigurableProvider;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;
import com.jalmedex.capeconnect.soap.SoapParserWriter;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Performs the compilation of the router configuration, which includes
 * loading the routerConfig.xml file, parsing the routerConfig.
 * <p>The <code>RouteTableCompiler</code> provides several steps for 
 * compiling the XML routerConfig.xml configuration file:</p>
 * <ol>
 * <li>Load the routerConfig.xml file.</li> 
 * <li>Pre-compile the <i>destinations</i> (including validation)</li>
 * <li>Pre-compile the <i>routes</i> (including validation)</li>
 * <li>Compile the <i>destinations</i>.</li>
 * <li>Compile the <i>routes</i>.</li>
 * </ol>
 * @see RouteManager
 */
public class RouteTableCompiler {

    private static final Logger logger = LogControl.getLogger(RouteTableCompiler.class);

    private static final I18NHelper resources = I18NHelper.getInstance(RouteTableCompiler.class);

    private static final int HASH_PRIME = 211;

    private File routeTableFile;

    private RouteTable routeTable;

    private File destinationTemplateFile;

    private File providerTemplateFile;

    private SoapParserWriter soapParserWriter;

    private RoutingHandler[] routingHandlers;

    private String[] routerURLs;

    private RouteManager routeManager;

    /**
     * Constructs a new <code>RouteTableCompiler</code> object.
     *
     * @param routeTableFile the routerConfig.xml file
     * @param destinationTemplateFile the file that contains list of 
     *          destination types supported and associated properties
     * @param providerTemplateFile the file that contains list of 
     *          provider types supported and associated properties
     * @param soapParserWriter soap parser/writer
     * @param handlers a list of routing handlers
     * @param routerURLs a list of router URLs.
     * @param routeManager the route manager handed to custom providers
     *
     */
    public RouteTableCompiler(File routeTableFile,
                       File destinationTemplateFile,
                       File providerTemplateFile,
                       SoapParserWriter soapParserWriter,
                       RoutingHandler[] handlers,
                       String[] routerURLs,
                       RouteManager routeManager) {

        this.routeTableFile = routeTableFile;
        // Every other method reads routeTable, so loadRouteTable must be called before any of
        // them. Otherwise they fail with a NullPointerException.
        this.routeTable = null;
        this.destinationTemplateFile = destinationTemplateFile;
        this.providerTemplateFile = providerTemplateFile;
        this.soapParserWriter = soapParserWriter;
        this.routingHandlers = handlers;
        this.routerURLs = routerURLs;
        this.routeManager = routeManager;
    }

    /**
     * Loads the route configuration file.
     *
     * @throws RouterConfigurationException if any part of the compilation fails.
     */
    synchronized void loadRouteTable() throws RouterConfigurationException {

        // Loading the routerConfig.xml
        routeTable = new RouteTable(routeTableFile);
    }

    /**
     * Pre-compiles the routerConfig.xml. Ensures no route name is used twice.
     * Returns a <code>Set</code> object that holds the names of the routes 
     * populated in the routerConfig.xml.
     * 
     * @return <code>Set</code> the names of the routes configured and loaded.
     *
     * @throws RouterConfigurationException if any part of the compilation fails.
     */
    synchronized Set preCompileRoutes()
        throws RouterConfigurationException {

        // Parsing routerConfig.xml
        RouteListConfig routeList = routeTable.getAllRoutes();

        // Walking the list of routes
        RouteConfig[] routes = routeList.getRoutes();

        // 211 is only the initial capacity. More routes than that simply grow the set.
        HashSet set = new HashSet(HASH_PRIME);

        for (int i = 0; i < routes.length; i++) {
            // No duplicate route names
            String routeName = routes[i].getName();
            // A null name is accepted here and stored like any other name. Empty or null route
            // names are rejected later, in compileRoutes.
            if (set.contains(routeName)) {
                String message = resources.msg("duplicate.route.name.error",
                                               routeName);
                logger.error(message);
                throw 
                    new RouterConfigurationException(message);
            }
            // The returned set is the one later passed to custom providers as routeNameSet.
            set.add(routeName);
        }
        return set;
    }

    /**
     * Pre-compiles the routerConfig.xml. Checks that no destination name 
     * is used twice in the file. Returns a <code>Set</code> 
     * object that holds the names of the destinations loaded from 
     * the route configuration file.
     * 
     * @return <code>Set</code> the names of the destinations loaded and configured.
     *
     * @throws RouterConfigurationException if any part of the compilation fails
     */
    synchronized Set preCompileDestinations() 
        throws RouterConfigurationException {

        // Parsing routerConfig.xml
        DestinationListConfig destinationList = routeTable.getAllDestinations();

        // Walking the list of destinations
        DestinationConfig[] destinations = destinationList.getDestinations();

        HashSet set = new HashSet(HASH_PRIME);
        
        for (int i = 0; i < destinations.length; i++) {
            // No duplicate destination names
            String routeName = destinations[i].getName();
            if (set.contains(routeName)) {
                String message = resources.msg("duplicate.destination.name.error",
                                               routeName);
                logger.error(message);
                throw 
                    new RouterConfigurationException(message);
            }
            // The returned set is the one later passed to custom providers as destinationNameSet.
            set.add(routeName);
        }
        return set;
    }

    /**
     * Compiles the destinations used in the routerConfig.xml. 
     * <p>Destinations are compiled based on the types supported by the 
     * router. Maps the destination descriptor from the 
     * destinations template file to the implemented class. 
     * <code>ConfigurableDestination</code> objects are created for each 
     * destination described in the file.</p> 
     * 
     * @return <code>Map</code> the compiled 
     *         <code>ConfigurableDestination</code> objects.
     *
     * @throws RouterConfigurationException if any part of the compilation fails.
     */
    synchronized Map compileDestinations()
        throws RouterConfigurationException {

        // A new map is built on each call, and the destination template file is read again each
        // time.
        HashMap destinationMap = new HashMap(HASH_PRIME);

        // Load the list of destinations
        DestinationListConfig dests = routeTable.getAllDestinations();

	// Load the list of destination templates
	DestinationTemplates destTemplates =
	    new DestinationTemplates(destinationTemplateFile);

        // destTypes is keyed by destination type. A destination whose type is missing from it
        // fails compilation in the private compileDestinations.
        DestinationTemplateListConfig destTypes = 
                                destTemplates.getDestinationTypes();
        
        // Compile the destinations
        compileDestinations(dests, destTypes, destinationMap);
        return destinationMap;
    }

    /**
     * Compiles the routes and the providers from the routerConfig.xml. 
     * <p><code>Route</code> objects are created for each route described 
     * in the routerConfig.xml and mapped to the provider descriptor from 
     * the provider templates file. Routes using the default provider are 
     * bound to a compiled destination; for other routes a 
     * <code>ConfigurableProvider</code> is created and compiled against 
     * the destination and route names.</p> 
     * 
     * @param destinationMap a map of compiled destinations by name.
     * @param destinationNameSet the names of the configured destinations.
     * @param routeNameSet the names of the configured routes.
     * @return <code>Map</code> the compiled 
     *         <code>Route</code> objects.
     *
     * @throws RouterConfigurationException if any part of the compilation fails.
     */
    synchronized Map compileRoutes(Map destinationMap,
                                   Set destinationNameSet,
                                   Set routeNameSet)
        throws RouterConfigurationException {

        HashMap routeMap = new HashMap(HASH_PRIME);

        // Load the list of routes
        RouteListConfig routes = routeTable.getAllRoutes();
        
        // Load the list of provider templates
        ProviderTemplates provTemplates =
            new ProviderTemplates(providerTemplateFile);

        // The provider template file is reloaded on each call, so changes to it take effect at the
        // next compile.
        ProviderTemplateListConfig provTypes = 
                                provTemplates.getProviderTypes();
        
        // Compile the routes
        compileRoutes(routes,
                      provTypes,
                      destinationMap,
                      destinationNameSet,
                      routeNameSet,
                      routeMap);

        return routeMap;
    }

    /**
     * Performs some operations on the routes that must occur after the routes 
     * have already been compiled.
     * @param routeMap the routes to postcompile in the route table.
     */
    synchronized void postCompileRoutes(Map routeMap) 
        throws RouterConfigurationException {
        // Routes are initialised only after all of them are compiled, so init can rely on the
        // whole route map existing. HashMap iteration order is unspecified, and the first
        // exception from init stops the remaining routes.
        Iterator iter = routeMap.values().iterator();

        while(iter.hasNext()) {
            Route route = (Route)iter.next();
            route.init();
        }
    }


    /**********************************************************************
    * Private methods
    **********************************************************************/

    private void compileDestinations(DestinationListConfig destinations,
                                     DestinationTemplateListConfig destinationTypes,
                                     Map destinationMap) 
        throws RouterConfigurationException {

        Map destTypeMap = destinationTypes.getDestinationTypesMap();
        DestinationConfig[] destConfigs = destinations.getDestinations();
        for (int i = 0; i < destConfigs.length; i++) {

            // Match the name to one of the destination type defined
            // in the template file
            if (logger.isDebugEnabled()) {
                logger.info("Compiling destination: " +
                               destConfigs[i]);
            }
            TemplateConfig destTypeConfig = 
                (TemplateConfig)destTypeMap.get(destConfigs[i].getType());

            // If we can't find the type in the map, either there is 
            // a mismatch between dest name and dest type template 
            // (e.g. space at the end was injected), or it's a type 
            // that hasn't been added to the dest list. So let's catch 
            // it as soon as possible.
            if (destTypeConfig == null) {
                // Only the log entry depends on debug being enabled. The exception below is always
                // thrown.
                if (logger.isDebugEnabled()) {
                    logger.error("Destination: " +
                                 destConfigs[i] +
                                 " has type not detailed in dest. template file");
                }
                throw new RouterConfigurationException
                    (resources.msg("invalid.dest.type", 
                    destConfigs[i].getType(),
                    destinationTemplateFile.getAbsolutePath()));
            }
            
            // Now, create a new ConfigurableDestination
            try {
                // Any failure here becomes dest.comp.failure, with the original exception as the
                // cause. This covers a missing class, a class that is not a
                // ConfigurableDestination, and an error thrown by setDestinationConfiguration,
                // which is rewrapped even if it is already a RouterConfigurationException.
                Class destinationClass = 
                    Thread.currentThread().getContextClassLoader().loadClass(
                        destTypeConfig.getJavaClass());
                ConfigurableDestination destination = 
                    (ConfigurableDestination)destinationClass.newInstance();
                // The parser/writer is set before the configuration, which makes it available
                // while setDestinationConfiguration runs.
                destination.setSoapParserWriter(soapParserWriter);
                destination.setDestinationConfiguration(destTypeConfig, destConfigs[i]);

                // Map this destination by name
                destinationMap.put(destination.getDestinationName(),
                                   destination);
            }
            catch (Exception e) {

                String message = resources.msg("dest.comp.failure",
                                               destConfigs[i].toString());

                logger.error(message + "\nreason :" + e.getMessage());

                throw new RouterConfigurationException(message, e);
            }
        }
    }

    /**
     * Checks run in a fixed order for each route: non-empty name, provider present, provider type
     * and properties valid, then compile. The first failing route aborts the loop. The public
     * compileRoutes then throws instead of returning the partly filled routeMap.
     */
    private void compileRoutes(RouteListConfig routes,
                               ProviderTemplateListConfig providerTypes,
                               Map destinationMap,
                               Set destinationNameSet,
                               Set routeNameSet,
                               Map routeMap) 
        throws RouterConfigurationException {

        Map providerTypeMap = providerTypes.getProviderTypesMap();
        RouteConfig[] routeConfigs = routes.getRoutes();

        // A route name seen twice would make the later route replace the earlier one in routeMap.
        // preCompileRoutes rejects duplicate names, so it must run first.
        for (int i = 0; i < routeConfigs.length; i++) {

            // Match the name to one of the provider type defined
            // in the template file
            if (logger.isDebugEnabled()) {
                logger.info("Compiling route: " +
                               routeConfigs[i]);
            }

            // Make sure we have the names set for routes!
            if (routeConfigs[i].getName() == null || routeConfigs[i].getName().equals("")) {
                // The index is the route's zero-based position in routerConfig.xml. For example,
                // the third route reports "2".
                throw new RouterConfigurationException
                    (resources.msg("missing.route.name", "" + i, 
                    routeConfigs[i].getDescription()));
            }

            // Make sure a provider is set in the route configuration!            
            if (routeConfigs[i].getProvider() == null) {
                throw new RouterConfigurationException
                    (resources.msg("missing.provider", routeConfigs[i].getName()));
            }

            // Check if the provider is a valid type!
            validateProviderType(providerTypeMap, routeConfigs[i]);

            // Obtain the provider (guaranteed to have a type set, validated);
            ProviderConfig providerConfig = routeConfigs[i].getProvider();
            // validateProviderType has already found this type in providerTypeMap, so the template
            // lookup in the custom branch below cannot return null.
            String providerType = providerConfig.getType();

            // Check if we can compile a default route or a custom route
            if (providerType.equals("default")) {

                // Compile a default route: config {'name.of.destination', 'THE_DESTINATION_NAME'}

                compileDefaultProviderRoute(routeConfigs[i], destinationMap, routeMap);
            }
            else {

                if (logger.isDebugEnabled()) {
                    logger.debug("compiling route " + 
                        routeConfigs[i].getName() + 
                        " with custom provider type:" + 
                        routeConfigs[i].getProvider().getType());                    
                }

                // At this point, the provider is fully valid and has all its
                // configuration set with default values etc.., including the
                // java class to load!!

                TemplateConfig providerTemplateConfig = 
                    (TemplateConfig)providerTypeMap.get(providerType);

                // Compile a custom route: let the provider deal with
                // the configuration

                compileCustomProviderRoute(routeConfigs[i], 
                    providerTemplateConfig, 
                    destinationNameSet, 
                    routeNameSet, 
                    routeMap);
            }
        }
    }

    /**
    * Method to compile a default provider route.
    * If the default provider is used, it is expected that it has a destination
    * associated to it in the routerConfig.xml file. If no destination is found,
    * the compilation will fail.
    */
    private void compileDefaultProviderRoute(RouteConfig routeConfig, 
                                            Map destinationMap, 
                                            Map routeMap) 
        throws RouterConfigurationException {
        
        Map defaultProviderProps = routeConfig.getProvider().getProperties();
        
        // Obtain the name of the destination
        String destination = (String)defaultProviderProps.get("name.of.destination");

        // An empty value is treated the same as a missing one. The value is not trimmed, so " "
        // passes this check and then fails the destination lookup below.
        if (destination == null || destination.length() < 1) {

            String msg = resources.msg("missing.destination", routeConfig.getName());
                
            if (logger.isDebugEnabled()) {
                logger.error(msg);
            }
                
            throw new RouterConfigurationException(msg);
        }

        // Load the destination
        ConfigurableDestination dest = (ConfigurableDestination) destinationMap.get(destination);
            
        // Check if the destination configured exists
        if (dest == null) {

            String msg = resources.msg("invalid.destination", routeConfig.getName(), destination);
                
            if (logger.isDebugEnabled()) {
                logger.error(msg);
            }

            throw new RouterConfigurationException(msg);
        }

        // Create the route
        routeMap.put(routeConfig.getName(), createRoute(routeConfig, dest));
    }

    /**
    * Method to compile a custom route. The processing for a custom route involves
    * handing each custom (i.e. non default) provider over to the provider for
    * processing. The provider is given the destination and route names and
    * compiles itself. If the provider succeeds to compile correctly
    * a route is created with that custom provider. The custom provider must implement
    * the ConfigurableProvider interface.
    */
    private void compileCustomProviderRoute(RouteConfig routeConfig, 
                                            TemplateConfig providerTemplateConfig, 
                                            Set destinationNameSet, 
                                            Set routeNameSet, 
                                            Map routeMap)
        throws RouterConfigurationException {

        try {
            // The class must be visible to the calling thread's context class loader. newInstance
            // also needs an accessible no-argument constructor.
            Class providerClass = 
                Thread.currentThread().getContextClassLoader().loadClass(
                    providerTemplateConfig.getJavaClass());

            // Create the provider                
            ConfigurableProvider provider = 
                (ConfigurableProvider)providerClass.newInstance();

            // Set the routename
            provider.setRouteName(routeConfig.getName());

            // Set the provider configuration
            provider.setProviderConfiguration(routeConfig.getProvider());

            // set the routing handlers
            provider.setRoutingHandlers(routingHandlers);

            // set the router URLs
            provider.setRouterURLs(routerURLs);

            // Set the route manager
            provider.setRouteManager(routeManager);

            // Let the provider compile!
            provider.compile(destinationNameSet, routeNameSet);

            // The route takes its enabled state from the route configuration
            Route createdRoute = createRoute(routeConfig, provider);
            // The route is stored only after compile succeeds. A provider that throws leaves no
            // entry for this name.
            routeMap.put(routeConfig.getName(), createdRoute);
        } catch (RouterConfigurationException rce) {
            /*
             * If a configuration exception is thrown, just rethrow it.
             */
            throw rce;
        } catch (Exception e) {
            throw new RouterConfigurationException(resources.msg("route.compilation.error"), e);
        }
    }

    /**
    * Method to Create a route
    */
    private Route createRoute(RouteConfig config, SoapMessageProcessor provider) {

        // A default route is given its ConfigurableDestination as the processor, and a custom
        // route its ConfigurableProvider. Both are handled through SoapMessageProcessor.
        Route route = new Route();
        route.setName(config.getName());
        // A disabled route is still compiled and stored. Only its enabled flag differs.
        route.setEnabled(config.isEnabled());
        route.setProvider(provider);
        return route;
    }

    /**
    * Method to verify the provider configuration for this route.
    */
    private void validateProviderType(Map providerTypeMap, RouteConfig routeConfig) 
        throws RouterConfigurationException {

        ProviderConfig providerConfig = routeConfig.getProvider();

        // Load the provider template from the provider template map,
        // using the providers type
        TemplateConfig providerTemplateConfig = 
                           (TemplateConfig)providerTypeMap.get(providerConfig.getType());

        // Ensure the provider type exists in the provider template list
        if (providerTemplateConfig == null) {
            // The message names both the type and the template file path, so a type that was
            // misspelt or never added to the template can be told apart.
            throw new RouterConfigurationException
                            (resources.msg("invalid.provider", 
                                           providerConfig.getType(), 
                                           routeConfig.getName(), 
                                           providerTemplateFile.getAbsolutePath()));
        }

        // Fail if the provider configures a property that the template
        // does not define
        Map templatePropsMap = providerTemplateConfig.getProperties();
        // The route's own properties must be a subset of the template's keys. One unknown key
        // fails the whole route before any defaults are added.
        Map propsMap = providerConfig.getProperties();
        Iterator iter = propsMap.keySet().iterator();
        while(iter.hasNext()) {
            Object providerPropKey = iter.next();
            // Ensure the provider config property already exists in the provider 
            // template properties, otherwise fail
            if (!templatePropsMap.containsKey(providerPropKey)) {
                throw new RouterConfigurationException
                    (resources.msg("invalid.provider.config", 
                                    providerConfig.getType(), 
                                    routeConfig.getName(), 
                                    providerPropKey));
            }
        }

        // Iterate through all template props and add the provider props that
        // are missing, using the template values as defaults
        Iterator templateKeys = templatePropsMap.keySet().iterator();
        // This runs after the unknown-key check, so the defaults added here are never checked
        // against the template a second time.
        while(templateKeys.hasNext()) {
            String providerTemplatePropKey = (String)templateKeys.next();
            if (logger.isDebugEnabled()) {
                logger.debug("checking router provider contains provider template property: " + providerTemplatePropKey);
            }
            if (!propsMap.containsKey(providerTemplatePropKey)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("adding default property: " + providerTemplatePropKey + ", value: " + templatePropsMap.get(providerTemplatePropKey));
                }
                // Defaults are added only for keys the route leaves out. A key the route sets
                // keeps the route's value, even if that value is null, because the test is
                // containsKey rather than a null check.
                propsMap.put(providerTemplatePropKey, templatePropsMap.get(providerTemplatePropKey));
            }
        }

        // finally set the props configuration
        routeConfig.getProvider().setProperties(propsMap);
    }

}
