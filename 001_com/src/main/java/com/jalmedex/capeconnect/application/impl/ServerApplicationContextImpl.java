/*
 * Sets up the server-side context of one deployed application: it records the deployment
 * descriptor, target provider factory, module registry and web-service container, and gives the
 * application its own class loader. The main constructor works in a fixed order: it merges the
 * deployment init params, builds a CachingClassLoader, creates the invoker through that loader,
 * installs a string intern table, then runs an optional user-supplied ContextInitializer. The
 * invoker is kept as a context property under PROP_ADAPTER rather than in a field. dispose
 * releases that invoker, then the base context, then the class loader when this context created
 * it.
 */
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
import com.jalmedex.capeconnect.wscontainer.IWSContainer;
import com.jalmedex.security.authorization.UserAuthorizationManager;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringInternTable;
import com.jalmedex.utils.StringUtils;

import java.io.IOException;
import java.net.URL;
import java.security.Principal;

/**
 * <code>ServerApplicationContextImpl</code> is the default implementation
 * of the <code>ServerApplicationContext</code> interface.
 */

public class ServerApplicationContextImpl extends ApplicationContextImpl implements ServerApplicationContext {

	/**
	 * Constructs a new instance.
	 * 
	 * @param aApplicationName the application Name.
	 */
	protected ServerApplicationContextImpl(
			String              					aApplicationName, 
			ApplicationDescriptor         aApplicationDescr,
			DeploymentDescriptor					deploymentDescr,
			URL 	                				aBaseURL, 
			URL[]                					theJavaLibraries,
			TargetProviderFactory					aTargetProviderFactory,
			ModuleRegistry								aRegistry,
			IWSContainer									container) throws ApplicationInitException {
		super(aApplicationName, aApplicationDescr, aBaseURL);
		this.container = container;
		
		this.deploymentDescr = deploymentDescr;

		this.targetProviderFactory = aTargetProviderFactory;

		this.moduleRegistry = aRegistry;

		if (deploymentDescr != null) {
			// merge the deployment init params into the application's init params
			getInitParams().putAll(deploymentDescr.getInitParams());
		}

		// The loader must exist before createInvoker and initializeContext, because both load user
		// classes through it. Its parent is the target provider factory's loader, and
		// CachingClassLoader asks the parent first, so a class visible to both resolves to the
		// parent's copy.
		this.classLoader = new CachingClassLoader(
				this,
				theJavaLibraries, 
				aTargetProviderFactory.getClassLoader());

		// set the "cc.sac.adapter" property
		setProperty(PROP_ADAPTER, createInvoker(aApplicationDescr));

		// init the string intern table (1037 is a prime size)
		setStringInternTable(new StringInternTable(1037));

		// init the user-provided context class (if one was specified in
		// the application descriptor)
		initializeContext(aApplicationDescr);
	}

	/**
	 * A null or empty class name skips this step. The initializer receives this context while the
	 * constructor is still running, after the adapter and intern table are set. Each failure to
	 * load, instantiate, access or cast the class becomes an ApplicationInitException whose
	 * message carries the class name, the role "ContextInitializer" and the application name.
	 */
	private void initializeContext(ApplicationDescriptor appDescriptor) throws ApplicationInitException {
		// load all users classes with the application classloader rather than
		// the system classloader
		String className = appDescriptor.getContextInitClassName();
		if ((className != null) && (className.length() > 0)) {
			try {
				Class clazz = classLoader.loadClass(className);
				ContextInitializer initializer = (ContextInitializer) clazz.newInstance();
				initializer.initFromContext(this);
			}
			catch (ClassNotFoundException e) {
				throw new ApplicationInitException(resources.msg("capeconnect.application.serverappctx.notfound", className, "ContextInitializer", getApplicationName()));
			}
			catch (InstantiationException e) {
				throw new ApplicationInitException(resources.msg("capeconnect.application.serverappctx.newinstance", new Object[] {className, "ContextInitializer", getApplicationName(), e.getMessage()}));
			}
			catch (IllegalAccessException e) {
				throw new ApplicationInitException(resources.msg("capeconnect.application.serverappctx.access", new Object[] {className, "ContextInitializer", getApplicationName(), e.getMessage()}));
			}
			catch (ClassCastException e) {
				// Raised by the cast above when the loaded class does not implement
				// ContextInitializer as seen by this class's loader.
				throw new ApplicationInitException(resources.msg("capeconnect.application.serverappctx.cast", new Object[] {className, "ContextInitializer", getApplicationName(), ContextInitializer.class.getName()}));
			}
		}
	}

	public DeploymentDescriptor getDeploymentDescr() {
		return deploymentDescr;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

		/**
		 * Produces the invoker stored under PROP_ADAPTER. A class named in the adapter params is
		 * loaded through the application's loader, needs a no-argument constructor reachable by
		 * newInstance, and must implement Invoker. Failures map to ApplicationInitException in the
		 * same way as in initializeContext, with role "Invoker".
		 */
		private Invoker createInvoker(ApplicationDescriptor appDescriptor) throws ApplicationInitException {

			String className = null;

			AdapterInstanceParams params = appDescriptor.getAdapterParams();
			if (params != null) {
				className = params.getInvokerClassName();
			}

			Invoker result = null;
			if (!StringUtils.isNullOrEmpty(className, true)) {
				try {
					Class clazz = classLoader.loadClass(className);
					result = (Invoker) clazz.newInstance();
				}
				catch (ClassNotFoundException e) {
					throw new ApplicationInitException(resources.msg("capeconnect.application.serverappctx.notfound", className, "Invoker", getApplicationName()));
				}
				catch (InstantiationException e) {
					throw new ApplicationInitException(resources.msg("capeconnect.application.serverappctx.newinstance", new Object[] {className, "Invoker", getApplicationName(), e.getMessage()}));
				}
				catch (IllegalAccessException e) {
					throw new ApplicationInitException(resources.msg("capeconnect.application.serverappctx.access", new Object[] {className, "Invoker", getApplicationName(), e.getMessage()}));
				}
				catch (ClassCastException e) {
					throw new ApplicationInitException(resources.msg("capeconnect.application.serverappctx.cast", new Object[] {className, "Invoker", getApplicationName(), Invoker.class.getName()}));
				}
			}

			// Reached when the descriptor has no adapter params or gives no class name, so every
			// context built here has an invoker.
			if (result == null) {
				result = new InvokerImpl();
			}
			return result;
		}

	/**
	 * @see com.jalmedex.utils.api.IDisposable#dispose()
	 */
	public void dispose() {
		// dispose the service wsaction execution adapter if it exists
		Invoker adapter = getAdapter();
		// The adapter is disposed before super.dispose, while the base context still holds its
		// properties.
		if (adapter != null) {
			adapter.dispose();
			removeProperty(PROP_ADAPTER);
		}
		super.dispose();
		// close the application's own class loader, releasing its library archives
		if (classLoader instanceof CachingClassLoader) {
			// Only a CachingClassLoader created by the main constructor is closed. Loaders handed
			// in or taken from this class are shared, so they stay open.
			try {
				((CachingClassLoader) classLoader).close();
			}
			catch (IOException e) {
				// nothing more can be released
			}
		}
	}

	/**
	 * @see com.jalmedex.capeconnect.application.ServerApplicationContext#getAdapter()
	 */
	public Invoker getAdapter() {
		// Every constructor stores an Invoker under this key, and this cast relies on that.
		return (Invoker) getProperty(PROP_ADAPTER);
	}

	/**
	 * get the targetProviderFactory.
	 * 
	 * @return the Target Provider Factory.
	 */

	public TargetProviderFactory getTargetProviderFactory() {
		return this.targetProviderFactory;
	}

	/**
	 * @see com.jalmedex.capeconnect.application.ApplicationContext#isInRole(Principal, String)
	 */
	public boolean isInRole(Principal aPrincipal, String aRole) {
		// Role checks are scoped to this application's name, so the same principal can hold
		// different roles in different applications.
		return UserAuthorizationManager.getInstance().isUserInRole(aPrincipal, getApplicationName(), aRole);
	}

	public ModuleRegistry getModuleRegistry() {
		return moduleRegistry;
	}

	public IWSContainer getWSContainer() {
		return container;
	}

	public boolean isServerContext()
	{
		return true;
	}

	private static final String PROP_ADAPTER = "cc.sac.adapter";
	private DeploymentDescriptor deploymentDescr;
	private TargetProviderFactory targetProviderFactory;
	/**
	 * A CachingClassLoader in the main constructor. Otherwise the loader passed in, or the loader
	 * of the runtime class (a subclass's loader when subclassed).
	 */
	private ClassLoader classLoader;
	private ModuleRegistry moduleRegistry;
	private IWSContainer container;

	private static final I18NHelper resources = I18NHelper.getInstance(ServerApplicationContextImpl.class);

	/**
	 * Constructs a context with a default deployment descriptor and invoker.
	 */
	protected ServerApplicationContextImpl(String aApplicationName) {
		// This constructor sets no target provider factory, module registry or container, so their
		// getters return null. It also runs no context initializer.
		super(aApplicationName);
		this.deploymentDescr = new DeploymentDescriptor();
		this.classLoader = getClass().getClassLoader();
		setProperty(PROP_ADAPTER, new InvokerImpl());
	}
	
	/**
	 * Constructs a context with a default deployment descriptor and invoker,
	 * using the given class loader.
	 */
	protected ServerApplicationContextImpl(String aApplicationName, ClassLoader cl) {
		super(aApplicationName);
		this.deploymentDescr = new DeploymentDescriptor();
		this.classLoader = cl;
		setProperty(PROP_ADAPTER, new InvokerImpl());
	}
	
	/**
	 * Like the name-only constructor, but it keeps the given module registry. Target provider
	 * factory and container stay null.
	 */
	ServerApplicationContextImpl(String aApplicationName, ModuleRegistry registry) {
		super(aApplicationName);
		this.deploymentDescr = new DeploymentDescriptor();
		this.moduleRegistry = registry;
		this.classLoader = getClass().getClassLoader();
		setProperty(PROP_ADAPTER, new InvokerImpl());
	}
}
