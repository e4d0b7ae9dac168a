/*
 * Loads a configuration document from a URL into one CompoundValue tree and answers typed lookups
 * from that tree. The public constructor opens the URL, parses the stream with CCValueSAXParser
 * and keeps the result as the root element. The protected constructor lets a subclass skip loading
 * and install its own root through setRootElement. A static block registers a ReflectionHelper for
 * each listed configuration class in the shared registry when the class is initialized. Saving is
 * refused here and write does nothing, so stop writes data only when a subclass overrides write.
 */
package com.jalmedex.capeconnect.configstore.impl;

import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.configstore.ConfigStoreException;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueHelperRegistry;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.ccvalue.corehelpers.ReflectionHelper;
import com.jalmedex.ccvalue.xml.parser.CCValueSAXParser;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.xml.sax.InputSource;

public class URLConfigStore extends ConfigStore {
	private static final Logger logger = LogControl.getLogger(URLConfigStore.class);
	private static final I18NHelper resources = I18NHelper.getInstance(URLConfigStore.class);
	
	/**
	 * Root of the loaded tree, read by getObject and the package-level accessors; it stays null
	 * until load or setRootElement assigns it, and getObject relies on it being set.
	 */
	private CompoundValue rootElement;

	/**
	 * Constructs and intializes the <code>ConfigStore</code>.
	 *
	 * @param aConfigURL URL of the configuration file
	 * @throws com.jalmedex.capeconnect.configstore.ConfigStoreException
	 *
	 */
	public URLConfigStore(URL aConfigURL) throws ConfigStoreException {
		// Delegates with loading switched on, so a failed open or parse surfaces from this
		// constructor as a ConfigStoreException.
		this(aConfigURL, true);
	}

	// register reflection-based helpers for the configuration classes
	static {
		// Helpers are keyed by fully qualified class name, with nested classes written using '$'.
		// This block runs once, when the class is initialized, before any constructor runs.
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.utils.StringNameValueMapAdapter", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.target.TargetProviderDefinition", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.target.TargetProviderDefinition$Libraries", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.transport.manager.TransportListenerDefinition", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.transport.manager.TransportListenerDefinition$Libraries", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.services.config.ConfigServiceImpl$TransportDefWrapper", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.services.config.ConfigServiceImpl$TargetProviderDefWrapper", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.application.config.AbstractDefinition", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.application.config.ActivationConfig", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.application.config.AdapterInstanceParams", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.application.config.DeploymentDescriptor", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.application.config.InterceptorConfig", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.application.config.InterceptorConfigs", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.application.config.InterceptorType", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.services.config.InterceptorTemplate", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.application.config.SerializationConfig", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.application.config.TypeMappingConfig", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.application.config.TypeMappingConfigList", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.application.config.Wsdl", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.application.config.Wsdl$WsdlTargetMappings", new ReflectionHelper()
		);
		CCValueHelperRegistry.getInstance().registerHelper(
			"com.jalmedex.capeconnect.application.config.WsdlTargetMapping", new ReflectionHelper()
		);
	}

	/**
	 * @param aConfigURL URL of the configuration file
	 * @param shouldSuperLoad whether the configuration should be loaded from
	 * the URL; subclasses that set up the root element themselves pass false
	 *
	 * @throws com.jalmedex.capeconnect.configstore.ConfigStoreException
	 */
	protected URLConfigStore(URL aConfigURL, boolean shouldSuperLoad) throws ConfigStoreException {
		super(aConfigURL);

		// When false, rootElement stays null until the subclass calls setRootElement.
		if (shouldSuperLoad) {
			load();
		}
	}

	private void load() throws ConfigStoreException {
		InputStream inputStream = null;

		try {
			URL url = this.getConfigURL();
			inputStream = url.openStream();

			// The exception thrown in the else branch is caught by the catch below and wrapped
			// again, so callers see the store.error.create message with the open error as its
			// cause.
			if (inputStream != null) {
				// use CCValueSAXParser to parse config ...

				CCValueSAXParser parser = new CCValueSAXParser();
				// The parser receives the raw bytes and detects the encoding from the document.
				InputSource is = new InputSource(inputStream);
				// The cast expects the parsed document to yield a CompoundValue; any other result
				// raises ClassCastException, which the catch below also wraps.
				rootElement = (CompoundValue) parser.parse(is);

				if (logger.isDebugEnabled()) {
					logger.debug("created - rootElement=" + rootElement);
				}

			} else {
				throw new ConfigStoreException(
					resources.msg("store.error.open.url", getConfigURL())
				);
			}

		} catch (Exception e) {
			// Every failure (opening the URL, parsing, the cast) ends up in one
			// ConfigStoreException that carries this class name, the cause's localized message and
			// the cause itself.
			throw new ConfigStoreException(
				resources.msg("store.error.create", URLConfigStore.class.getName(), e.getLocalizedMessage()),
				e
			);

		} finally {
			if (inputStream != null) {
				// A failure to close is ignored so it cannot replace the exception or result
				// already on its way out.
				try { inputStream.close(); } catch (IOException ioe) {}
			}
		}
	}

	/**
	 * <p>Access an object from the config store and return it as a different object
	 * type. A conversion is performed</p>
	 *
	 * @param aName name of object to retrieve, or null for the root element
	 * @param aClass class of object to be returned
	 * @return an object
	 */
	public synchronized Object getObject(String aName, Class aClass)
		throws ConfigStoreException {

		try {
			// A null name converts the whole root element to aClass; any other name converts only
			// that member of the root.
			if (aName == null) {
				return rootElement.getValueAs(aClass);
			} else {
				return rootElement.getMemberValueAs(aName, aClass);
			}

		} catch (CCValueException e) {
			String msg = resources.msg("store.error.get", aName, aClass.getName(), e.getLocalizedMessage());

			// The message is logged only when debug is enabled, though at error level; the
			// exception is thrown either way.
			if (logger.isDebugEnabled()) {
				logger.error(msg, e);
			}

			throw new ConfigStoreException(msg, e);
		}
	}

	/**
	 * <p>This store is read-only, so this always throws.</p>
	 */
	public void saveObject(String aName, Object anObject) throws ConfigStoreException {
		// Subclasses that can persist changes override this, as FileConfigStore does to set a
		// member and mark itself dirty.
		throw new ConfigStoreException(
			resources.msg("store.error.readonly", getConfigURL())
		);
	}

	/**
	 * @throws com.jalmedex.capeconnect.configstore.ConfigStoreException
	 */
	public synchronized void stop() throws ConfigStoreException {
		// Here write does nothing, so stopping only persists data when a subclass such as
		// FileConfigStore overrides write.
		write();

		if (logger.isDebugEnabled()) {
			logger.debug(resources.msg("store.stopped"));
		}
	}

	/**
	 * @throws com.jalmedex.capeconnect.configstore.ConfigStoreException
	 */
	public void write() throws ConfigStoreException {
		// no-op
	}

	/**
	 * These package-private accessors let subclasses in this package read and replace the tree
	 * without exposing it publicly.
	 */
	String getRootElemntNsUri() {
		return rootElement.getNamespaceUri();
	}

	CompoundValue getRootElement() {
		return this.rootElement;
	}

	void setRootElement(CompoundValue aNewRootElement) {
		this.rootElement = aNewRootElement;
	}
}
