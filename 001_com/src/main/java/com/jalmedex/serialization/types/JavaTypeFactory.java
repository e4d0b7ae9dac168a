package com.jalmedex.serialization.types;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.CCResourceBundleUtils;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.Map;

/**
 * The <code>JavaTypeFactory</code> class manages the retrieval and loading
 * of the internal representations of objects in the Java object hierarchy.
 *
 */
public class JavaTypeFactory {

	/**
	 * Logging facility, category name <code>JavaTypeFactory</code>.
	 */
	private static final Logger logger = LogControl.getLogger (com.jalmedex.serialization.types.JavaTypeFactory.class);

	/**
	 * System property specifying an instance of <code>JavaTypeProvider</code> to use
	 * as the default provider.
	 */
	public static final String PROP_DEFAULT_PROVIDER = "cc.types.default.provider";
	/**
	 * Class name of the default <code>JavaTypeProvider</code>.
	 */
	private static final String DEFAULT_PROVIDER_CLASS = "com.jalmedex.serialization.types.impl.DefaultJavaTypeProvider";

	/**
	 * System property specifying an instance of <code>JavaFieldExtractor</code> to use
	 * as the default field extractor.
	 */
	public static final String PROP_DEFAULT_EXTRACTOR = "cc.types.default.extractor";
	/**
	 * Class name of the default <code>JavaFieldExtractor</code>.
	 */
	private static final String DEFAULT_EXTRACTOR_CLASS = "com.jalmedex.serialization.types.impl.DefaultFieldExtractor";

	/**
	 * Caches type information.
	 */
	private final Map types = CollectionsFactory.createMap (37);
	/**
	 * Caches providers instances by class.
	 */
	private final Map providers = CollectionsFactory.createMap (17);

	/**
	 * When chaining type factories, this is the delegate.
	 */
	private JavaTypeFactory delegate;
	/**
	 * Default type provider.
	 */
	private JavaTypeProvider defaultProvider;
	/**
	 * Default field extractor.
	 */
	private JavaFieldExtractor defaultExtractor;

	/**
	 * The system type factory.  Delegate of last resort.
	 */
	private static final JavaTypeFactory systemInstance = new JavaTypeFactory();

	/**
	 * Private constructor. Use <code>newInstance</code> to create instances.
	 * 
	 */
	private JavaTypeFactory () {
		// Only the system instance runs bootstrap. Every other instance takes its default provider
		// from its creator, and that provider may be null.
		bootstrap ();
	}

	/**
	 * Private constructor. Use <code>newInstance</code> to create instances.
	 *
	 * @param	delegate may be <code>null</code>.
	 * @param	defaultExtractor may be <code>null</code>
	 * @param	defaultProvider may be <code>null</code>
	 */
	private JavaTypeFactory (JavaTypeFactory delegate, JavaFieldExtractor defaultExtractor, JavaTypeProvider defaultProvider) {
		// A null delegate means the system instance. The system instance itself has no delegate,
		// so every delegate chain of cache, provider and default lookups ends there.
		this.delegate = delegate == null ? systemInstance : delegate;
		this.defaultProvider = defaultProvider;
		// A null extractor leaves the field unset, so getDefaultExtractor builds one on first use.
		if (defaultExtractor != null)
			this.defaultExtractor = defaultExtractor;
	}

	/**
	 * Creates a new instance of <code>JavaTypeFactory</code> using the
	 * <code>getSystemInstance</code> method as a handler of last resort.
	 */
	public static final JavaTypeFactory newInstance () {
		// Always delegate to the system instance
		return newInstance (systemInstance);
	}

	/**
	 * Creates a new instance of <code>JavaTypeFactory</code> using the
	 * <code>delegate</code> parameter as a handler of last resort.
	 *
	 * @param	delegate if <code>null</code> is set to <code>getSystemInstance</code>
	 */
	public static final JavaTypeFactory newInstance (JavaTypeFactory delegate) {
		return newInstance (delegate, null, null);
	}

	/**
	 * Creates a new instance of <code>JavaTypeFactory</code> using the instances specified
	 * by the provided parameters.
	 *
	 * @param	delegate if <code>null</code> is set to <code>getSystemInstance</code>
	 */
	public static final JavaTypeFactory newInstance (JavaTypeFactory delegate, JavaFieldExtractor defaultExtractor, JavaTypeProvider defaultProvider) {
		return new JavaTypeFactory (delegate, defaultExtractor, defaultProvider);
	}

	/**
	 * Returns the system <code>JavaTypeFactory</code> backing this instance. By default,
	 * this is the factory used for unresolved <code>JavaType</code>s.
	 *
	 * @return <code>JavaTypeFactory</code>
	 */
	public static final JavaTypeFactory getSystemInstance () {
		return systemInstance;
	}

	/**
	 * Returns the <code>JavaType</code> instance for the requested class.  This method will
	 * consult the type cache for <code>JavaType</code>s that have already been requested or
	 * manually set.  If no type is cached, the type hierarchy will be searched for a type
	 * provider and failing that - the default provider will be used.  If no <code>JavaType</code>
	 * can be resolved, <code>null</code> is returned.
	 *
	 * @param	javaClass not <code>null</code>
	 * @return  <code>JavaType</code> boundto the class specified by <code>javaClass</code>.
	 * @throws	TypesException if the default provider fails to create the type
	 */
	public JavaType getJavaType (Class javaClass) throws TypesException {
		// May create the default extractor on this call. If neither the configured nor the
		// built-in extractor class loads, this throws InternalError.
		return getJavaType (javaClass, getDefaultExtractor ());
	}

	/**
	 * Returns the <code>JavaType</code> instance for the requested class.  This method will
	 * consult the type cache for <code>JavaType</code>s that have already been requested or
	 * manually set.  If no type is cached, the type hierarchy will be searched for a type
	 * provider and failing that - the default provider will be used.  If no <code>JavaType</code>
	 * can be resolved, <code>null</code> is returned.
	 *
	 * @param	javaClass not <code>null</code>
	 * @return  <code>JavaType</code> boundto the class specified by <code>javaClass</code>.
	 * @throws	TypesException if the default provider fails to create the type
	 */
	public JavaType getJavaType (Class javaClass, JavaFieldExtractor extractor) throws TypesException {
	synchronized (this) {
		JavaType result = getFromCache (javaClass);

		// A hit may come from a delegate's cache as well as from this instance.
		if (result != null)
			return result;

		// Check our type provider first
		result = createFromProvider (javaClass, extractor);

		if (result == null) {
			Class sclass = javaClass;

			// If a provider isn't supplied
			// check for filters by traversing the class hierachy until the super class is null
			do {
				sclass = sclass.getSuperclass ();
				result = createFromProvider (javaClass, extractor);
			} while (result == null && sclass != null);
		}

		// Fall back to the default provider if no type has been found. This
		// can be the delegate or this (single instance handler)
		if (result == null)
			result = createDefault (javaClass, extractor);

		// Only types bound to this factory are cached here. A type made by a delegate's provider
		// belongs to that delegate and is looked up again on each call. Types from createDefault
		// are always bound to this factory.
		if (result != null && result.getJavaTypeFactory () == this) {
			setJavaType (javaClass, result);

			// If the class we're asking for isn't the class
			// of this descriptor then cache it
			if (javaClass != result.getJavaClass ())
				setJavaType (result.getJavaClass (), result);
		}

		return result;
	}
	}


	/**
	 * Sets the java type for use when the requested class is encountered.  After this call, any
	 * calls to <code>getJavaType</code> on this instance using any instance of the class have the
	 * <code>JavaType</code> instance provided.  If a previous type had been bound to the class, it
	 * will be returned.
	 */
	public JavaType setJavaType (Class javaClass, JavaType type) {
		// A null type is ignored, and any existing binding stays in place.
		if (type == null)
			return null;

		if (javaClass == null)
			javaClass = type.getJavaClass ();

		// Returns the previous binding for the class, or null if there was none.
		return (JavaType)types.put (javaClass, type);
	}

	/**
	 * Removes a previous type binding in this instance only.  That is, the delegate
	 * is not potentially affected by this method.
	 *
	 * @return the type removed from the cache, or <code>null</code> if none were found
	 */
	public JavaType removeType (Class javaClass) {
		return (JavaType)types.remove (javaClass);
	}

	/**
	 * Adds a JavaTypeProvider to the list of providers, each matching type 
	 * will use the new provider unless overridden by super class or
	 * implemented interface
	 */
	public void addProvider (JavaTypeProvider provider) {
		if (provider == null)
			return;

		// Each listed class maps to this provider. A later provider for the same class replaces
		// the earlier one.
		Class[] names = provider.getHandledClassNames ();

		if (names == null)
			return;

		for (int i = 0; i < names.length; ++i) {
			providers.put (names[i], provider);
		}
	}

	/**
	 * Returns the default <code>JavaFieldExtractor</code> or if one is not set,
	 * a new instance of the class named by the <code>cc.types.default.extractor</code>
	 * system property.
	 */
	public synchronized JavaFieldExtractor getDefaultExtractor () {
		if (defaultExtractor == null) {
			// The property is read only while no extractor is set. After that, the instance
			// created here is kept.
			String cname = System.getProperty (PROP_DEFAULT_EXTRACTOR, DEFAULT_EXTRACTOR_CLASS);

			// Any Throwable, including a failed cast to JavaFieldExtractor, falls back to the
			// built-in extractor class.
			try {
				// Try the requested class first
				defaultExtractor = (JavaFieldExtractor)ClassUtils.createInstance (cname);
			} catch (Throwable t1) {
				// On failure, load the default extractor.
				try {
					defaultExtractor = (JavaFieldExtractor)ClassUtils.createInstance (DEFAULT_EXTRACTOR_CLASS);
				} catch (Throwable t2) {
					String err = CCResourceBundleUtils.formatMessage (
						TypesException.BUNDLE, 
						new ResourceKey ("serialization.types.extractor.default"), 
		            	new Object[] { cname, JavaFieldExtractor.class.getName () }
					);

					logger.error (err);

					// Nothing is stored on failure, so the next call tries to load both classes
					// again.
					throw new java.lang.InternalError (err);
				}
			}
		}

		return defaultExtractor;
	}

	/**
	 * Sets the default instance of <code>JavaFieldExtractor</code> to be returned
	 * by calls to <code>getDefaultExtractor</code>.
	 */
	public void setDefaultExtractor (JavaFieldExtractor extractor) {
		// Setting null makes the next getDefaultExtractor call rebuild the extractor from the
		// system property.
		defaultExtractor = extractor;
	}

	/**
	 * Gets the type provider to be used by this instance if the correct
	 * provider cannot be located in the requested class hierarchy.
	 *
	 * @see JavaTypeProvider
	 */
	public JavaTypeProvider getDefaultProvider () {
		return defaultProvider;
	}

	/**
	 * Sets the provider to be used in all instances of this factory
	 * where no other provider has been registered to handle the
	 * specific class of data.
	 *
	 * @see JavaTypeProvider
	 */
	public void setDefaultProvider (JavaTypeProvider provider) {
		defaultProvider = provider;
	}

	/**
	 * Returns the delegate of this instance, or <code>null</code> if there
	 * is none.
	 *
	 * @return <code>JavaTypeFactory</code> or <code>null</code>
	 */
	public JavaTypeFactory getDelegate () {
		return delegate;
	}

	/**
	 * Sets an alternative <code>JavaTypeFactory</code> as the delegate
	 * of this instance.  Can be set to <code>null</code>.
	 */
	public void setDelegate (JavaTypeFactory delegate) {
		// With null, the chain ends here and the system instance is no longer consulted for cache,
		// provider or default lookups.
		this.delegate = delegate;
	}

	/**
	 * Returns a <code>JavaType</code> from an internal provider if one
	 * is associated with the requested class in this instance OR its
	 * delegate's (or delegates...) provider mappings. If no provider
	 * can be found, <code>null</code> is returned.
	 *
	 * @return	<code>JavaType</code> instance
	 */
	private JavaType createFromProvider (Class javaClass, JavaFieldExtractor extractor) {
		JavaType result = null;

		// Matches only the exact class. Interfaces and superclasses are searched below.
		JavaTypeProvider prov = (JavaTypeProvider)providers.get (javaClass);

		if (prov != null) {
			try {
				// Exceptions are swallowed so that a failing provider counts as no match and the
				// search continues.
				result = prov.createJavaType (this, javaClass, extractor);
			} catch (Exception e) {
				// A failing provider is treated as no match
			}
		}

		// The delegate's whole search, including its interface and superclass search, runs before
		// this instance searches interfaces. A delegate provider for the exact class therefore
		// wins over a local provider registered for an interface.
		if (result == null) {
			// Check the delegate's provider mapping
			result = delegate == null ? null : delegate.createFromProvider (javaClass, extractor);
		}

		if (result == null) {
			// Check if we can map an interface
			Class[] interfaces = javaClass.getInterfaces ();

			// Directly declared interfaces are tried in declaration order, and the first match
			// wins. Recursing into each interface also covers the interfaces it extends.
			for (int i = 0; i < interfaces.length && result == null; ++i) {
				result = createFromProvider (interfaces[i], extractor);
			}

			// Search up the heirarchy if not found
			if (result == null) {
				// This is null for Object, for interfaces and for primitives, which ends the
				// recursion.
				Class superClass = javaClass.getSuperclass ();
				if ( superClass  != null )
					result =  createFromProvider (superClass, extractor);
			}

		}

		return result;
	}

	/**
	 * Returns an existing instance of <code>JavaType</code> from the cache
	 * if the requested class is found.  If a class cannot be found and this
	 * instance has a delegate, the search is passed to the delegate.
	 *
	 * @return  <code>JavaType</code> or <code>null</code> if neither this factory
	 *          nor its delegate has the class cached.
	 */
	private JavaType getFromCache (Class javaClass) {
		// A local binding shadows any binding held by a delegate.
		JavaType result = (JavaType)types.get (javaClass);

		// Check delegate if no mapping found locally
		if (result == null && delegate != null) {
			result = delegate.getFromCache (javaClass);
		}

		return result;
	}

	/**
	 * Creates a <code>JavaType</code> by first passing the requested class
	 * to the registered defaultProvider and, failing that, to the
	 * delegate's default provider.
	 *
	 * @return  <code>JavaType</code> specific to the class
	 */
	private JavaType createDefault (Class jclass, JavaFieldExtractor extractor) throws TypesException {
		// Passing this binds types made by any delegate's default provider to this factory, so
		// getJavaType caches them here.
		return createDefault (jclass, extractor, this);
	}

	/**
	 * Creates a <code>JavaType</code> instance from the specified class.
	 * The caller can bind the resulting instances <code>JavaTypeFactory</code> reference
	 * by specifying it in the <code>callingFactory</code> reference.
	 *
	 * @param	jclass can't be <code>null</code>
	 * @param	extractor can't be <code>null</code>
	 * @param	callingFactory can't be <code>null</code>
	 *
	 * @return  the <code>JavaType</code> binding for the requested class
	 */
	private JavaType createDefault (Class jclass, JavaFieldExtractor extractor, JavaTypeFactory callingFactory) throws TypesException {
		JavaType result = null;

		if (defaultProvider != null) {
			// Unlike createFromProvider, a TypesException from a default provider is not caught
			// and reaches the caller.
			result = defaultProvider.createJavaType (callingFactory, jclass, extractor);
		}

		if (result == null && delegate != null) {
			result = delegate.createDefault (jclass, extractor, callingFactory);
		}

		return result;
	}

	/**
	 * Creates an initial instance of the default system provider.
	 */
	private void bootstrap () {
		// Runs while systemInstance is being initialized. The logger is declared above
		// systemInstance, so it is already set when errors are logged here.
		String pname = System.getProperty (PROP_DEFAULT_PROVIDER, DEFAULT_PROVIDER_CLASS);

		try {
			defaultProvider = (JavaTypeProvider)ClassUtils.createInstance (pname);
		} catch (Exception ex) {
			String err = CCResourceBundleUtils.formatMessage (
				TypesException.BUNDLE, 
				new ResourceKey ("serialization.types.provider.default"), 
	            new Object[] { pname, JavaTypeProvider.class.getName () }
			);

			logger.error (err, ex);

			// This is thrown during static initialization of the class, so the class fails to
			// initialize and later uses fail with NoClassDefFoundError.
			throw new java.lang.InternalError (err);
		}
	}

}
