package com.jalmedex.ws.addressing.soap;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.ws.addressing.AddressingBinding;
import com.jalmedex.ws.addressing.AddressingProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A registry for SOAPAddressingBinding objects, including the bindings for
 * built-in addressing versions.  The {@link #getBinding} method
 * is used to retrieve the SOAPAddressingBinding for a specified WS-Addressing
 * version.  The {@link #registerBinding} and {@link #unregisterBinding} methods
 * are used to explicitly manage custom SOAPAddressingBinding objects.  The {@link #getSupportedVersions}
 * returns an Iterator over the supported WS-Addressing version URIs.
 *
 * @see SOAPAddressingBinding
 */
public class SOAPAddressingBindingFactory {

	private static final Logger logger = LogControl.getLogger(SOAPAddressingBindingFactory.class);

	/**
	 * Registry of the installed SOAPAddressingBinding objects, keyed by versionURI.
	 */
	private static final Map bindings = Collections.synchronizedMap(new HashMap());

	/**
	 * List of the default SOAPAddressingBinding classes.  The SOAPAddressingBindingFactory
	 * uses these classes to initialize the WS-Addressing engine.
	 */
	private static final String[] DEFAULT_BINDINGS = {
		AddressingBinding.class.getPackage().getName() + ".v200408.soap.SOAPAddressingBinding200408"
	};

    //-------------------------------------------------

	private SOAPAddressingBindingFactory() {}

	/**
	 * Tries to auto-create the built-in SOAPAddressingBindings.  If a binding fails
	 * to load properly, an error is logged but the factory continues with the
	 * remaining bindings.
	 */
	static {
		// Runs during class initialization. Java initializes static fields in source order, so the
		// bindings map and DEFAULT_BINDINGS must stay declared above this block, or
		// registerBinding would see null.
		for (int i = 0 ; i < DEFAULT_BINDINGS.length ; i++) {
			try {
				SOAPAddressingBinding binding = null;
				// Only ClassNotFoundException is caught below. A runtime failure, such as a class
				// that does not implement SOAPAddressingBinding, escapes the static initializer
				// and leaves the whole factory class unusable.
				binding = (SOAPAddressingBinding) ClassUtils.createInstance(DEFAULT_BINDINGS[i]);
				registerBinding(binding);
			} catch (ClassNotFoundException ce) {
				logger.error("Failed to initialize WS-Addressing module. Could not load default "
							+ " SOAPAddressingBinding implementation from class '"
							+ DEFAULT_BINDINGS[i] + ". Reason: " + ce.getMessage());
			}
        }
	}

	//-------------------------------------------------

	/**
	 * Returns the SOAPAddressingBinding associated with the versionURI.  If the versionURI
	 * is null or there is no associated SOAPAddressingBinding, the method
	 * returns null.
	 *
	 * @param versionURI URI representing the WS-Addressing version
	 * @return the associated SOAPAddressingBinding, null if not supported
	 */
	public static SOAPAddressingBinding getBinding(String versionURI) {
		// HashMap accepts a null key, so a null versionURI is an ordinary lookup that finds
		// nothing unless some binding was registered under null.
		return (SOAPAddressingBinding) bindings.get(versionURI);
	}

	/**
	 * Returns the SOAPAddressingBinding associated with a specified
	 * AddressingProvider.  Equivalent to
	 *  <pre>
	 *     String versionURI = provider.getConstants().getTargetNamespace();
	 *     return getBinding(versionURI);
	 *  </pre>
	 *
	 * @param provider AddressingProvider which is capable of producing
	 * AddressingConstants
	 * @return the SOAPAddressingBinding for the given provider,
	 * null if not supported.
	 */
	public static SOAPAddressingBinding getBinding(AddressingProvider provider) {
		// A binding is found only when the provider's target namespace equals the SOAP binding URI
		// that registerBinding used as its key.
		return getBinding(provider.getConstants().getTargetNamespace());
	}

	/**
	 * Registers a SOAPAddressingBinding.  The binding's SOAP binding URI
	 * is used as the registry key.  If an AddressingBinding is already
	 * associated with that URI, the new binding replaces
	 * the previous value.
	 *
	 * @param binding the SOAPAddressingBinding to register
	 */
	public static void registerBinding(SOAPAddressingBinding binding) {
		// The key is the SOAP binding URI, not getAddressingURI. Registering a second binding with
		// the same URI silently replaces the first, and a null binding throws
		// NullPointerException.
		bindings.put(binding.getSOAPConstants().getSOAPBindingURI(),
				     binding);
	}

	/**
	 * Unregisters the SOAPAddressingBinding associated with the
	 * specified version URI.  Returns the SOAPAddressingBinding
	 * that was registered for the specified URI, null if none
	 * was found.
	 *
	 * @param versionURI the version URI
	 * @return the previous SOAPAddressingBinding or null.
	 */
	public static SOAPAddressingBinding unregisterBinding(String versionURI) {
		// versionURI must match the SOAP binding URI that the binding was registered under.
		return (SOAPAddressingBinding) bindings.remove(versionURI);
	}

	/**
	 * Returns an Iterator over the registered Addressing version URIs.
	 *
	 * @return the iterator
	 */
	public static Iterator getSupportedVersions() {
		// This iterates over a copy of the registry's key set, taken under the map's lock.
		synchronized (bindings) {
			return new ArrayList(bindings.keySet()).iterator();
		}
	}
}
