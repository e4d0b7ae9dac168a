package com.jalmedex.capeconnect.router.provider;

import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.capeconnect.router.handler.wsr.WSRoutingHandler;
import com.jalmedex.capeconnect.router.handler.wsr.WSRoutingPathHelper;
import com.jalmedex.capeconnect.router.wsr.Path_t;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.uid.UUIDGenerator;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;

/**
 * Provider that sends each message along one fixed WS-Routing path built from its configuration.
 * The forwarding itself is done by the WSRoutingHandler found among the routing handlers.
 */
public class RoutingProvider 
      extends AbstractConfigurableProvider
{

  private final static Logger logger = 
        LogControl.getLogger(RoutingProvider.class);
        
  private final static I18NHelper resources = 
        I18NHelper.getInstance(RoutingProvider.class);
  
  /**
   * The forward path needs at least two via routes. The reverse path may have none, so a missing
   * reverse property is accepted.
   */
  private final static int MIN_REQUIRED_FWD_ROUTES = 2;
  private final static int MIN_REQUIRED_REV_ROUTES = 0;

  
  protected ClusteringProviderDestinationsStatus destinationsStatus;
  protected Path_t routingPath;
  protected WSRoutingHandler wsrRoutingHandler;



  /**
   * Builds routingPath and finds wsrRoutingHandler. Both must be set before processSoapCall runs.
   * Any failure that is not already an RCE is wrapped with this route's name.
   */
  public void compile ( Set destinationNameSet, Set routeNameSet )
        throws RouterConfigurationException
  {
    try {
      // get the WSRouting Handler for later retrieval
      wsrRoutingHandler= getWSRRoutingHandler();
      
      // get the specific properties we use
      Map providerProps= providerConfig.getProperties();
      String fwdNames= (String)providerProps.get( "route.message.via");
      String revNames= (String)providerProps.get( "route.message.reverse.via");
      String from= (String)providerProps.get( "route.message.originator.id");
      String action= (String)providerProps.get( "route.message.action");
      String routerHub= (String)providerProps.get( "route.hub.is.router");

      // check that we got the required properties
      checkPropertyIsNotNullorEmpty( "route.message.via", fwdNames);
      // The reverse property is not checked here, because an empty reverse path is legal.
      checkPropertyIsNotNullorEmpty( "route.message.originator.id", from);
      checkPropertyIsNotNullorEmpty( "route.message.action", action);
      checkPropertyIsNotNullorEmpty( "route.hub.is.router", routerHub);
      
      // Only "true", in any case, makes this router a hub. Any other non-empty value means false.
      boolean routerIsRoutingHub= (Boolean.valueOf( routerHub)).booleanValue();
      
      
      // get the forward route endpoints, specified as a comma separated list of route names.
      String[] fwdEndpoints= getRouteEndpoints( "route.message.via", fwdNames, MIN_REQUIRED_FWD_ROUTES,
                                                routeNameSet, true, routerIsRoutingHub);
      // get the reverse route endpoints too, also a comma separated list of route names.
      String[] revEndpoints= getRouteEndpoints( "route.message.reverse.via", revNames, MIN_REQUIRED_REV_ROUTES,
                                                routeNameSet, false, false);  // no we do not put the router in the reverse direction
      // construct the routing path details an leave the other stuff to be set up by the router provider.
      routingPath= WSRoutingPathHelper.createPath( action, null, fwdEndpoints, revEndpoints, from, null);
      
      if( logger.isDebugEnabled()) {
        logger.debug( new StringBuffer( "routing provider path is:\n")
                          .append( WSRoutingPathHelper.getPathAsString( routingPath)).toString());
      }
      
      // now validate the path we created. This isn't strictly necessary but will flag up any inconsistency
      // in the path early.
      WSRoutingPathHelper.validatePath( routingPath, false); // do not require reverse path
    }
    catch( RouterConfigurationException re) {   // feed it back up if it's an RCE
      // Rethrown unchanged so that its own message is kept rather than replaced by the generic
      // setup error below.
      throw re;
    }
    catch( Exception e) {   // wrap any other exceptions as RCEs
      String message= resources.msg( "routing.provider.setup.error", routeName);
      throw new RouterConfigurationException( message, e);
    }
  }




  public void init()
        throws RouterConfigurationException
  {
    // do nothing for now
  }
  
  


  //
  // Service up the request to one of the routing handlers in the list.
  // The one we are interested in is the WSRoutingHandler, found above in 
  // its routing handlers via getWSRRoutingHandler()
  //
  public SOAPMessageContext processSoapCall( SOAPMessageContext requestContext)
          throws SOAPException
  {
    // add the path to the header, then call the handler to do all the work.
    synchronized( routingPath) {
      // All calls share the one path object. Setting the id and applying the path under the same
      // lock stops another call from replacing the id while setPath reads the path.
      routingPath.setId( UUIDGenerator.getDefaultInstance().newUUID().toString());
      requestContext= WSRoutingPathHelper.setPath( requestContext, routingPath);
    }
    
    // clear the WSR path property before dispatching.
    requestContext.setProperty( "WSR_PATH_PROP", null);
            
    // dispatch it off via the WS Routing handler
    return wsrRoutingHandler.processSoapCall( requestContext);
  }






  // ------------------------------------------------------------
  //
  //    Implementation details
  //
  // ------------------------------------------------------------

  
  //
  // Scan through our routing handlers to find the one we want, which is the WSRoutingHandler.
  // Barf if it can't be found.
  //
  private WSRoutingHandler getWSRRoutingHandler()
        throws RouterConfigurationException
  {
    // The first WSRoutingHandler in array order is used, and any later ones are ignored.
    for( int i= 0; i < routingHandlers.length; i++) {
      if( routingHandlers[ i] instanceof WSRoutingHandler) {
        return (WSRoutingHandler)routingHandlers[ i];
      }
    }
    
    String message= resources.msg( "routing.no.wsr.handler", WSRoutingHandler.class.getName());
    logger.error( message);
    throw new RouterConfigurationException( message);
  }
  

 
  //
  // Parse out the named route from the comma separated properties and change them to 
  // endpoints pointing at the router instance that serves each route
  //
  private String[] getRouteEndpoints( String propertyName, String commaSeparatedPropertyValue, int minRequiredValues,
                                      Set routeNameSet, boolean insertRouterEndpoint, boolean useRouterAsHub)
        throws RouterConfigurationException
  {
    // first check if we have any routes for this property; a missing property means no routes
    StringTokenizer st= new StringTokenizer( commaSeparatedPropertyValue == null ? "" : commaSeparatedPropertyValue, ",");
    // A null property counts as zero tokens. Empty tokens are skipped, so "a,,b" counts as 2.
    // Names are not trimmed, so " b" does not match "b".
    if( st.countTokens() < minRequiredValues) {
      String msg= resources.msg( "routing.insufficient.routes", new Object[] { propertyName, routeName, 
                                                                               (new StringBuffer( "").append( minRequiredValues)).toString()});
      if( logger.isDebugEnabled()) {
        logger.error( msg);
      }
      throw new RouterConfigurationException( msg);
    }
    
    ArrayList endpoints= new ArrayList();
    
    // add the router endpoint to the front of the list. Note there could be more than one, but
    // we just take the first one for now.
    if( insertRouterEndpoint) {
      // The forward path always starts at this router's first URL.
      endpoints.add( routerURLs[ 0]);
    }
    
    // add each of the hops, checking each token against the list of configured route names for the router table.
    while( st.hasMoreTokens()) {
      // if any of the routes don't exist in the router table, then barf. It's illegal to add
      // routes that don't exist.
      String viaRouteName= st.nextToken();
      // Every via name must be a route in the current table. An unknown name fails the whole
      // compile.
      if( !routeNameSet.contains( viaRouteName)) {
        String msg= resources.msg( "unknown.provider.route", new Object[] { routeName, viaRouteName});
        logger.error( msg);
        throw new RouterConfigurationException( msg);
      }
      
      // now, is it legal for this route to reference itself in the via property? - no!
      if( viaRouteName.equals( routeName)) {
        String msg= resources.msg( "illegal.provider.route", new Object[] { routeName});
        logger.error( msg);
        throw new RouterConfigurationException( msg);
      }
      
      
      // add the endpoint such that it points to the instance of the router that serves the 
      // route - i.e., do a lookup the route name.
      endpoints.add( getRouteEndpoint( viaRouteName, routerURLs));
      
      // if we are a routing hub, then insert our endpoint into the list to force via->router->via->router
      if( useRouterAsHub && st.hasMoreTokens()) {
        // For via "a,b,c" as a hub the result is [router, a, router, b, router, c], with no router
        // after the last hop. Without the hub it is [router, a, b, c].
        endpoints.add( routerURLs[ 0]);
      }
    }
    
    // now convert the list into an array of strings
    return (String[])endpoints.toArray( new String[ endpoints.size()]);
  }
  
}
