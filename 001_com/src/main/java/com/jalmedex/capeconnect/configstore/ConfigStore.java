package com.jalmedex.capeconnect.configstore;

import com.jalmedex.capeconnect.module.Module;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.utils.I18NHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Maintains configuration information for a CapeConnect instance
 * 
 */
public abstract class ConfigStore implements Module {
	/**
	 * The name returned by getName for every store, whichever subclass is created.
	 */
	public static final String MODULE_NAME = "ConfigStore";

	private static final I18NHelper resources = I18NHelper.getInstance(ConfigStore.class);
	private static final String FILE_STORE =
		"com.jalmedex.capeconnect.configstore.impl.FileConfigStore";
	private static final String DEFAULT_STORE =
		"com.jalmedex.capeconnect.configstore.impl.URLConfigStore";
	/**
	 * Parameter types of the constructor looked up by reflection. They must match the store
	 * constructors exactly.
	 */
	private static Class[] CTOR_ARGTYPES = new Class[] { URL.class };
	/**
	 * Cache of stores keyed by URL. It is read and written only inside the synchronized static
	 * getConfigStore methods, and entries are never removed. Keys are compared with URL.equals,
	 * which may resolve host names for non-file URLs.
	 */
	private static Map stores = new HashMap();

	private URL configURL;

	/**
	 * @param aConfigURL
	 * @return a ConfigStore to manage the configuration defined by a
	 *         configuration document at a given URL
	 */
	public static synchronized ConfigStore getConfigStore(URL aConfigURL)
		throws ConfigStoreException {

		return getConfigStore(aConfigURL, true);
	}

	/**
	 * @param aConfigURL
	 * @param useCache if true a query for a previously created store will
	 *        return that instance. if false, a new instance will be returned
	 * @return a ConfigStore to manage the configuration defined by a
	 *         configuration document at a given URL
	 */
	public static synchronized ConfigStore getConfigStore(
		URL aConfigURL,
		boolean useCache)
		throws ConfigStoreException {

		ConfigStore result = null;

		if (useCache) {

			result = (ConfigStore) stores.get(aConfigURL);
		}

		if (result == null) {
			try {

				Class storeClass = null;
				String storeClassName = null;

				// Only the "file" protocol gets the writable FileConfigStore. Every other protocol
				// gets the URLConfigStore, whose saveObject always throws.
				if ("file".equals(aConfigURL.getProtocol())) {
					storeClassName = FILE_STORE;
				} else {
					storeClassName = DEFAULT_STORE;
				}

				// The store class is loaded by name, so both class names must stay in step with
				// the impl package. Each class needs a public constructor taking exactly one URL.
				storeClass = Class.forName(storeClassName);
				Constructor ctor = storeClass.getConstructor(CTOR_ARGTYPES);
				result = (ConfigStore) ctor.newInstance(new Object[] { aConfigURL });
				// The new store goes into the cache even when useCache is false, replacing any
				// earlier instance for the same URL.
				stores.put(aConfigURL, result);

			} catch (Throwable anException) {
				Throwable cause = anException;

				// Constructor failures arrive wrapped in InvocationTargetException. Unwrapping
				// lets a ConfigStoreException thrown by the store constructor reach the caller
				// unchanged. Anything else is wrapped with a message, including
				// ClassNotFoundException, Errors and a NullPointerException from a null URL.
				if (cause instanceof InvocationTargetException) {
					cause = ((InvocationTargetException) cause).getTargetException();
				}

				if (cause instanceof ConfigStoreException) {
					throw (ConfigStoreException) cause;

				} else {
					throw new ConfigStoreException(
						resources.msg(
							"configstore.error.creating",
							aConfigURL,
							cause.getLocalizedMessage()),
						cause);
				}
			}
		}

		if (result == null) {
			throw new ConfigStoreException(resources.msg("configstore.error.notfound", aConfigURL));
		}

		return result;
	}

	/**
	 * Constructs and intializes the <code>ConfigStore</code>.
	 * 
	 * @param aConfigURL URL of the configuration file
	 * @exception ConfigStoreException This exception is thrown if the
	 *            constructor is unable to create a meaningful instance
	 *            of the <code>ConfigStore</code>
	 */
	public ConfigStore(URL aConfigURL) throws ConfigStoreException {
		// Only the URL is recorded here. Subclasses load or build the configuration themselves.
		this.configURL = aConfigURL;
	}

	/**
	 * <p>Access an object from the config store and return it as a different object
	 * type. A conversion is performed (behaviour may vary depending on config store
	 * class)</p>
	 *
	 * @param aName
	 * @param anObjectClass
	 * @return an object
	 * @exception ConfigStoreException
	 */
	public abstract Object getObject(String aName, Class anObjectClass)
		throws ConfigStoreException;

	/**
	 * @param aName name of object to be saved
	 * @param anObject object to be saved at the specified name. The type
	 *        of this object will vary depending on the config store
	 *        configuration
	 */
	public abstract void saveObject(String aName, Object anObject)
		throws ConfigStoreException;

	/**
	 * Returns the name of this <code>Module</code>.
	 * 
	 * @return the name <code>ConfigStore</code>
	 */
	public String getName() {
		return MODULE_NAME;
	}

	/**
	 * Starts functionality of the <code>Module</code>.
	 * <p>
	 * The default implementation of this method does nothing.
	 * 
	 * @param aRegistry the <code>ModuleRegistry</code> the module is
	 *        registered in
	 * @param theModuleParms parameters which may have specific meaning for
	 *        this module type.
	 * @exception ConfigStoreException This exception is thrown if this module
	 *            was unable to start
	 */
	public void start(ModuleRegistry aRegistry, Object theModuleParms) throws ConfigStoreException { }

	/**
	 * Stops functionality of the <code>Module</code>.
	 * 
	 * @exception ConfigStoreException This exception is thrown if this module
	 *            was unable to stop
	 */
	public abstract void stop() throws ConfigStoreException;

	/**
	 * Ensure that all changes that have been saved to this <code>ConfigStore</code>
	 * have been persisted
	 * 
	 * @exception ConfigStoreException
	 */
	public abstract void write() throws ConfigStoreException;

	/**
	 * @return the URL of the configuration data for this store
	 */
	public URL getConfigURL() {
		return this.configURL;
	}

}
