package com.jalmedex.capeconnect.call.ejb.helpers;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.MethodFinder;
import com.orbware.config.properties.ConfigProperties;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Abstract base class for EJB call-helpers.
 */
public abstract class EJBCallHelperBase extends CallHelperBase {
	//
	//============================================================
	// Constants
	//============================================================
	//

	protected int MAX_RETRIES = 3;

	private final String homeName;

	//
	//============================================================
	// Instance Members
	//============================================================
	//
	private EJBHome home;
	protected static final Object[] NO_ARGS = new Object[0];
	protected static final Class[] NO_PARAMS = new Class[0];
	protected static final String[] NO_NAMES = new String[0];

	private Properties jndiProps;

	private boolean useNarrow;
	private boolean logCreateErrors;

	protected boolean useCompEnvPrefix;

	private MethodFinder homeMethodFinder;

	//
	//============================================================
	// Constructors
	//============================================================
	//

	protected EJBCallHelperBase(String aHomeName) {
		super(aHomeName);
		// EJB call helpers are singletons.
		super.singleton = true;
		homeName = aHomeName;
	}

	//
	//============================================================
	// Methods
	//============================================================
	//

	/**
	 * Initializes this helper with the JNDI lookup properties of the given ServerDetails.
	 */
	public void init(ServerDetails serverDetails) throws CCException {
		if (super.logger.isDebugEnabled()) {
			super.logger.debug("Initializing with serverDetails=" + serverDetails);
		}
		// The properties are copied before super.init runs, so lookups use a snapshot of the
		// lookup properties taken at this point.
		this.setJndiProperties(serverDetails.getLookupProperties());

		super.init(serverDetails);
	}

	public void parseConfigProperties(Properties props) {
		super.parseConfigProperties(props);

		ConfigProperties configProps = new ConfigProperties(props);
		// Default is true. GenericEJBCallHelper later replaces this value from its own key.
		this.setUseCompEnvPrefix(configProps.getBoolean("UseCompEnvPrefixExternal", true));
		useNarrow = configProps.getBoolean("UseNarrow", false);
		logCreateErrors = configProps.getBoolean("LogCreateErrorDetails", true);
		// Any debug level above 0 turns debug logging on. A level of 0 never turns it off.
		int debugLevel = configProps.getInteger("debug", 0);
		if (debugLevel > 0) {
			super.logger.setDebugEnabled(true);
		}
		if (super.logger.isDebugEnabled()) {
			super.logger.debug("Set config properties from: " + props);
		}
	}

	public void setUseCompEnvPrefix(boolean b) {
		this.useCompEnvPrefix = b;
	}

	public boolean getUseCompEnvPrefix() {
		return this.useCompEnvPrefix;
	}

	public void setJndiProperties(Properties jndiProperties) {
		// Later changes to the caller's Properties do not affect lookups. A null argument throws
		// NullPointerException.
		jndiProps = (Properties) jndiProperties.clone();
	}

	//
	//-----------------------------------------------------------
	// Superclass implementations
	//-----------------------------------------------------------
	//
	/**
	 * Implements the abstract method in the CallHelperBase superclass, by looking up the bean from
	 * JNDI and giving back a real bean instance.
	 */
	protected final Object createBeanInstance() throws Exception {
		return getEjbInstance();
	}

	/**
	 * The lookup runs inside doPrivileged, so it uses this class's own permissions rather than the
	 * caller's. A new InitialContext is made per lookup and closed in finally, even when the
	 * lookup throws.
	 */
	protected Object doLookup(final String jndiName) throws NamingException {
		final Properties props = jndiProps;

		try {
			return AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public Object run() throws NamingException {

					InitialContext namingContext = null;
					try {
						namingContext = $_createInitialContext(props);

						if (logger.isDebugEnabled()) {
							dumpNamingData(namingContext);
						}

						return namingContext.lookup(jndiName);
					} finally {
						if (namingContext != null) {
							namingContext.close();
						}
					}
				}
			});
		} catch (PrivilegedActionException pae) {
			// run() declares only NamingException, so the checked cause can only be a
			// NamingException.
			throw (NamingException) pae.getException();
		}
	}

	protected void dumpNamingData(Context namingContext) throws NamingException {
		System.out.println("Naming context=" + namingContext + " / props=" + namingContext.getEnvironment());
		NamingEnumeration ne = namingContext.list("");
		dumpNamingData(ne);
	}

	protected void dumpNamingData(NamingEnumeration ne) throws NamingException {
		while (ne.hasMore()) {
			System.out.println(ne.next());
		}
	}

	/**
	 * Dumps details of the interfaces and methods in the object. This should only be called in
	 * debugging circumstances, since it is fairly performance-intensive.
	 */
	protected void dumpObjectDetails(String desc, Object obj) {

		// Put this in a try block, just in case it throws errors like
		// Reflection method/field security errors.

		try {

			Class objClass = obj.getClass();
			System.err.println("Available interfaces in object = " + objClass);
			Class[] classes = objClass.getInterfaces();
			for (int i = 0; i < classes.length; i++) {
				System.err.println("Interface[" + i + "]=" + classes[i]);
			}

			Method[] methods = objClass.getMethods();
			System.err.println("Available methods in object = " + objClass);
			for (int i = 0; i < methods.length; i++) {
				System.err.println("Method[" + i + "]=" + methods[i]);
			}

			// Finally, dump the whole object using the CCValue machinery.
			CCValue objRep = CCValueFactory.getCCValue(obj);
			System.out.println(desc + "\n" + objRep.toFormattedString());

		} catch (Throwable error) {
			super.logger
					.warning("Ignoring error while inspecting object details : " + obj.getClass() + " - " + error);
		}
	}

	/**
	 * Null or empty props fall back to the no-arg InitialContext, which reads the default JNDI
	 * environment. A creation failure is logged and then rethrown unchanged.
	 */
	protected InitialContext $_createInitialContext(Properties props) throws NamingException {
		InitialContext jndi = null;

		Logger log = super.logger;

		if (log.isDebugEnabled()) {
			log.debug("Creating InitialContext with props=" + props);
		}

		if (props == null || props.size() == 0) {
			try {
				jndi = new InitialContext();
			} catch (NamingException e) {
				log.error("Error creating new InitialContext()", e);
				throw e; // rethrow
			}
		} else {
			try {
				jndi = new InitialContext(props);
			} catch (NamingException e) {
				log.error("Error creating new InitialContext with props=[" + props + "]", e);
				throw e; // rethrow
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("Got InitialContext=" + jndi + " with props=" + jndi.getEnvironment());
		}

		return jndi;
	}

	/**
	 * For example, "Quote" becomes "java:comp/env/ejb/Quote" when the prefix is on, and stays
	 * "Quote" when it is off.
	 */
	protected String getBeanJndiName(String ejbName) {
		String jndiName = (useCompEnvPrefix ? "java:comp/env/ejb/" + ejbName : ejbName);
		return jndiName;
	}

	/**
	 * Gets an EJBHome reference for the named EJB.
	 */
	protected EJBHome findBeanHome(String ejbName) throws NamingException {
		boolean isDebugEnabled = super.logger.isDebugEnabled();

		EJBHome ejbHome;
		String jndiName = getBeanJndiName(ejbName);

		if (super.logger.isDebugEnabled()) {
			super.logger.debug("Looking up EJB " + ejbName + " as " + jndiName);
		}

		// Without UseNarrow the result is cast directly. A reference that is not an EJBHome then
		// fails with ClassCastException.
		Object homeObj = doLookup(jndiName);
		// Don't attempt to narrow if it isn't necessary to do so.
		if (useNarrow) {
			if (isDebugEnabled) {
				super.logger.debug("Narrowing EJB ref " + homeObj);
			}
			ejbHome = stepNarrowHomeReference(homeObj);
		} else {
			ejbHome = (EJBHome) homeObj;
		}

		if (isDebugEnabled) {
			super.logger.debug("Got EJBHome : " + ejbHome);
		}

		return ejbHome;
	}

	protected EJBHome stepNarrowHomeReference(Object aHomeObj) {
		return (EJBHome) PortableRemoteObject.narrow(aHomeObj, EJBHome.class);
	}

	/**
	 * Gets a reference to a bean by doing a JNDI lookup for its home, then calling the create()
	 * method.
	 */
	protected EJBObject getBeanRef() throws CreateException {

		boolean isDebugEnabled = super.logger.isDebugEnabled();

		if (home == null) {
			try {
				// Start by getting a ref to the home.
				home = findBeanHome(homeName);
			} catch (NamingException ne) {
				if (isDebugEnabled) {
					super.logger.error("Error getting EJBHome ref", ne);
				}
				// Only the message text of the NamingException is carried into the
				// CreateException.
				throw new CreateException("Error finding bean home: " + ne);
			}
		}

		Class homeClass = home.getClass();
		if (isDebugEnabled) {
			super.logger.debug("EJB Home object=" + home + " class=" + homeClass.getName() + " classloader="
					+ homeClass.getClassLoader() + " parent-cl=" + homeClass.getClassLoader().getParent() + " ccl="
					+ Thread.currentThread().getContextClassLoader());
		}

		// Use reflection to find and call the home's no-arg create() method.
		try {
			// The finder is built from the class of the current home and is reused until stale
			// references are cleared.
			if (homeMethodFinder == null) {
				homeMethodFinder = new MethodFinder(homeClass, null);
			}

			// This needs a public create() with no arguments. Stateless homes are expected to have
			// one.
			MethodFinder.MethodCallInfo createMethodInfo = homeMethodFinder.findMethod("create", NO_NAMES, NO_PARAMS, 0);
			Object beanRef = createMethodInfo.getMethod().invoke(home, NO_ARGS);
			return (EJBObject) beanRef;
		} catch (InvocationTargetException ite) {
			Throwable error = ite.getTargetException();
			// Failures are logged when LogCreateErrorDetails is true (the default) or debug is on.
			// The CreateException is thrown either way.
			if (logCreateErrors || isDebugEnabled) {
				super.logger.error("Error creating EJBObject ref", error);
			}
			throw new CreateException("Error creating bean instance: " + error);
		} catch (IllegalAccessException iae) {
			if (logCreateErrors || isDebugEnabled) {
				super.logger.error("Error creating EJBObject ref", iae);
			}
			throw new CreateException("Cannot connect to bean instance: " + iae);
		} catch (NoSuchMethodException nsme) {
			if (logCreateErrors || isDebugEnabled) {
				super.logger.error("Error creating EJBObject ref", nsme);

				// Dump interfaces and methods available in the Home obj.
				String homeClassName = homeClass.getName();
				System.err.println("Available interfaces in home class=" + homeClassName);
				Class[] classes = homeClass.getInterfaces();
				for (int i = 0; i < classes.length; i++) {
					System.err.println("Interface[" + i + "]=" + classes[i]);
				}

				Method[] methods = homeClass.getMethods();
				System.err.println("Available methods in home class=" + homeClassName);
				for (int i = 0; i < methods.length; i++) {
					System.err.println("Method[" + i + "]=" + methods[i]);
				}
			}
			throw new CreateException("Stateless EJBs must have a default create method: " + nsme);
		}
	}

	//
	// We cache only the EJBHome reference, and get a fresh
	// EJBObject reference for each call.
	//

	/**
	 * Gets a new reference to a bean. Retries
	 * 
	 * @see #MAX_RETRIES number of times before giving up.
	 */
	protected EJBObject getEjbInstance() throws CreateException {
		CreateException createError = null;
		boolean isDebugEnabled = super.logger.isDebugEnabled();

		int retry = 0;
		while (retry < MAX_RETRIES) {
			if (retry != 0) {
				super.logger.info("Retry " + retry);
			}
			try {
				EJBObject ejbObj = getBeanRef();
				if (isDebugEnabled) {
					Class ejbRefClass = ejbObj.getClass();
					super.logger.debug("EJB object=" + ejbObj + " class=" + ejbRefClass.getName() + " classloader="
							+ ejbRefClass.getClassLoader() + " parent-cl=" + ejbRefClass.getClassLoader().getParent()
							+ " ccl=" + Thread.currentThread().getContextClassLoader());
				}

				return ejbObj;
			} catch (Throwable error) {
				if (isDebugEnabled) {
					super.logger.error("Error connecting to bean", error);
				} else {
					super.logger.error("Error connecting to bean: " + error);
				}
				// Only the first failure is kept and thrown. Later failures are just logged.
				if (createError == null) {
					if (error instanceof CreateException) {
						createError = (CreateException) error;
					} else {
						// Only the message of a non-CreateException is kept, not the exception
						// itself.
						createError = new CreateException(error.getMessage());
					}
				}
				// original call reported bad stuff / exception here we clear
				// any stale references and retry the call.
				clearStaleReferences();
			}
			retry++;
		}

		// Ran out of retrys, just throw the createException if we have one, else throw a new CreateException
		super.logger.warning("Ran out of retries - cannot connect to bean");
		if (createError == null) {
			throw new CreateException("Cannot connect to bean - Maximum retries exceeded");
		} else {
			throw createError;
		}
	}

	/**
	 * The home and the cached method finder are both dropped.
	 */
	protected void clearStaleReferences() {
		home = null;
		homeMethodFinder = null;
	}
}
