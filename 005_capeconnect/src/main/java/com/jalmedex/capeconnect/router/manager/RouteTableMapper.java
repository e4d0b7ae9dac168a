/*
 * Translates between the user-facing route model and the stored route table file in both
 * directions. When a route is added, HTTP and JMS routes are split into a generated destination
 * plus a "default"-provider route that points to it, while CLUSTERING and ROUTING routes are
 * stored as single routes with a lower-cased type and, for clustering, renamed properties. When
 * routes are read, the mapping runs in reverse: a default route's destination is looked up and
 * turned back into type-specific properties, and missing keys are filled from the route templates
 * loaded in the constructor. Each operation creates a new RouteTable over routeTableFile, and the
 * public methods that read or change the table are synchronized on this instance.
 */
package com.jalmedex.capeconnect.router.manager;

import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.capeconnect.router.config.DestinationConfig;
import com.jalmedex.capeconnect.router.config.DestinationTemplates;
import com.jalmedex.capeconnect.router.config.ProviderConfig;
import com.jalmedex.capeconnect.router.config.ProviderTemplates;
import com.jalmedex.capeconnect.router.config.RouteConfig;
import com.jalmedex.capeconnect.router.config.RouteTable;
import com.jalmedex.capeconnect.router.config.Validator;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for mapping CapeConnect routes to route table entries
 */
public class RouteTableMapper
{
    private static final Logger logger = LogControl.getLogger(RouterManagerWebService.class);
    private static final I18NHelper resources = I18NHelper.getInstance(RouteTableMapper.class);

    private File routeTableFile;
    private File destinationsTemplateFile;
    private File providersTemplateFile;
    private File routeTemplateFile;

    /** Provider name and properties map */
    private HashMap routeTemplatePropsMap;

    /**
     * Properties whose values name destinations; removeRoute checks them to decide whether a
     * route's destination is still referenced by another route.
     */
    private final static String[] PROVIDER_PROPS_WITH_DESTINATIONS = new String[]{"name.of.destination", "name.of.destinations"};
    /**
     * Properties whose values name routes; "name.of.destinations" is in both arrays because stored
     * clustering routes keep their member route names under that key.
     */
    private final static String[] PROVIDER_PROPS_WITH_ROUTES = new String[]{"name.of.destinations", "route.message.via", "route.message.reverse.via"};

    public RouteTableMapper(File routeTableFile, File destinationsTemplateFile, File providersTemplateFile, File routeTemplateFile)
            throws RouterConfigurationException
    {
        this.routeTableFile = routeTableFile;
        this.destinationsTemplateFile = destinationsTemplateFile;
        this.providersTemplateFile = providersTemplateFile;
        this.routeTemplateFile = routeTemplateFile;

        // Template properties are keyed by the template's provider type (for example "HTTP" or
        // "CLUSTERING"), and the reverse mappers look them up by the upper-case user-facing type;
        // if two templates share a type, the later one wins.
        routeTemplatePropsMap = new HashMap();
        RouteConfig[] templates = getRouteTemplates();
        for(int i=0; i < templates.length; i++)
        {
            routeTemplatePropsMap.put(templates[i].getProvider().getType(), templates[i].getProvider().getProperties());
        }
    }

  /**
   * Dispatch compares the provider type exactly and is case-sensitive; both JMS types share one
   * mapping, and an unknown type throws before anything is written.
   */
  public synchronized void addRoute(RouteConfig route)
      throws RouterConfigurationException
  {
      if (route.getProvider().getType().equals("HTTP"))
      {
          mapHTTPRouteToTableRouteAndDestination(route);
      }
      else if (route.getProvider().getType().equals("JBOSS JMS"))
      {
          mapJMSRouteToTableRouteAndDestination(route);
      }
      else if (route.getProvider().getType().equals("IBMMQ JMS"))
      {
          mapJMSRouteToTableRouteAndDestination(route);
      }
      else if(route.getProvider().getType().equals("CLUSTERING"))
      {
          MapClusteringRouteToTableRoute(route);
      }
      else if(route.getProvider().getType().equals("ROUTING"))
      {
          mapRoutingRouteToTableRoute(route);
      }
      else
      {
          throw new RouterConfigurationException(resources.msg("unknown.route.template.name", route.getProvider().getType()));
      }
  }

  /**
   * Turns a route named "Orders" into a destination "OrdersDest" holding the endpoint from
   * "destination.endpoint", plus a default route that references it; unlike the JMS path, no other
   * provider properties are copied to the destination.
   */
  private void mapHTTPRouteToTableRouteAndDestination(RouteConfig route)
      throws RouterConfigurationException
  {
      DestinationConfig rtDest = new DestinationConfig();
      rtDest.setName(route.getName() + "Dest");
      rtDest.setType(route.getProvider().getType());
      rtDest.setDescription(route.getName() + " destination");
      rtDest.setAttachmentProcessing(route.getAttachmentProcessing());
      rtDest.setEndpoint((String)route.getProvider().getProperties().get("destination.endpoint"));

      RouteConfig rtRoute = createDestinationRoute(route, rtDest);

      Validator validator = new Validator(new DestinationTemplates(destinationsTemplateFile),
              new ProviderTemplates(providersTemplateFile),
              getDestinationNamesSet(),
              getRouteNamesSet(),
              destinationsTemplateFile,
              providersTemplateFile);

      // The destination is checked against the stored names; then a new name set that includes it
      // is handed to the validator, so the route check treats the not-yet-stored destination as
      // existing.
      validator.validateDestination(rtDest);
      Set destsSet = getDestinationNamesSet();
      destsSet.add(rtDest.getName());
      validator.setDestinationNamesSet(destsSet);
      validator.validateRoute(rtRoute);

      // The destination is stored before the route; if adding or storing the route fails, the
      // destination stays in the file.
      RouteTable table = new RouteTable(routeTableFile);
      table.addDestination(rtDest);
      table.store();
      table.addRoute(rtRoute);
      table.store();
  }

  private void mapJMSRouteToTableRouteAndDestination(RouteConfig route)
      throws RouterConfigurationException
  {
      DestinationConfig rtDest = new DestinationConfig();
      rtDest.setName(route.getName() + "Dest");
      rtDest.setType(route.getProvider().getType());
      rtDest.setDescription(route.getName() + " destination");
      rtDest.setAttachmentProcessing(route.getAttachmentProcessing());
      // The endpoint is built first because getJMSEndpoint removes the two queue keys from the
      // provider properties, so the properties copied on the next line no longer contain them.
      rtDest.setEndpoint(getJMSEndpoint(route));
      rtDest.setProperties(route.getProvider().getProperties());

      RouteConfig rtRoute = createDestinationRoute(route, rtDest);

      Validator validator = new Validator(new DestinationTemplates(destinationsTemplateFile),
              new ProviderTemplates(providersTemplateFile),
              getDestinationNamesSet(),
              getRouteNamesSet(),
              destinationsTemplateFile,
              providersTemplateFile);

      validator.validateDestination(rtDest);
      Set destsSet = getDestinationNamesSet();
      destsSet.add(rtDest.getName());
      validator.setDestinationNamesSet(destsSet);
      validator.validateRoute(rtRoute);

      RouteTable table = new RouteTable(routeTableFile);
      table.addDestination(rtDest);
      table.store();
      table.addRoute(rtRoute);
      table.store();
  }

    /**
     * Mutates the caller's route in place, lower-casing the type and renaming route-oriented keys
     * to their destination-oriented stored form; a missing key is stored under its new name with a
     * null value.
     */
    private void MapClusteringRouteToTableRoute(RouteConfig route)
            throws RouterConfigurationException
    {
        route.getProvider().setType("clustering");

        Map props = route.getProvider().getProperties();
        String destinations = (String) props.remove("name.of.routes");
        props.put("name.of.destinations", destinations);

        String unreachableRetry = (String) props.remove("unreachable.route.retry.seconds");
        props.put("unreachable.destination.retry.seconds", unreachableRetry);

        String unavailableRetry = (String) props.remove("unavailable.route.retry.seconds");
        props.put("unavailable.destination.retry.seconds", unavailableRetry);

        route.getProvider().setProperties(props);

        Validator validator = new Validator(new DestinationTemplates(destinationsTemplateFile),
              new ProviderTemplates(providersTemplateFile),
              getDestinationNamesSet(),
              getRouteNamesSet(),
              destinationsTemplateFile,
              providersTemplateFile);

        // Clustering routes are stored as a route only, with no generated destination.
        validator.validateRoute(route);

        RouteTable table = new RouteTable(routeTableFile);
        table.addRoute(route);
        table.store();
    }

    private void mapRoutingRouteToTableRoute(RouteConfig route) throws RouterConfigurationException
    {
        // Routing routes keep their properties unchanged; only the type is lower-cased to its
        // stored form.
        route.getProvider().setType("routing");

        Validator validator = new Validator(new DestinationTemplates(destinationsTemplateFile),
              new ProviderTemplates(providersTemplateFile),
              getDestinationNamesSet(),
              getRouteNamesSet(),
              destinationsTemplateFile,
              providersTemplateFile);

        validator.validateRoute(route);

        RouteTable table = new RouteTable(routeTableFile);
        table.addRoute(route);
        table.store();
    }

  public synchronized void removeRoute(String routeName, boolean force) throws RouterConfigurationException
  {
      RouteTable table = new RouteTable(routeTableFile);
      // The destination name is read before the route is removed, because afterwards the route can
      // no longer be found.
      String routeDest = getRouteDestination(table, routeName);

      RouteConfig route = new RouteConfig();
      // Dependents are routes whose clustering member list or via properties name this route; with
      // force set, removal goes ahead and those routes keep their references to it.
      String [] routeNames = getDependentRoutes(table, PROVIDER_PROPS_WITH_ROUTES, routeName);
      if (routeNames.length != 0 && !force)
      {
          StringBuffer dependentRoutes = new StringBuffer();
          for(int i=0; i < routeNames.length; i++)
          {
              dependentRoutes.append(routeNames[i] + ",");
          }
          // Drops the trailing comma, so "A,B," becomes "A,B"; this runs only when at least one
          // dependent exists.
          dependentRoutes.deleteCharAt(dependentRoutes.length() - 1);
          throw new RouterConfigurationException(resources.msg("cannot.remove.route", routeName, dependentRoutes.toString()));
      }

      route.setName(routeName);
      table.removeRoute(route);

      if (routeDest != null)
      {
          // The check runs after the route is removed, so the removed route does not count as a
          // user; the destination is deleted only when no remaining route names it.
          routeNames = getDependentRoutes(table, PROVIDER_PROPS_WITH_DESTINATIONS, routeDest);
          if (routeNames.length == 0)
          {
              DestinationConfig obsoleteDest = new DestinationConfig();
              obsoleteDest.setName(routeDest);
              table.removeDestination(obsoleteDest);
          }
      }

      // A single store at the end means a rejected removal leaves the file untouched.
      table.store();
  }

  /**
   * Builds every mapped route and then searches them by exact name, so each call rereads the table
   * and resolves every default route's destination.
   */
  public synchronized RouteConfig getRoute(String name)  throws RouterConfigurationException
  {
      if (logger.isDebugEnabled())
      {
          logger.debug("getting route named: " + name);
      }

      RouteConfig[] routes = getAllRoutes();
      for (int i = 0; i < routes.length; i++)
      {
          if (routes[i].getName().equals(name))
          {
              return routes[i];
          }
      }

      throw new RouterConfigurationException(resources.msg("no.route.found", name));
  }

  public synchronized RouteConfig[] getAllRoutes() throws RouterConfigurationException
  {
      RouteTable table = new RouteTable(routeTableFile);

      RouteConfig[] rtRoutes = table.getAllRoutes().getRoutes();
      RouteConfig[] routes = new RouteConfig[rtRoutes.length];
      for(int i=0; i < rtRoutes.length; i++)
      {
          // Any type other than "default" is treated as clustering or routing; the output keeps
          // the table's order.
          if (rtRoutes[i].getProvider().getType().equals("default"))
          {
              routes[i] = mapDefaultProviderToRoute(rtRoutes[i]);
          }
          else
          {
              routes[i] = mapClusteringOrRoutingToRoute(rtRoutes[i]);
          }
      }
      return  routes;
  }

  /**
   * Unlike the other readers, this calls load() explicitly; the method is not synchronized and is
   * also used by the constructor.
   */
  public RouteConfig[] getRouteTemplates() throws RouterConfigurationException
  {
      RouteTable rt = new RouteTable(routeTemplateFile);
      rt.load();
      RouteConfig[] routes = rt.getAllRoutes().getRoutes();
      return routes;
  }

  /**
   * Returns a destination name only for a default-provider route; clustering and routing routes,
   * and names not in the table, give null.
   */
  private String getRouteDestination(RouteTable table, String routeName)
  {
      RouteConfig[] routes = table.getAllRoutes().getRoutes();
      for (int i = 0; i < routes.length; i++)
      {
          if (routes[i].getName().equals(routeName))
          {
              if (routes[i].getProvider().getType().equals("default"))
              {
                  return (String) routes[i].getProvider().getProperties().get("name.of.destination");
              }
              else
              {
                  return null;
              }
          }
      }
      return null;
  }

    /**
     * Gets names of all routes whose properties reference the given dependent name
     * @param table the route table containing the information
     * @param propsToCheck the properties to check for the dependentName
     * @param dependentName the name referenced in the provider properties of
     * a route which may be a route or a destination
     * @return the names of the dependent routes as an array of String
     */
    private String [] getDependentRoutes(RouteTable table, String [] propsToCheck, String dependentName)
    {
        ArrayList dependentsList = new ArrayList();
        RouteConfig[] routes = table.getAllRoutes().getRoutes();

        for (int i = 0; i < routes.length; i++)
        {
            Map providerProps = routes[i].getProvider().getProperties();
            for (int j = 0; j < propsToCheck.length; j++)
            {
                String prop = (String) providerProps.get(propsToCheck[j]);
                if (prop != null)
                {
                    // Each comma-separated name in the value is compared exactly: dependentName "A"
                    // does not match the value "AB,C". The break lists each route at most once.
                    if (listContainsName(prop, dependentName))
                    {
                        dependentsList.add(routes[i].getName());
                        break;
                    }
                }
            }
        }
        return (String[])dependentsList.toArray(new String[dependentsList.size()]);
    }

    /**
     * Splits on commas and trims each entry before an exact comparison, so "A, B" contains "B" but
     * "AB,C" does not contain "A".
     */
    static boolean listContainsName(String list, String name)
    {
        String[] names = list.split(",");
        for (int k = 0; k < names.length; k++)
        {
            if (names[k].trim().equals(name))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the names of the existing destinations
     * @return the list of existing destination names
     * @throws RouterConfigurationException if a problem loading the names
     */
    private Set getDestinationNamesSet() throws RouterConfigurationException
    {
        // Returns a new mutable set each time, so the add-route paths can add a pending name
        // without touching the table.
        RouteTable table = new RouteTable(routeTableFile);
        DestinationConfig[] dests = table.getAllDestinations().getDestinations();

        HashSet destsSet = new HashSet();
        for(int i=0; i < dests.length; i++)
        {
            destsSet.add(dests[i].getName());
        }

        return destsSet;
    }

    /**
     * Gets the names of the existing routes
     * @return the list of existing route names
     * @throws RouterConfigurationException if a problem getting the names
     */
    private Set getRouteNamesSet() throws RouterConfigurationException
    {
        RouteTable table = new RouteTable(routeTableFile);
        RouteConfig[] routes = table.getAllRoutes().getRoutes();
        HashSet routesSet = new HashSet();

        for(int i=0; i < routes.length; i++)
        {
            routesSet.add(routes[i].getName());
        }

        return routesSet;
    }

    /**
     * Creates a route which points to the given destination. This is used by the mapping code
     * @param route the route to created the new route from
     * @param dest the new destination
     * @return the new route
     */
    private RouteConfig createDestinationRoute(RouteConfig route, DestinationConfig dest)
    {
        // Copies only name, description, SOAP pattern and enabled flag; attachment processing is
        // kept on the destination, and the only provider property is "name.of.destination".
        RouteConfig rtRoute = new RouteConfig();
        rtRoute.setName(route.getName());
        rtRoute.setDescription(route.getDescription());
        rtRoute.setSoapPattern(route.getSoapPattern());

        ProviderConfig provider = new ProviderConfig();
        provider.setType("default");

        Map props = new HashMap();
        props.put("name.of.destination", dest.getName());
        provider.setProperties(props);
        rtRoute.setProvider(provider);

        rtRoute.setEnabled(route.isEnabled());

        return rtRoute;
    }

    private String getJMSEndpoint(RouteConfig route)
    {
        Map props = route.getProvider().getProperties();

        // With "queue.or.topic" = "queue" and "queue.or.topic.name" = "Orders" this gives
        // "jms:queue:Orders"; a missing key is concatenated as "null". Both keys are removed from
        // the route's provider property map.
        String ep = "jms:" + props.remove("queue.or.topic") + ":" + props.remove("queue.or.topic.name");
        route.getProvider().setProperties(props);
        return ep;
    }

    /**
     * Maps the given route table route to a CapeConnect route
     * @param rtRoute the route table route to map to a CapeConnect route
     * @throws com.jalmedex.capeconnect.router.RouterConfigurationException if a problem reading configuration
     *
     * @return the newly mapped CapeConnect route
     */
    private RouteConfig mapDefaultProviderToRoute(RouteConfig rtRoute) throws RouterConfigurationException
    {
        String destinationName = (String)rtRoute.getProvider().getProperties().get("name.of.destination");
        DestinationConfig rtDest = getDestination(destinationName);

        // Any destination type other than "HTTP" is mapped as JMS.
        if (rtDest.getType().equals("HTTP"))
        {
            return mapRouteToHTTPRoute(rtRoute, rtDest);
        }
        else
        {
            return mapRouteToJMSRoute(rtRoute, rtDest);
        }
    }

    private RouteConfig mapRouteToHTTPRoute(RouteConfig rtRoute, DestinationConfig rtDest)
    {
        rtRoute.setAttachmentProcessing(rtDest.getAttachmentProcessing());

        rtRoute.getProvider().setType(rtDest.getType());
        // The properties are rebuilt from scratch: only the endpoint plus template defaults for
        // the destination type.
        Map props = new HashMap();
        props.put("destination.endpoint", rtDest.getEndpoint());
        addDefaultProps(props, (Map)routeTemplatePropsMap.get(rtDest.getType()));
        rtRoute.getProvider().setProperties(props);

        return rtRoute;
    }

    private RouteConfig mapRouteToJMSRoute(RouteConfig rtRoute, DestinationConfig rtDest)
    {
        rtRoute.setAttachmentProcessing(rtDest.getAttachmentProcessing());

        rtRoute.getProvider().setType(rtDest.getType());
        String ep = rtDest.getEndpoint();

        Map props = rtDest.getProperties();
        // Reverses getJMSEndpoint by splitting at the first and last colon: "jms:queue:Orders"
        // gives "queue" and "Orders", and "jms:queue:a:b" gives "queue:a" and "b"; an endpoint
        // without a colon makes substring throw StringIndexOutOfBoundsException.
        props.put("queue.or.topic", ep.substring(ep.indexOf(':') + 1, ep.lastIndexOf(':')));
        props.put("queue.or.topic.name", ep.substring(ep.lastIndexOf(':') + 1));
        addDefaultProps(props, (Map)routeTemplatePropsMap.get(rtDest.getType()));
        rtRoute.getProvider().setProperties(props);

        return rtRoute;
    }

    /**
     * Fills only keys that are absent, so values already set by the caller win; defaultProps must
     * be non-null, meaning a template must exist for the type, or keySet() throws
     * NullPointerException.
     */
    private void addDefaultProps(Map props, Map defaultProps)
    {
        Iterator iter = defaultProps.keySet().iterator();
        while(iter.hasNext())
        {
            String propKey = (String)iter.next();
            if (!props.containsKey(propKey))
            {
                props.put(propKey, defaultProps.get(propKey));
            }
        }
    }

    private RouteConfig mapClusteringOrRoutingToRoute(RouteConfig rtRoute)
    {
        String providerName = rtRoute.getProvider().getType();
        // Upper-casing "clustering" or "routing" restores the user-facing type, which is also the
        // key used for the template lookup below.
        rtRoute.getProvider().setType(providerName.toUpperCase());

        Map props = rtRoute.getProvider().getProperties();

        if(providerName.equals("clustering"))
        {
            // Undoes the renaming done in MapClusteringRouteToTableRoute; absent keys become
            // null-valued entries under the route-oriented names.
            String destinations = (String) props.remove("name.of.destinations");
            props.put("name.of.routes", destinations);

            String unreachableRetry = (String) props.remove("unreachable.destination.retry.seconds");
            props.put("unreachable.route.retry.seconds", unreachableRetry);

            String unavailableRetry = (String) props.remove("unavailable.destination.retry.seconds");
            props.put("unavailable.route.retry.seconds", unavailableRetry);
        }

        addDefaultProps(props, (Map) routeTemplatePropsMap.get(rtRoute.getProvider().getType()));
        rtRoute.getProvider().setProperties(props);

        return rtRoute;
    }

    /**
     * Rereads every destination from the table and matches names exactly; an unknown name,
     * including one referenced by a default route, throws.
     */
    private DestinationConfig getDestination(String name) throws RouterConfigurationException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("getting destination named: " + name);
        }

        DestinationConfig[] dests = getAllDestinations();
        for(int i=0; i < dests.length; i++)
        {
            if (dests[i].getName().equals(name))
            {
                return dests[i];
            }
        }

        throw new RouterConfigurationException(resources.msg("no.destination.found", name));
    }

    private DestinationConfig[] getAllDestinations() throws RouterConfigurationException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("getting all destinations:");
        }
        RouteTable table = new RouteTable(routeTableFile);
        return table.getAllDestinations().getDestinations();
    }
}
