package com.jalmedex.capeconnect.router.route;

import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.capeconnect.router.destination.ConfigurableDestination;
import com.jalmedex.capeconnect.router.destination.DestinationInterceptor;
import com.jalmedex.capeconnect.router.handler.RoutingHandler;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;
import com.jalmedex.capeconnect.soap.SoapParserWriter;
import com.jalmedex.dynread.dirscan.FileListScanListener;
import com.jalmedex.dynread.dirscan.FileListScanner;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the compiled destinations and routes, and recompiles them whenever the route table or
 * either template file changes.
 */
public class RouteManager 
      implements FileListScanListener
{

  private final static Logger logger = 
        LogControl.getLogger( RouteManager.class);

  private final static I18NHelper resources = 
        I18NHelper.getInstance( RouteManager.class);


  
  private Set routeNameSet;
  private Set destinationNameSet;
  /**
   * Replaced as a whole by each successful compile, and set to null after a failed one.
   */
  private Map routeMap= new HashMap( 211);
  private Map destinationMap= new HashMap( 211); // ConfigurableDestination
  private ArrayList destinationInterceptorList= new ArrayList();
  private RouteTableCompiler routeTableCompiler;
  /**
   * Non-null while the last compile failed. Every map lookup rethrows it instead of reading the
   * maps.
   */
  private RouterConfigurationException badRouterTableException;
  private FileListScanner scanner;




  public RouteManager( File routeTableFile, File destinationTemplateFile, File providerTemplateFile, 
                       SoapParserWriter soapParserWriter, RoutingHandler[] handlers, String[] routerURLs)
  {
    routeTableCompiler= new RouteTableCompiler( routeTableFile, destinationTemplateFile, providerTemplateFile, 
                                                soapParserWriter, handlers, routerURLs, this);
                                                
    // compile the router table now, we should do this anyway.
    updateRouterTable();                                          
                                                
    // the file scanner will monitor the file system to watch for updates to the
    // routertable config file, provider and destination template files.
    // The file list scanner takes an array of files to monitor, checked every 5 seconds.
    scanner= new FileListScanner( new File[]{ routeTableFile, 
                                              destinationTemplateFile, 
                                              providerTemplateFile}, 
                                  5, this);
    // Started only after the first compile, so that compile runs on the constructing thread. The
    // files are then checked every 5 seconds until dispose.
    scanner.start();               
  }



  //
  // Called to halt the thread that's checking the files in the background for changes.
  //                           
  public void dispose()
  {
    scanner.close();
  }
  
  
  
  //
  // The listener has noticed that one of the files, either the destination 
  // template or the provider template or the router table, have changed.
  // Thus, we have to reload the route table, and recompile all the destination and
  // providers that depend on the destination template, etc.
  //
  // The badRouterTableException variable is not cleared here. updateRouterTable clears it under
  // its lock once the changed table has compiled, so it is never null while the maps are null.
  //
  public void filesChanged( FileListScanner scanner, List changedFiles)
  {
    // now recompile the router table with the new info
    updateRouterTable();
  }
  

  /**
   * Adding the same interceptor twice has no effect. It is added to the current destinations and
   * kept in the list so that later recompiles add it again. If a destination throws, the
   * interceptor is not remembered.
   */
  public synchronized void addDestinationInterceptor( DestinationInterceptor interceptor)
        throws RouterConfigurationException
  {
    // do nothing if we already have the interceptor in our list
    if( destinationInterceptorList.contains( interceptor)) {
      return;
    }
    
    // add the interceptor to all the currently built destinations
    if( destinationMap != null) {
      // After a failed compile the map is null, so the interceptor is only kept in the list. It is
      // applied after the next successful compile.
      Iterator iter= destinationMap.values().iterator();
      while( iter.hasNext()) {
        ( (ConfigurableDestination)iter.next()).addDestinationInterceptor( interceptor);
      }
    }
    
    // also remember it in our list for the future when the tables are sucessfully recompiled
    destinationInterceptorList.add( interceptor);
  }



  public synchronized void removeDestinationInterceptor( DestinationInterceptor interceptor)
  {
    // remove it from our list
    destinationInterceptorList.remove( interceptor);
  
    // and remove it from all the known destinations
    if( destinationMap != null) {
      Iterator iter= destinationMap.values().iterator();
      while( iter.hasNext()) {
        ( (ConfigurableDestination)iter.next()).removeDestinationInterceptor( interceptor);
      }
    }
  }
  
  


  
  // ------------------------------------------------------------------------------------
  //
  //    Destination and route lookup
  //
  // ------------------------------------------------------------------------------------

  /**
   * @return the given destination by name
   */
  public ConfigurableDestination getDestination( String destinationName)
        throws RouterConfigurationException
  {
    // After a failed compile the maps are null, so the stored exception is thrown instead of
    // returning a lookup from them.
    if( badRouterTableException != null) {
      throw badRouterTableException;
    }
    
    return (ConfigurableDestination)destinationMap.get( destinationName);
  }
  
  
  public SoapMessageProcessor getRoute( String routeName)
        throws RouterConfigurationException
  {
    if( badRouterTableException != null) {
      throw badRouterTableException;
    }
    
    return (SoapMessageProcessor)routeMap.get( routeName);
  }


  /**
   * Retrieves a destination or route by name
   */
  public SoapMessageProcessor getDestinationOrRoute( String name)
        throws RouterConfigurationException
  {
    if( badRouterTableException != null) {
      throw badRouterTableException;
    }
    
    // is it a destination?
    Object destination= destinationMap.get( name);
    // When a name is both a destination and a route, the destination wins.
    if( destination != null) {
      return (SoapMessageProcessor)destination;
    }
    
    // must be a route...
    return (SoapMessageProcessor)routeMap.get( name);
  }
  
  
  
  
  //
  // Check if the route is in the known name set.
  //
  public boolean isRouteInTable( String routeName)
  {
    // The name set keeps whatever the last preCompileRoutes returned, even when a later compile
    // step failed.
    return routeNameSet != null && routeNameSet.contains( routeName);
  }
  
  
  
  
  // ------------------------------------------------------------------------------------
  //
  //    Utility methods
  //
  // ------------------------------------------------------------------------------------
  
  // Compile all the destinations and routes and add any global destination
  // interceptors to the destinations
  private synchronized void updateRouterTable() 
  {    
    // Synchronized with interceptor add and remove, so neither walks a map while it is being
    // replaced. Names are pre-compiled first so that cross references can be checked. Destinations
    // are compiled before routes because routes are built from destinationMap.
    try {
      logger.info( "compiling router table.");

      // Load the route table.
      routeTableCompiler.loadRouteTable();
      
      // Pre-compile the route names and destination names so that validation
      // of all routes/destinations relationships can take place during compilation
      routeNameSet= routeTableCompiler.preCompileRoutes();
      destinationNameSet= routeTableCompiler.preCompileDestinations();

      // Create a map containing all the destinations in the router configuration file
      destinationMap= routeTableCompiler.compileDestinations();                                   

                                          
      // Create a map containing all the routes in the router configuration file
      routeMap= routeTableCompiler.compileRoutes( destinationMap, destinationNameSet, routeNameSet);                                   
                                          
                
      // Perform post compilation tasks on the routes.
      routeTableCompiler.postCompileRoutes( routeMap);
      
      // add the cached global destination interceptors to all the destinations just compiled.
      addDestinationInterceptors();
      
      logger.info( "router table compiled correctly.");
      // Cleared only after every step has succeeded.
      badRouterTableException= null;
    }
    catch( RouterConfigurationException e) {
      // Both maps are dropped so that no half-built table is served. Lookups now throw the stored
      // exception.
      routeMap= null;
      destinationMap= null;
      
      // build the error message and print it.
      String errorMsg= resources.msg( "compile.error");
      if( logger.isDebugEnabled()) {
        logger.error( errorMsg, e);
      }
      else {
        logger.error(new StringBuffer(errorMsg).append( ":").append(e.getMessage()).toString());
      }
      
      // stash the RCE away in case someone comes looking for the maps...
      badRouterTableException= e;
    }
  }


  //
  // Goes through the list of destinations and adds the global interceptors that we have cached.
  //
  private void addDestinationInterceptors() throws RouterConfigurationException
  {
    // for each destination recently built add the interceptor list
    Iterator iter= destinationMap.values().iterator();
    while( iter.hasNext()) {
      ConfigurableDestination destination= (ConfigurableDestination)iter.next();
      
      // add each interceptor we have cached.
      for( int i= 0; i < destinationInterceptorList.size(); i++) {
        // Each destination gets every cached interceptor, in the order they were registered.
        destination.addDestinationInterceptor( (DestinationInterceptor)destinationInterceptorList.get( i));
      }
    }
  }
  
}
