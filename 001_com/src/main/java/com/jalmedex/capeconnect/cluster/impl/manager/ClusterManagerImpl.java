package com.jalmedex.capeconnect.cluster.impl.manager;

import com.jalmedex.capeconnect.cluster.config.ClusterConfig;
import com.jalmedex.capeconnect.cluster.impl.member.ClusterMemberFactoryImpl;
import com.jalmedex.capeconnect.cluster.manager.ClusterManager;
import com.jalmedex.capeconnect.cluster.member.ClusterMember;
import com.jalmedex.capeconnect.cluster.member.ClusterMemberFactory;
import com.jalmedex.capeconnect.cluster.member.ClusterMemberServices;
import com.jalmedex.capeconnect.cluster.member.ClusterServicesLocator;
import com.jalmedex.capeconnect.cluster.member.MemberConstants;
import com.jalmedex.capeconnect.cluster.member.MemberException;
import com.jalmedex.capeconnect.cluster.member.component.ComponentCallback;
import com.jalmedex.capeconnect.cluster.member.component.ComponentException;
import com.jalmedex.capeconnect.cluster.member.component.ComponentMemberServices;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.configstore.ConfigStoreException;
import com.jalmedex.capeconnect.module.Module;
import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.server.ServerConfig;
import com.jalmedex.capeconnect.transport.manager.NativeDeployTransportManagerParams;
import com.jalmedex.capeconnect.transport.manager.NativeTransportDefinition;
import com.jalmedex.capeconnect.wscontainer.IApplicationsContainer;
import com.jalmedex.capeconnect.wscontainer.WSContainerException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Owns the single cluster member for the configured cluster name and registers itself as the
 * services locator once init has found or created it. The server starts it as a module when its
 * ServerConfig has cluster settings, and stopping the module leaves the cluster.
 */
public class ClusterManagerImpl implements ClusterManager, ClusterServicesLocator, Module {
	
	private static final Logger logger = LogControl.getLogger(ClusterManagerImpl.class);
	protected final static I18NHelper resources = I18NHelper.getInstance("CapeConnectResourceBundle", MemberConstants.class.getClassLoader());

    private URL clusterConfigURL;
    private ClusterConfig clusterConfig;    
    private ClusterMemberFactory clusterMemberFactory;    
    private ClusterMember clusterMember;

    private ModuleRegistry moduleRegistry;
    
    private URL httpsTransportLocation;
    private URL httpTransportLocation;

    public ClusterManagerImpl() {
        clusterMemberFactory = new ClusterMemberFactoryImpl();
    }

    public synchronized void setConfigStoreURL(URL aConfigStoreURL) {
    	this.clusterConfigURL = aConfigStoreURL;
    }

    public synchronized URL getConfigStoreURL() {
    	return clusterConfigURL;
    }

    /**
     * Loads lazily and without the manager lock. If the config has no HTTPS transport, the field
     * stays null and every call reads the config store again.
     */
    public URL getHTTPSTransportURL() throws MemberException {
    	if (httpsTransportLocation == null)
    	{
    		updateHttpTransportLocations();
    	}
    	
    	return httpsTransportLocation;
    }
    
    /**
     * Fills both URLs in one pass, so the first call of either getter also sets the other one when
     * that transport exists.
     */
    public URL getHTTPTransportURL() throws MemberException {
    	if (httpTransportLocation == null)
    	{
    		updateHttpTransportLocations();
    	}
    	
    	return httpTransportLocation;
    }

	public synchronized void setClusterConfig(ClusterConfig aConfig) throws MemberException
	{
		validateClusterConfig(aConfig);

	    this.clusterConfig = aConfig;		
	}

    public synchronized ClusterConfig getClusterConfig() {
    	// Copies field by field, so setters called on the result do not change the held config. It
    	// needs a config set first, or clusterConfig is null here.
    	ClusterConfig config = new ClusterConfig();
    	config.setClusterName(clusterConfig.getClusterName());
    	config.setJoinClusterOnStartup(clusterConfig.isJoinClusterOnStartup());
    	config.setProperties(clusterConfig.getProperties());

    	return config;
    }

	/**
	 * The registry in which autoJoinCluster() looks for the applications container.
	 * @param aRegistry
	 */
	public void setModuleRegistry(ModuleRegistry aRegistry)
	{
		moduleRegistry = aRegistry;
	}

	public String getName()
	{
		return "ClusterManager";
	}

	/**
	 * Starts the cluster manager as a module.
	 * @param aRegistry the server's module registry
	 * @param aParam the ClusterConfig of the server
	 */
	public void start(ModuleRegistry aRegistry, Object aParam) throws ModuleException
	{
		setModuleRegistry(aRegistry);
		try
		{
			setClusterConfig((ClusterConfig) aParam);
			init();
		} catch (MemberException e) {
			throw new ModuleException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Leaves the cluster if joined.
	 */
	public void stop() throws ModuleException
	{
		try
		{
			if (clusterMember != null && isJoinedToCluster())
			{
				leaveCluster();
			}
		} catch (MemberException e) {
			throw new ModuleException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Joins on startup when the config says so, coordinating the applications of the first
	 * applications container among the registry's modules.
	 */
	public void autoJoinCluster() throws ComponentException, MemberException, WSContainerException
	{
		IApplicationsContainer container = null;
		for (Iterator i = moduleRegistry.getAllModules(); i.hasNext() && container == null;)
		{
			Object module = i.next();
			if (module instanceof IApplicationsContainer)
			{
				container = (IApplicationsContainer) module;
			}
		}
		if (container == null && clusterConfig.isJoinClusterOnStartup())
		{
			// no applications to coordinate
			joinCluster();
			return;
		}
		autoJoinCluster(container, false);
	}
	
	/**
	 * For dynamic changing of properties 
	 */
	public synchronized void updateClusterConfig(ClusterConfig aNewConfig) throws MemberException {
		if (logger.isDebugEnabled())
		{
			logger.debug("updating cluster config from " + clusterConfig + "\n" + " to : " + aNewConfig);
		}
		
		validateClusterConfig(aNewConfig);
		
		// From here until the register call at the end, no member is registered under either the
		// old or the new cluster name.
		ClusterConfig oldConfig = this.clusterConfig;
		if (this.clusterConfig != null)
		{
			clusterMemberFactory.delete(clusterConfig.getClusterName());
		}
		this.clusterConfig = aNewConfig;

		// save the config
		try {
			ConfigStore configStore = ConfigStore.getConfigStore(clusterConfigURL);
			ServerConfig serverConfig = (ServerConfig) configStore.getObject("ServerConfig", ServerConfig.class);
			serverConfig.setClusterConfig(clusterConfig);
			configStore.saveObject("ServerConfig", serverConfig);
			configStore.write();
		} catch (ConfigStoreException e) {
			this.clusterConfig = oldConfig;
			if (oldConfig != null)
			{
				clusterMemberFactory.register(oldConfig.getClusterName(), this.clusterMember);
			}
			throw new MemberException(new ResourceKey("capeconnect.cluster.module.config.update.error"),
					new Object[]{e.getLocalizedMessage()}, e);
		}

		// reinit the cluster impl
		if (logger.isDebugEnabled())
		{
			logger.debug("persisted cluster config changes, reconfiguring cluster member...");
		}
		
		// The member is re-initialised under the new name only. Any other properties in the new
		// config are not merged into the member's map. This needs init() to have run, because
		// clusterMember is used without a null check.
		Map props = this.clusterMember.getProperties();
		props.remove("cluster.name");
		props.put("cluster.name", clusterConfig.getClusterName());
		this.clusterMember.setProperties(props);
		this.clusterMember.init();
		clusterMemberFactory.register(clusterConfig.getClusterName(), this.clusterMember);
	}


	public synchronized void init() throws MemberException {
		logger.info("initialising cluster manager");		
		if (logger.isDebugEnabled())
	 	{
			logger.debug("initialising cluster manager with params " + clusterConfig);
	 	}
		
		String clustName = clusterConfig.getClusterName();

		try
        {
            // A MemberException from get is taken to mean that no member exists yet under this
            // name, so one is created from the config properties.
            clusterMember = clusterMemberFactory.get(clustName);
        } catch (MemberException ge) {
            try
		    {
			    clusterMember = clusterMemberFactory.create(clustName, clusterConfig.getProperties());
		    } catch (MemberException e) {
			    throw new MemberException(
			        new ResourceKey("capeconnect.cluster.module.init.error.noclustermember"), e); 
		    }    
	    }
		
		// Registered only after a member is in hand, so locator callers never see this manager
		// without a member.
		ClusterServicesLocatorFactory.setClusterServicesLocator(this);
	}    

	/* (non-Javadoc)
	 * @see com.jalmedex.capeconnect.cluster.manager.ClusterManager#isJoinedToCluster()
	 */
	public synchronized boolean isJoinedToCluster() {
		return clusterMember.isJoined();
	}

	/* (non-Javadoc)
	 * @see com.jalmedex.capeconnect.cluster.manager.ClusterManager#autoJoinCluster()
	 */
	public synchronized void autoJoinCluster(IApplicationsContainer aContainer, boolean throwExceptionOnSynchFailure) throws ComponentException, MemberException, WSContainerException
	{
	    if (clusterConfig.isJoinClusterOnStartup())
		{
	        // Defaults to 30 seconds. The property must be a whole number or parseLong throws
	        // NumberFormatException, and "0" means wait with no limit.
	        long synchTimeoutSeconds = MemberConstants.DEFAULT_JOIN_APP_SYNC_TIMEOUT_SECS;
	        String synchTimeoutString = (String) clusterConfig.getProperties().get("cluster.join.app.sync.timeout");
	        if (!StringUtils.isNullOrEmpty(synchTimeoutString, true))
	        {
	            synchTimeoutSeconds = Long.parseLong(synchTimeoutString);
	        }
	        
	        joinClusterWithSynchronizedAppCoordination(aContainer, synchTimeoutSeconds, throwExceptionOnSynchFailure);
		} else
		{
			logger.info(resources.msg("capeconnect.cluster.manager.cluster.not.autojoining.info", clusterConfig.getClusterName()));
		}
	}

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.cluster.manager.ClusterManager#joinCluster()
     */
    public synchronized void joinCluster() throws MemberException
    {
		if (logger.isDebugEnabled())
	 	{
			logger.debug(" joining cluster with config:" + clusterConfig);
	 	}
		
		clusterMember.join();

    } // end method: joinCluster

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.cluster.manager.ClusterManager#joinClusterWithSynchronizedAppCoordination()
     */    
    public synchronized void joinClusterWithSynchronizedAppCoordination(
            IApplicationsContainer aContainer, 
            long timeoutSeconds, 
            boolean throwExceptionOnSynchFailure) 
            throws MemberException, ComponentException, WSContainerException
    {
        if (isJoinedToCluster())
        {
            throw new MemberException(
                    new ResourceKey("capeconnect.cluster.member.already.joined"), 
                    new Object[] {getComponentMemberServices().getClusterName()});            
        } // end if: member already joined to cluster

        // The order matters: disable applications, reset their coordination state, join, wait for
        // coordination, then enable. Resetting before the join means only coordination that
        // happens during this join counts.
        ApplicationContainerHelper appContHelper = new ApplicationContainerHelper(aContainer);
        
        // disable all clustered applications
        Set disabledAppNamesSet = appContHelper.reloadAndDisableUnprotectedClusteredApplications(clusterMember);
        
        // reset coordination state of all current registered components of cluster member
        resetCoordinationState(disabledAppNamesSet);

        if (logger.isDebugEnabled())
        {
            logger.debug("clustered apps disabled and coord state reset , now joining cluster " + getClusterConfig().getClusterName() + " ...");
        }
        
        // join cluster
        joinCluster();
        
        if (logger.isDebugEnabled())
        {
            logger.debug("joined cluster " + getClusterConfig().getClusterName() + ", waiting for all components to be coordinated coordination to complete ");
        }
        
        // wait for all components to be coordinated
        waitForComponentCoordination(disabledAppNamesSet, timeoutSeconds);
        
        // enable coordinated subset of previously disabled clustered applications
        appContHelper.enableCoordinatedClusteredApplications(clusterMember, disabledAppNamesSet, timeoutSeconds, throwExceptionOnSynchFailure);

    } // end method: joinClusterWithSynchronizedAppCoordination
        

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.cluster.manager.ClusterManager#leaveCluster()
     */
    public synchronized void leaveCluster() throws MemberException {
    	// Lets leaveCluster run before init without failing.
    	if (clusterMember != null)
    	{
	 		logger.info("leaving cluster : " + clusterMember.getName());
	 		clusterMember.leave();    	
    	}
    } // end method: leaveCluster
    
    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.cluster.manager.ClusterManager#leaveClusterWithSynchronizedAppCoordination()
     */
    public synchronized void leaveClusterWithSynchronizedAppCoordination(IApplicationsContainer aContainer) throws WSContainerException, MemberException, ComponentException {
        // This mirrors the join sequence, but there is no coordination wait after leaving. Every
        // unprotected disabled application is re-enabled in stand-alone mode.
        if (!isJoinedToCluster())
        {
            throw new MemberException(
                    new ResourceKey("capeconnect.cluster.member.already.left"), 
                        new Object[] {getClusterMemberServices().getClusterName()});            
        } // end if: member not joined to cluster

        ApplicationContainerHelper appContHelper = new ApplicationContainerHelper(aContainer);
        
        // disable all clustered applications
        Set disabledAppNamesSet = appContHelper.reloadAndDisableUnprotectedClusteredApplications(clusterMember);
        
        // reset coordination state
        resetCoordinationState(disabledAppNamesSet);

        if (logger.isDebugEnabled())
        {
            logger.debug("clustered apps disabled and coord state reset , now leaving cluster " + getClusterConfig().getClusterName() + " ...");
        }
        
        // leave cluster
        leaveCluster();
        
        if (logger.isDebugEnabled())
        {
            logger.debug("left cluster " + getClusterConfig().getClusterName() + ", renabling clustered applications in stand-alone mode");
        }
        
        // enable all clustered apps which are not protected as cluster-only
        appContHelper.enableUnprotectedClusteredApplications(disabledAppNamesSet);
    } // end method: leaveClusterWithSynchronizedAppCoordination
    

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.cluster.manager.ClusterManager#getClusterMemberServices()
     */    
    public synchronized ClusterMemberServices getClusterMemberServices() {
        return clusterMember.getClusterMemberServices();
    }

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.cluster.manager.ClusterManager#getComponentMemberServices()
     */    
    public synchronized ComponentMemberServices getComponentMemberServices()
    {
        return clusterMember.getComponentMemberServices();
    } 

	/* (non-Javadoc)
	 * @see com.jalmedex.capeconnect.cluster.manager.ClusterManager#getClusterManager()
	 */
	public synchronized ClusterManager getClusterManager() {
        return this;
    }

// ----------------- private helper methods --------------------------
	private void validateClusterConfig(ClusterConfig aConfig) throws MemberException
	{
		// Only the cluster name is checked. Everything else in the config is accepted as given.
		if (StringUtils.isNullOrEmpty(aConfig.getClusterName(), false))
		{
			throw new MemberException(
			        new ResourceKey("capeconnect.cluster.module.config.error.noclustername"));  
		}
	}
	

	private void updateHttpTransportLocations() throws MemberException {
    
		try     	
		{
			ConfigStore configStore = ConfigStore.getConfigStore(clusterConfigURL);
			NativeDeployTransportManagerParams transportConfig = (NativeDeployTransportManagerParams) configStore.getObject("TransportManager", NativeDeployTransportManagerParams.class);
	        		
			NativeTransportDefinition[] transports = transportConfig.getTransports();
			for (int i = 0; i < transports.length; i++)
			{
				// Matches the type ignoring case. When several transports share a type, the last
				// one in the array wins.
				if (transports[i].getType().equalsIgnoreCase("HTTPS"))
				{
					httpsTransportLocation = new URL(transports[i].getLocation());
	        	} 
				else if (transports[i].getType().equalsIgnoreCase("HTTP"))
				{
					httpTransportLocation = new URL(transports[i].getLocation());
				}
			}
			
		} catch (Exception e)
		{
			throw new MemberException(new ResourceKey("capeconnect.cluster.module.config.update.error"),
					new Object[]{e.getLocalizedMessage()}, e);
		}
		
		
	}
	
	
	private void resetCoordinationState(Set componentNames) throws ComponentException {
        // Holds the set's monitor while iterating, so code that changes the set while locking on
        // it waits until the reset is done.
        synchronized (componentNames)
		{
	        Iterator iter = componentNames.iterator();
	        while (iter.hasNext())
	        {
		        ComponentCallback callback = getComponentMemberServices().getRegisteredComponent((String) iter.next());
		        // Each disabled name must have a registered callback, because the result is used
		        // without a null check.
		        callback.coordinationStarting(null);       
	        } // end for: while there are more component names to enable
	    } // end synchronized block: componentNames        
    }
    

	
    /**
     * Collects the registered component callbacks of the previously disabled applications and
     * polls them in a separate thread until all are coordinated or the timeout expires.
     * @param disabledAppNames names of the disabled applications
     * @param timeoutSeconds maximum time to wait, in seconds
     */
    private void waitForComponentCoordination(Set disabledAppNames, long timeoutSeconds) throws ComponentException 
    {
        Set coordinatingCallbacks = new HashSet();
        
        synchronized(disabledAppNames)
        {
	        // gather references to all callbacks which the latest app mnager synchronized
	        Iterator iter = disabledAppNames.iterator();
	        while (iter.hasNext()) 
	        {
	            String componentName = (String) iter.next();
	            
	            // Collected into a HashSet, so the same callback registered under two names is
	            // polled once.
	            coordinatingCallbacks.add(clusterMember.getComponentMemberServices().getRegisteredComponent(componentName));
	        } // end for: while there are more previously disabled components
        } // synchronized(disabledAppNames)


        ComponentCallbackCoordinatorThread checkCoordinatedThread = new ComponentCallbackCoordinatorThread(coordinatingCallbacks);
        checkCoordinatedThread.start();
		try 
		{
		    // A negative timeout makes join throw IllegalArgumentException. A 30 second timeout is
		    // 30000 ms here.
		    checkCoordinatedThread.join(timeoutSeconds * 1000);	  // 0 equates to no timeout
		    if ((checkCoordinatedThread != null) && 
		         checkCoordinatedThread.isAlive())
			{
			    // On timeout the poller is asked to stop and given one more second. The method
			    // then returns normally, and the enabling step decides which applications count as
			    // coordinated.
			    checkCoordinatedThread.finish();
			    checkCoordinatedThread.join(1000);
                if (checkCoordinatedThread.isAlive())
                {
                    // An interrupt only cuts the poller's sleep short. The loop swallows it and
                    // then sees the stopped flag, so it still exits.
                    checkCoordinatedThread.interrupt();
                } // end if: checkCoordinatedThead is still bricking it!
			    checkCoordinatedThread = null;	    
			} // end if: thread is still alive, we've had a time-out
		} catch (InterruptedException e) {
		    // very unlikely
		    if (logger.isDebugEnabled())
		    {
		        // The full stack trace is logged only at debug level, while the warning line is
		        // always written.
		        logger.error("checkCoordinatedThread interrupted", e);
		    }
		    logger.warning(e.getLocalizedMessage() );
		    if (checkCoordinatedThread != null)
		    {
		        checkCoordinatedThread.finish();
		    }
		    Thread.currentThread().interrupt();
		} // end try - catch:

	} // end method: waitForComponentCoordination
	

// ---------- inner classes --------------------------------------------------------------

	static class ComponentCallbackCoordinatorThread extends Thread
	{
	    /**
	     * Volatile so that finish(), called from the waiting thread, is seen by the polling loop
	     * without extra locking.
	     */
	    private volatile boolean stopped;
	    private Set callbacks;
	    
	    ComponentCallbackCoordinatorThread(Set aCallbacksSet)
	    {
	        stopped = false;
	        callbacks = aCallbacksSet;
	    } // end constructor
	    
	    // just in case!
	    public void finish() {
	        stopped = true;
	    } // end method: finish
	    
	    public void run() 
	    {
	        // keep polling until all components are coordinated or Thread is stopped
		    boolean allCoordinated = false;
		    while (!allCoordinated && !stopped) 
		    {
		        // Reset on every pass so one fully coordinated pass ends the loop. An empty
		        // callback set ends it on the first pass without sleeping.
		        allCoordinated = true;        
		        Iterator iter = callbacks.iterator();
				while (iter.hasNext())
				{
				    ComponentCallback cb = (ComponentCallback) iter.next();
				    // Stops at the first uncoordinated callback, since one is enough to need
				    // another pass.
				    if (!cb.isCoordinated())
					{
					    allCoordinated = false;
					    break;
					} // end if: callback not coordinated yet
				} // end for: while there are more callbacks to coordinate
				
				if (!allCoordinated) {
				    // Polls every 100 ms, so a 30 second wait is about 300 passes over the
				    // callbacks.
				    try 
					{
				        // ....wait for 1/10th of second
				        sleep(100);		    	
					} catch (InterruptedException ie) {}
				} // end if: not all coordiantedw yet
				
			} // end while: apps not coordinated yet		
	    }
	} // end inner class ComponentCallbackCoOrdinatorThread
	
}
