package com.jalmedex.capeconnect.transport.manager;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.integration.IntegrationChangeEvent;
import com.jalmedex.capeconnect.integration.IntegrationChangeListener;
import com.jalmedex.capeconnect.integration.IntegrationClassLoader;
import com.jalmedex.capeconnect.integration.IntegrationRegistry;
import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.capeconnect.module.Module;
import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.transport.EndpointProvider;
import com.jalmedex.capeconnect.transport.ITransportListenerInfo;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportHandlerFactory;
import com.jalmedex.capeconnect.transport.TransportListener;
import com.jalmedex.capeconnect.wscontainer.IWSContainer;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.management.MonitorAgentFactory;
import com.jalmedex.management.MonitoringException;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p><i>TransportManager</i> is the entry point for Cape Connect's transport
 * functionality.</p>
 * <p><i>TransportManager</i> is a Cape Connect <i>Module</i> which receives
 * transport definitions and their associated properties in its start
 * parameters. For each definition the <i>TransportManager</i> will load a
 * <i>TransportListener</i> implementation and initialize it with those
 * properties. The loaded <i>TransportListener</i> is then associated with a
 * <i>TransportHandler</i>, which is also loaded according to the definition.</p>
 */
public class TransportManager
        implements Module, IntegrationChangeListener, EndpointProvider {

    /**
     * Not static, because the logger is named after this manager instance.
     */
    private      Logger                             logger                  ;
    private static final I18NHelper                 resources               = I18NHelper.getInstance( TransportManager.class );
    private      String                             name                    ;
    private      String                             host                    ;
    private      TransportManagerParams             params                  ;
    private      CCMessageProcessor                 processor               ;
    private      IntegrationRegistry                integrationRegistry     ;
    private      ModuleRegistry                     moduleRegistry          ;
    private      String                             wsContainerModuleName   ;
    /**
     * Keyed by definition name. transportInfoMap holds only the infos that registered successfully
     * with the monitoring agent.
     */
    private final Map                               transportListeners      = CollectionsFactory.createMap( 7 ) ;
    private final Map                               transportInfoMap        = CollectionsFactory.createMap( 7 ) ;

    /**
     * Constructor.
     * @param theName aString containing the name for the
     *               <i>TransportManager</i>, which is also used as the
     *               logger name.
     */
    public TransportManager( final String theName ) {
        this.name = theName ;
        this.logger = LogControl.getLogger( theName ) ;
    }

    /**
     * @see com.jalmedex.capeconnect.module.Module#getName()
     */
    public String getName() {
        return name ;
    }

    /**
     * Provides an implementation of <tt>EndpointProvider.getServerApplicationContext()</tt>.
     * @param  appName String - the name of the deployed application whose
     *         <tt>ServerApplicationContext</tt> is requested.
     * @return ServerApplicationContext object for named application,
     *         or <tt>null</tt> if no such context exists.
     * @see com.jalmedex.capeconnect.transport.EndpointProvider#getServerApplicationContext(String)
     */
    public ServerApplicationContext getServerApplicationContext(String appName) {
        // Requires start() to have run, and the WS container module must implement IWSContainer or
        // this cast fails.
        return ((IWSContainer)processor).getServerApplicationContext(appName);
    }

    /**
     * @see com.jalmedex.capeconnect.module.Module#start(ModuleRegistry, Object)
     */
    public synchronized void start( final ModuleRegistry aRegistry,
                                    final Object      theModuleParms )
                        throws ModuleException {
        // The module parameters must be a TransportManagerParams, or this cast throws
        // ClassCastException.
        this.params = ( TransportManagerParams ) theModuleParms ;
        if( logger.isDebugEnabled() ) {
            logger.debug( new StringBuffer().append( "TransportManager starting with params " ).append(this.params)
                          .toString() ) ;
        }
        this.moduleRegistry = aRegistry ;
        this.host = this.params.getHost();
        // A blank configured host falls back to the local host name, then to "localhost".
        // fixupEndpoints writes this host into every endpoint URL.
        if ( StringUtils.isNullOrEmpty( this.host , true ) ) {
            try {
                this.host = InetAddress.getLocalHost() . getHostName () ;
            }
            catch ( final UnknownHostException e ) {
                this.host = "localhost" ;
            }
        }
        // This must be resolved before the transports load, because createListener builds each
        // class loader from this registry's integrations.
        this.integrationRegistry = ( IntegrationRegistry ) aRegistry.getModule( this.params. getIntegrationModuleName() ) ;
        if( this.integrationRegistry == null ) {
            throw new ModuleException( resources.msg( "transportmgr.error.integration" ) ) ;
        }
        this.integrationRegistry.addIntegrationChangeListener( this ) ;
        this.wsContainerModuleName = this.params.getWSContainerModuleName() ;
        // This is resolved before the loop because createListener falls back to
        // wsContainerModuleName as a listener's processor.
        this.processor = ( CCMessageProcessor ) aRegistry.getModule( this.wsContainerModuleName ) ;
        if( this.processor == null ) {
            this.integrationRegistry.removeIntegrationChangeListener( this ) ;
            throw new ModuleException( resources.msg( "transportmgr.error.wscontainer" ) ) ;
        }
        final TransportListenerDefinition[] _transportDefs = this.params.getTransportDefs() ;
        // A definition that fails to load is logged and skipped; the rest still load and start()
        // does not fail.
        for( int i = 0 ; i < _transportDefs.length ; i++ ) {
            TransportListener _listener = null ;
            try {
                _listener = loadTransport( _transportDefs[ i ] ) ;
            }
            catch( Exception e ) {
                if ( _listener != null )
                    logger.error( resources.msg( "transportmgr.error.listener.start" , _listener.getName(), e.getLocalizedMessage() )
                                , e);
                else
                    logger.error( resources.msg( "transportmgr.error.listener.start" , _transportDefs[i].getListenerClassName(), e.getLocalizedMessage() )
                                , e);
            }
        }
        logger.info( resources.msg( "transportmgr.info.start", this.name ) ) ;
    }

    /**
     * @see com.jalmedex.capeconnect.module.Module#stop()
     */
    public synchronized void stop() throws ModuleException {
        // Requires a prior successful start, since integrationRegistry is only set there.
        this.integrationRegistry.removeIntegrationChangeListener( this ) ;
        this.integrationRegistry = null ;
        final Iterator _iter = this.transportListeners.values().iterator() ;
        while( _iter.hasNext() ) {
            TransportListener _listener = null ;
            // A listener that fails to stop is logged and the loop moves on; the map is cleared
            // once every listener has been visited.
            try {
                _listener = ( TransportListener ) _iter.next() ;
                _listener.stop() ;
                logger.info( resources.msg( "transportmgr.info.listener.stop", _listener.getName() ) ) ;
            }
            catch( TransportException e ) {
                logger.error( resources.msg( "transportmgr.error.listener.stop", _listener.getName(), e.getLocalizedMessage() )
                            , e ) ;
            }
        }
        this.transportListeners.clear() ;
        logger.info( resources.msg( "transportmgr.info.stop", this.name ) ) ;
    }

    /**
     * Provides an implementation of <i>EndpointProvider.getEndpoints()</i>.
     * @param  appName String - the name of the application for which endpoints are requested.
     * @return String[] array of endpoint URLs available for use by clients when communicating
     *         with Cape Connect.
     * @see com.jalmedex.capeconnect.transport.EndpointProvider#getEndpoints(String)
     */
    public String[] getEndpoints(final String appName) {
        /*
         * We use a set to store our endpoints. This ensures endpoints
         * will not be duplicated.
         */
        final Set endpointStore = CollectionsFactory.createSet(11);

        /*
         * First, if there is a context for the application, we extract
         * the endpoints directly from its ports.
         */
        final ServerApplicationContext serverApplicationCtx =
            ((IWSContainer)this.processor).getServerApplicationContext( appName ) ;
        // When the application has a context, only its port endpoints are used and the loaded
        // transports are not consulted.
        if (serverApplicationCtx != null) {
            ServiceInfo sInfo = serverApplicationCtx.getServiceInfo();
            Iterator iter = sInfo.getPorts();
            while (iter.hasNext()) {
                PortInfo info = (PortInfo)iter.next();
                String endpoint = info.getEndpoint();
                if (endpoint != null) {
                    endpointStore.add(info.getEndpoint());
                }
            }

        /*
         * Second, the old way of gathering endpoints against the loaded
         * transports now can only occur if the context is null, if there
         * exists no context with the appName.
         */
        } else {
            final Iterator iter = this.transportListeners.values().iterator();
            while ( iter.hasNext() ) {
                final TransportListener listener =  (TransportListener) iter.next();

                final String endpoint = listener.getEndpoint(appName);
                // Listeners that report no endpoint, or an empty one, for this application are
                // skipped.
                if ( endpoint != null && endpoint.length() > 0 )
                    endpointStore.add(endpoint);

            }
        }

        String[] endpoints = new String[endpointStore.size()];

        int i=0;
        Iterator iter = endpointStore.iterator();
        while ( iter.hasNext() ) {
            endpoints[i++] = (String) iter.next();
        }

        // Duplicates are removed before the host is rewritten, so two endpoints that differ only
        // by host both appear in the result.
        fixupEndpoints( endpoints ) ;

        return endpoints;
    }

    /**
     * Replaces the host of each endpoint URL with the configured host.
     */
    private void fixupEndpoints( final String[] endpoints ) {
        if ( endpoints == null  || this.host == null )
            return ;

        for ( int i = 0 ; i < endpoints.length ; i++ ) {
            try {
                final URL url = new URL( endpoints[ i ] ) ;
                if ( this.host. equals( url.getHost() ) )
                    continue ;
                final URL newURL = new URL( url.getProtocol() , this.host , url.getPort() , url.getFile() ) ;
                endpoints[ i ] = newURL.toExternalForm() ;
            }
            catch ( MalformedURLException e ) {
                // try other endpoints
            }
        }
    }

   /**
    * @param   transportName String
    * @return  TransportListener or null if no transport of transportName
    */
   public TransportListener getTransportByName( final String transportName )
   {
        return  (TransportListener)transportListeners.get(transportName);
   }

   /**
    * Return the TransportListenerDefinition with the given name
    * @param transportName
    * @return TransportListenerDefinition with the give name or null if no such transport defn present
    */
   public TransportListenerDefinition getTransportDefinitionByName( final String transportName ) {
       return params.getTransportDefByName( transportName ) ;
   }

   /**
    * Starts the named transport.
    * @param transportName
    * @throws TransportException if there is no transport definition for the
    *         name, or the transport is disabled
    */
   public synchronized void startTransport(final String transportName) throws TransportException {
       // Only the definition is checked. A defined, enabled transport with no loaded listener
       // passes, and startTransportListener then does nothing.
       final TransportListenerDefinition transportDef = getTransportDefinitionByName(transportName);
       if (transportDef == null ) {
           throw new TransportException(resources.msg( "transportmgr.error.no_such_transport" , transportName))  ;
       }
       if (!transportDef.isEnabled() ) {
           throw new TransportException(resources.msg( "transportmgr.error.start_disabled_transport" , transportName))  ;
       }

       startTransportListener(getTransportByName(transportName));
   }


    private void startTransportListener(final TransportListener listener)
        throws TransportException {

        if (listener != null) {
            // The endpoint shown in the log is the one for an empty application name.
            listener.start();
            logger.info(
                resources.msg( "transportmgr.info.listener.start",
                                listener.getName(), listener.getEndpoint("") ) ) ;
        }
    }

    /**
     * Stops the named transport, if it is loaded.
     * @param transportName
     * @throws TransportException if the transport is the protected one
     */
    public synchronized void stopTransport( final String transportName ) throws TransportException {

            // The protected transport can never be stopped. Any other name with no loaded listener
            // is a no-op.
            final String protectedTransport = params.getProtectedTransport();
            if (protectedTransport != null && protectedTransport.equals(transportName)) {
                throw new TransportException( resources.msg( "transportmgr.error.default.stop" )) ;
            }

            final TransportListener _listener = getTransportByName( transportName ) ;
            if (_listener != null) {
                _listener.stop() ;
                logger.info(
                            resources.msg(
                                "transportmgr.info.listener.stop",
                                _listener.getName() ) ) ;
            }
    }


    /**
    * Returns true if the named transport is defined and enabled.
    * @param transportName
    * @return true if the named transport is defined and enabled, false
    *         otherwise
    */
   public synchronized boolean isTransportEnabled( final String transportName ) {
        // This reflects the definition only, not whether a listener is loaded or running.
        final TransportListenerDefinition transportDef =
            getTransportDefinitionByName( transportName ) ;

        if( transportDef != null ) {
            return transportDef.isEnabled() ;
        }

        return false;
   }


   /**
    * Load the definition of a transport
    * If there is a transport with the same name, it is replaced.
    * @param aDefinition
    * @return the transport listener loaded
    */
   public synchronized TransportListener loadTransport(
                                       final TransportListenerDefinition
                                             aDefinition) throws Exception {

       final String _name = aDefinition.getName() ;

       // don't overwrite the protected transport, ever
       if (this.transportListeners.containsKey( _name ) &&
           this.params.getProtectedTransport() != null &&
           this.params.getProtectedTransport().equals( _name )
           ) {
          throw
              new TransportException(
                                     resources
                                     .msg("transportmgr.error.default.load"));
             }

       // The definition is stored before createListener runs, so it stays stored even if creating
       // the listener throws.
       this.params.storeTransportDef( aDefinition ) ;

       // createListener stops any listener already loaded under this name before building the new
       // one.
       final TransportListener _listener = createListener( aDefinition, this.processor ) ;

       // This replaces the previous listener under the same name.
       this.transportListeners.put( _name, _listener ) ;

       boolean isEnabled = aDefinition.isEnabled();
       String enabled = isEnabled? resources.msg( "transportmgr.extra.enabled" ) :
                                   resources.msg( "transportmgr.extra.disabled" );

       logger.info( resources.msg( "transportmgr.info.listener.loaded",
                                   _name, enabled ) ) ;

       // Disabled transports are loaded but not started; startTransport refuses them later.
       if (isEnabled) {
          startTransportListener(_listener);      // start listening as soon as possible.
       }

       /*
         * Register the listener's info with the monitoring agent so some
         * statistics can be viewed.
       */
       ITransportListenerInfo transportInfo = _listener.getTransportListenerInfo();
       // The info is remembered only if registration succeeded, so removeTransport unregisters
       // only what was registered.
       if ( transportInfo != null ) {
           if ( registerComponent( _name , transportInfo ) )
               this.transportInfoMap.put( _name , transportInfo ) ;
       }

       return _listener;
   }

   /**
    * unload the transport with the given definition
    * @param aDefinition definition that we wish to unload
    * @throws Exception if the transport is the protected one, or a problem removing
    */
   public synchronized void removeTransport( final TransportListenerDefinition aDefinition ) throws Exception {
         final String _name = aDefinition.getName() ;

         // don't remove the protected transport, ever
         if (this.params.getProtectedTransport() != null && this.params.getProtectedTransport().equals( _name )) {
            throw
            new TransportException(
               resources.msg("transportmgr.error.default.remove"));
         }

         // stop the transport
         final TransportListener _listener = getTransportByName( _name );
         if (_listener != null) {
            _listener.stop();
         }

         /*
          * Remove the transport listener from the stats list.
          */
         final Object transportInfo = this.transportInfoMap.remove( _name ) ;
         if ( transportInfo != null) {
             unregisterTransportInfoObject( transportInfo ) ;
         }

         this.params.removeTransportDef( aDefinition ) ;

         // The listener is removed from the map last, after it is stopped and its definition
         // dropped.
         this.transportListeners.remove( _name ) ;
   }


   /**
    * @see com.jalmedex.capeconnect.integration.IntegrationChangeListener#integrationChanged(IntegrationChangeEvent)
    */
   public void integrationChanged( final IntegrationChangeEvent event ) {
   }


   /**
    * Load up an instance of the transport described by aDefinition, and associate
    * the concrete message handler.
    * If the definition names neither a processor module nor a handler class,
    * the WS Container module is used as the processor.
    * @param aDefinition
    * @param aProcessor  not used
    * @return the initialized transport listener
    * @throws Exception
    */
   protected TransportListener createListener( final TransportListenerDefinition aDefinition
                                             , final CCMessageProcessor aProcessor
                                   ) throws Exception {
       // This is the listener currently loaded under this name, if any. It is stopped here but
       // replaced in the map only by loadTransport.
       TransportListener _result          = getTransportByName( aDefinition.getName() ) ;
       TransportHandler  _handlerImpl     ;
       Class             _transpListener  ;

       if( _result != null ) {
           _result.stop() ;
       }

       final String _className = aDefinition.getListenerClassName() ;
       // Each transport gets its own loader over the definition's libraries and all current
       // integrations, with this class's loader as parent.
       ClassLoader _transpClassLoader = IntegrationClassLoader.create( aDefinition.getLibraries()
                                              , integrationRegistry.getIntegrations()
                                              , TransportManager.class.getClassLoader()
                                              , false
                                              );
       if ( logger.isDebugEnabled() )
           logger.debug( new StringBuffer()
                               .append( "loading " )
                               .append( _className )
                               .append( " with " )
                               .append( _transpClassLoader )
                               .toString()
                       );

       // Saved so that the finally block restores it even when loading, instantiation or init
       // throws.
       ClassLoader _currentCtxCl = Thread.currentThread().getContextClassLoader();
       try {
           //
           // use the transport classloader as context classloader while loading
           Thread.currentThread().setContextClassLoader( _transpClassLoader );
           // Passing true runs the listener's static initializers here, while the transport loader
           // is the context loader.
           _transpListener  =  Class.forName( _className , true , _transpClassLoader );
           // The listener class needs an accessible no-argument constructor.
           _result          = ( TransportListener ) _transpListener.newInstance();
           String processorModuleName = aDefinition.getProcessorModuleName();
           // The WS container becomes the processor only when both the processor module name and
           // the handler class are empty. A named handler class with no module name keeps the
           // empty name.
           if ( processorModuleName.length() == 0 && aDefinition.getHandlerClass().length() == 0 ) {
             processorModuleName = this.wsContainerModuleName;
           }
           _handlerImpl = TransportHandlerFactory.createTransportHandler(
                                      aDefinition.getHandlerClass()
                                    , _transpClassLoader
                                    , aDefinition.getName()
                                    , moduleRegistry
                                    , processorModuleName
                                    , this
                                    ) ;
           // init runs inside the try, so it also sees the transport loader as the context loader.
           _result.init( aDefinition.getName()
                       , _handlerImpl
                       , aDefinition.getProperties()
                       , _transpClassLoader ) ;

       } finally {
           //
           // restore context classloader
           Thread.currentThread().setContextClassLoader( _currentCtxCl );
       }
       return _result ;
   }

   /**
    * @return Returns the host.
    */
   public String getHost() {
      return this.host;
   }
   /**
    * @param aHost The host to set.
    */
   public void setHost(String aHost) {
      this.host = aHost;
   }

   /**
    * register the given component info object with the monitoring agent
    * @param name  unique name for this managed component
    * @param transportInfo metadata about this component
    * @return true if registered successfully
    */
   private boolean registerComponent(String name, Object transportInfo)
   {
      // A MonitoringException is logged and reported as false; the caller still keeps the loaded
      // listener.
      boolean registered = false;
      try
      {
          MonitorAgentFactory.getMonitorAgent()
          .registerComponent(transportInfo, name, true);
          registered = true;
      }
      catch (MonitoringException monExc)
      {
          logger.error(resources.msg("managedcallcontroller.error.register_stats",
                               name, monExc.getMessage()), monExc);
      }
      return registered;
   }

   private void unregisterTransportInfoObject(Object transportInfo) {
       MonitorAgentFactory.getMonitorAgent().unregisterComponent(transportInfo);
   }
}
