package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.ContextInitializer;
import com.jalmedex.capeconnect.application.Invoker;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.TargetProviderFactory;
import com.jalmedex.capeconnect.application.config.AdapterInstanceParams;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.DeploymentDescriptor;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.security.authorization.UserAuthorizationManager;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringInternTable;
import com.jalmedex.utils.StringUtils;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Principal;

/**
 * ServerApplicationContextImpl is the runtime representation of an application.
 * This concrete implementation represents a server side application. Provides access
 * to the deployment descriptors and low level invocation layer.
 *
 */
public class ServerApplicationContextImpl extends ApplicationContextImpl implements ServerApplicationContext
{
    private DeploymentDescriptor deploymentDescr;           // deployment time config data
    private TargetProviderFactory targetProviderFactory;    // target provider factory for creating instances        
    private ClassLoader classLoader;                        // the app classloader
    private Invoker adapter;                                // the low level invocation layer
    private ModuleRegistry moduleRegistry;
    
    private final static Logger  logger = LogControl.getLogger(ServerApplicationContextImpl.serverApplicationContextImplClass != null ? ServerApplicationContextImpl.serverApplicationContextImplClass: (ServerApplicationContextImpl.serverApplicationContextImplClass = classForName("com.jalmedex.capeconnect.application.impl.ServerApplicationContextImpl")));
    private final static I18NHelper resources =  I18NHelper.getInstance(ServerApplicationContextImpl.serverApplicationContextImplClass != null ? ServerApplicationContextImpl.serverApplicationContextImplClass: (ServerApplicationContextImpl.serverApplicationContextImplClass = classForName("com.jalmedex.capeconnect.application.impl.ServerApplicationContextImpl")));

    /**
     * constructor
     * @param aName the name of the application
     */
    protected ServerApplicationContextImpl(String aName, ApplicationDescriptor aApplicationDescr, DeploymentDescriptor aDeploymentDescr, URL aBaseURL, URL[] theJavaLibraries, TargetProviderFactory aTargetProviderFactory, ModuleRegistry aRegistry)
            throws ApplicationInitException
    {
        super(aName, aApplicationDescr, aBaseURL);
        deploymentDescr = aDeploymentDescr;
        targetProviderFactory = aTargetProviderFactory;
        moduleRegistry = aRegistry;
        
        // get the app level init params
        if( deploymentDescr != null )
            getInitParams().putAll(deploymentDescr.getInitParams());

        // create the classloader
        classLoader = new URLClassLoader(theJavaLibraries, targetProviderFactory.getClassLoader());
        
        // get access to the adapter used to invoke the methods of application
        adapter = createInvoker(aApplicationDescr);
        
        // set our intern table
        setStringInternTable(new StringInternTable(1037));
        
        // initialize the context (requires adapter)
        initializeContext(aApplicationDescr);
    }
    
    private void initializeContext(ApplicationDescriptor appDescriptor)
    {
        try {
            String className = appDescriptor.getContextInitClassName();
			Class initClass = null;
            
			if (className != null && className.length() > 0) {
				initClass = classLoader.loadClass(className);
			}
			if (initClass != null) {
				ContextInitializer initializer = (ContextInitializer) initClass.newInstance();
				initializer.initFromContext (this);
			}
        }
        catch (Exception exp) {
            logger.warning (exp.getMessage());
            appDescriptor.setEnabled (false);
        }
    }

    /**
     * creates the configured invoker, falling back to the default one
     */
    private Invoker createInvoker( ApplicationDescriptor appDescriptor )
    {
        String className = null;
        Class invokerClass = null;
        AdapterInstanceParams params = appDescriptor.getAdapterParams();
        if (params != null) {
            className = params.getInvokerClassName();
        }

        try {
            if (!StringUtils.isNullOrEmpty(className, true)) {
                invokerClass = classLoader.loadClass(className);
                if (invokerClass != null) {
                    return ( Invoker ) invokerClass.newInstance();
                }
            }
        }
        catch (Exception exp) {
            logger.error (resources.msg("error.invoker.create"),exp);
        }
        return new InvokerImpl();
    }

    /**
     * constructor
     * @param aName the name of the application
     */
    protected ServerApplicationContextImpl( String aName)
    {
        super(aName);
        deploymentDescr = new DeploymentDescriptor();
        classLoader = getClass().getClassLoader();
        adapter = new InvokerImpl();
    }

    ServerApplicationContextImpl(String aName, ModuleRegistry registry )
    {
        super(aName);
        deploymentDescr = new DeploymentDescriptor();
        moduleRegistry = registry;
        classLoader = getClass().getClassLoader();
        adapter = new InvokerImpl();
    }

    /**
     * returns the deployment descriptor object for this application
     * @return the DeploymentDescriptor
     */
    public DeploymentDescriptor getDeploymentDescr()
    {
        return deploymentDescr;
    }

    /**
     * returns the class loader for this application
     * @return the ClassLoader
     */
    public ClassLoader getClassLoader()
    {
        return classLoader;
    }

    /**
     * cleans up resources
     */
    public void dispose()
    {
        adapter.dispose();
        super.dispose();
        if (classLoader instanceof URLClassLoader && classLoader != getClass().getClassLoader()) {
            try {
                ((URLClassLoader) classLoader).close();
            }
            catch (IOException exp) {
                logger.warning(exp.getMessage());
            }
        }
    }

    /**
     * returns the invoker object for this application
     * @return the Invoker object
     */
    public Invoker getAdapter()
    {
        return adapter;
    }

    public TargetProviderFactory getTargetProviderFactory()
    {
        return targetProviderFactory;
    }

    public boolean isInRole(Principal aPrincipal, String aRole)
    {
        return UserAuthorizationManager.getInstance().isUserInRole(aPrincipal, getApplicationName(), aRole);
    }

    public ModuleRegistry getModuleRegistry()
    {
        return moduleRegistry;
    }    
    
    // cached class object and loader helper

    static Class serverApplicationContextImplClass;

    static Class classForName(String name) {
        try {
                return Class.forName(name);
        } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
