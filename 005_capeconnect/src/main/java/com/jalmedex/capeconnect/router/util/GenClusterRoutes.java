/*
 * Reads a properties file listing web service names, host names, a port and a router manager
 * endpoint, then uses a JAX-RPC stub to the router manager to fetch route templates and store
 * generated routes. The constructor loads the settings and builds the stub, exiting with status 1
 * on bad configuration. generateRoutes then loads the templates and stores one HTTP route per host
 * before one clustering route per service name. Host routes must come first because every cluster
 * route refers to the comma-joined host route names gathered along the way.
 */
package com.jalmedex.capeconnect.router.util;

import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.capeconnect.router.config.ProviderConfig;
import com.jalmedex.capeconnect.router.config.RouteConfig;
import com.jalmedex.capeconnect.router.manager.RouterManagerWebService;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.Stub;

/**
 * Generates host and cluster routes from a text properties file and
 * the route templates held by the router manager web service
 *
 */
public class GenClusterRoutes
{
    /**
     * The file is looked up relative to the working directory, under a "bin" folder.
     */
    private static final String PROPS_FILE_NAME   = "gen-cluster.properties";
    private static final String APPNAMES_PROP     = "cluster.web.service.names";
    private static final String HOSTS_PROP        = "cluster.host.names";
    private static final String HOSTS_PORT_PROP   = "cluster.host.port";
    private static final String HOSTS_PORT_PROP_VAL_DEFAULT = "8000";
    private static final String RM_EP_PROP        = "router.manager.webservice.url";
    private static final String RM_EP_PROP_VAL_DEFAULT = "http://localhost:8000/ccx/cc-router-manager";
    private static final String SERVICE_NS        = "http://localhost:8000/cc-router-manager.wsdl";
    /**
     * Both QNames must match the service and port declared in the WSDL loaded from JAR_WSDL_LOC on
     * the classpath.
     */
    private static final QName  SERVICE_NAME      = new QName(SERVICE_NS, "cc-router-manager");
    private static final QName  PORT_NAME         = new QName(SERVICE_NS, "RouterManagerWebServiceImpl");
    private static final String JAR_WSDL_LOC      = "META-INF/cc-router-manager/cc-router-manager.wsdl";
    private static final String JAR_APP_DESC_LOC  = "META-INF/cc-router-manager/ws-application.xml";

    private static final I18NHelper resources = I18NHelper.getInstance(GenClusterRoutes.class);
    private static final Logger logger = LogControl.getLogger(GenClusterRoutes.class);

    private ArrayList appNameList;
    private ArrayList hostList;
    private int port;
    private String routerManagerEP;
    private RouterManagerWebService rmService;
    private boolean verbose;
    /**
     * Keyed by provider type; only the "HTTP" and "CLUSTERING" entries are read.
     */
    private HashMap routeTemplatesMap;
    /**
     * Written by generateHostRoutes and read by generateClusterRoutes, so it is null until host
     * routes have been generated.
     */
    private String hostRouteNamesList;


    /**
     * Any configuration failure calls System.exit(1), so no instance is returned with unset lists,
     * port, endpoint or stub.
     */
    public GenClusterRoutes(boolean verbose)
    {
        this.verbose = verbose;
        Properties props = new Properties();
        InputStream is = null;
        try
        {
            is = new FileInputStream(new File("bin"+File.separator + PROPS_FILE_NAME));
            props.load(is);
            appNameList = new ArrayList();
            hostList = new ArrayList();

            if(verbose) logger.info(resources.msg("info.parsing.app.names", APPNAMES_PROP));
            // A missing property ends the process inside parseStringIntoList.
            parseStringIntoList(appNameList, props, APPNAMES_PROP);

            if(verbose) logger.info(resources.msg("info.parsing.host.names", HOSTS_PROP));
            parseStringIntoList(hostList, props, HOSTS_PROP);

            String portString = props.getProperty(HOSTS_PORT_PROP);
            if(portString == null)
            {
                logger.warning(resources.msg("no.property.value.specified", HOSTS_PORT_PROP, HOSTS_PORT_PROP_VAL_DEFAULT)); 
                portString = HOSTS_PORT_PROP_VAL_DEFAULT;
            }
            try
            {
                // "8080" yields 8080; a value such as "80a" logs an error and exits.
                port = Integer.parseInt(portString);
            }
            catch (NumberFormatException e)
            {
                logger.error(resources.msg("invalid.integer.property.value", HOSTS_PORT_PROP));
                System.exit(1);
            }

            routerManagerEP = props.getProperty(RM_EP_PROP);
            if(routerManagerEP == null)
            {
                logger.warning(resources.msg("no.property.value.specified", RM_EP_PROP, RM_EP_PROP_VAL_DEFAULT));
                routerManagerEP = RM_EP_PROP_VAL_DEFAULT;
            }

            if(verbose) logger.info(resources.msg("info.creating.rm.stub", routerManagerEP));
            // The stub is built last, once the endpoint (given or defaulted) is known.
            rmService = createRouterManagerStub(routerManagerEP);
        }
        catch (Exception e)
        {
            logger.error(resources.msg("error.initialising.generator"), e);
            System.exit(1);
        }
        finally
        {
            // Runs whether loading succeeded or not; an error on close is ignored.
            if(is != null)
            {
                try
                { 
                    is.close();
                }
                catch (Exception silentEx){}
            }
        }
    }

    public void generateRoutes()
    {
        try
        {
            if(verbose) logger.info(resources.msg("info.generating.started"));
            if(verbose) logger.info(resources.msg("info.loading.template.routes"));
            // Failures are not rethrown: they are logged and the method returns normally, possibly
            // after some routes were already stored.
            loadRouteTemplatesMap();
            if(verbose) logger.info(resources.msg("info.generating.host.routes"));
            generateHostRoutes();
            if(verbose) logger.info(resources.msg("info.generating.cluster.routes"));
            generateClusterRoutes();
            if(verbose) logger.info(resources.msg("info.generating.complete"));
        }
        catch (RemoteException e)
        {
            // Connection failures are logged with the endpoint but without the stack trace; the
            // catch below handles everything else.
            logger.error(resources.msg("error.rmg.connection", routerManagerEP));
        }
        catch (Exception e)
        {
            logger.error(resources.msg("error.generating.routes"), e);
        }
    }

    private void loadRouteTemplatesMap()
    throws RemoteException, RouterConfigurationException
    {
        RouteConfig[] templateRoutes = rmService.getRouteTemplates();
        routeTemplatesMap = new HashMap(templateRoutes.length);
        for(int i=0; i<templateRoutes.length; i++)
        {
            // When two templates share a provider type, the later one replaces the earlier.
            routeTemplatesMap.put(templateRoutes[i].getProvider().getType(), templateRoutes[i]);
        }
    }

    private void generateHostRoutes()
    throws RouterConfigurationException, RemoteException
    {
        // build up the names of the routes we create in a comma separated string
        StringBuffer routeBuff = new StringBuffer();
        // One template object is changed in place and stored once per host. If there is no "HTTP"
        // template, the first setName throws, and generateRoutes logs it.
        RouteConfig httpRoute = (RouteConfig)routeTemplatesMap.get("HTTP");
        Iterator iter = hostList.iterator();
        while(iter.hasNext())
        {
            String hostName = (String)iter.next();
            httpRoute.setName(hostName + "Route");
            httpRoute.setDescription(" routes SOAP messages to host " + hostName);
            httpRoute.setAttachmentProcessing(null);
            ProviderConfig pConfig = httpRoute.getProvider();
            Map props = pConfig.getProperties();
            String ep = "http://" + hostName + ":" + port + "/ccx/{1}";
            props.put("destination.endpoint", ep);
            // The modified map is written back, then the provider is set back on the route, before
            // the route is stored.
            pConfig.setProperties(props);
            httpRoute.setProvider(pConfig); 
            if(verbose) logger.info(resources.msg("info.storing.host.route", ep));
            rmService.storeRoute(httpRoute);
            routeBuff.append((httpRoute.getName()));
            // A comma goes only between names: hosts "a" and "b" give "aRoute,bRoute".
            if(iter.hasNext()) routeBuff.append(",");
        }
        hostRouteNamesList = routeBuff.toString();
    }

    private void generateClusterRoutes()
    throws RouterConfigurationException, RemoteException
    {
        // This single template object is also reused for every service name, with only the fields
        // set below changing between stores.
        RouteConfig clusterRoute = (RouteConfig)routeTemplatesMap.get("CLUSTERING");
        Iterator iter = appNameList.iterator();
        while(iter.hasNext())
        {
            String appName = (String)iter.next();
            // Each cluster route is named exactly after the service name from the properties file.
            clusterRoute.setName(appName);
            clusterRoute.setDescription("load balance and failover requests to web service " + appName + " on multiple hosts");
            clusterRoute.setAttachmentProcessing(null);
            ProviderConfig pConfig = clusterRoute.getProvider();
            Map props = pConfig.getProperties();
            // Every cluster route refers to all host routes built in this run.
            props.put("name.of.routes", hostRouteNamesList);
            // The rule is set to the SOAP envelope body's Fault element.
            props.put("unavailable.xpath.1", "/SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault");
            pConfig.setProperties(props);
            clusterRoute.setProvider(pConfig);
            if(verbose) logger.info(resources.msg("info.storing.cluster.route", hostRouteNamesList));
            rmService.storeRoute(clusterRoute);
        }
    }

    /**
     * Tokens are not trimmed: "a, b" yields "a" and " b". StringTokenizer skips empty tokens, so
     * "a,,b" yields "a" and "b".
     */
    private void parseStringIntoList(ArrayList list, Properties props, String propName)
    {
        String value = props.getProperty(propName);
        if(value != null)
        {
            StringTokenizer st = new StringTokenizer(value, ",");
            while(st.hasMoreTokens())
                list.add(st.nextToken());
        }
        else
        {
            // A required list that is absent ends the process instead of leaving an empty list.
            logger.error(resources.msg("list.property.value.required", propName, PROPS_FILE_NAME));  
            System.exit(1);
        }
    }

    private RouterManagerWebService createRouterManagerStub(String endpoint)
    throws ServiceException
    {
        // ServiceFactory.newInstance reads this system property to choose its implementation
        // class, so it has to be set before the call below.
        System.setProperty("javax.xml.rpc.ServiceFactory", "com.jalmedex.capeconnect.rpc.CCServiceFactory");
        // Both resources come from the classpath. getResource returns null if one is not found.
        URL wsdlLoc = getClass().getClassLoader().getResource(JAR_WSDL_LOC);
        URL appDescriptor = getClass().getClassLoader().getResource(JAR_APP_DESC_LOC);
        ServiceFactory factory = ServiceFactory.newInstance();
        Service service = factory.createService(wsdlLoc, SERVICE_NAME);
        // getPort returns a proxy that implements RouterManagerWebService; it is cast to Stub so
        // that properties can be set on it.
        RouterManagerWebService rmWS = (RouterManagerWebService)service.getPort(PORT_NAME, RouterManagerWebService.class);
        Stub stub = (Stub)rmWS;
        // Replaces the address given in the WSDL with the configured endpoint.
        stub._setProperty(Stub.ENDPOINT_ADDRESS_PROPERTY, endpoint);
        stub._setProperty("application.descriptor.url", appDescriptor);
        return rmWS;
    }

    /**
     * Always ends the process with status 1 after printing the usage text.
     */
    public static void printUsage()
    {
        System.out.println("valid parameters are:");
        System.out.println("-q | -quiet {suppresses generation output to stdout}");
        System.exit(1);
    }

    /**
     * args can be empty or "-quiet"|"-q"
     */
    public static void main(String[] args)
    {
        // Output is verbose unless exactly one argument, "-quiet" or "-q", is given.
        boolean verbose = true;
        if(args.length != 0)
        {
            if(args.length == 1)
            {
                if(args[0].equals("-quiet") || args[0].equals("-q"))
                {
                    verbose = false;
                }
                else
                {
                    // Any other single argument prints usage and exits.
                    printUsage();
                }
            }
            else if(args.length > 0)
            {
                // More than one argument also exits through printUsage.
                printUsage();
            }
        }
        // Setup and generation run in sequence; the constructor exits the process on bad
        // configuration.
        GenClusterRoutes gen = new GenClusterRoutes(verbose);
        gen.generateRoutes();
    }

}
