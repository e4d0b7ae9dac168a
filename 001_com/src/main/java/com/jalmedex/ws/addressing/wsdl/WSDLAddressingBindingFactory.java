package com.jalmedex.ws.addressing.wsdl;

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
 * Central class to obtain a WSDL binding for a versions of the module.
 */
public class WSDLAddressingBindingFactory
{
    private static final Logger logger = LogControl.getLogger(WSDLAddressingBindingFactory.class);

    /**
     * Keyed by WS-Addressing target namespace; synchronized so registration, removal and lookup
     * can come from different threads.
     */
    private static final Map bindings = Collections.synchronizedMap(new HashMap());

    /**
     * Fully qualified class names instantiated reflectively when the class is initialized; each
     * registers under its own namespace.
     */
    private static final String[] DEFAULT_BINDINGS = {
        AddressingBinding.class.getPackage().getName() + ".v200408.wsdl.WSDLAddressingBinding200408"
    };

    static {
        // A default that cannot be loaded is logged and skipped, so the factory still initializes
        // with the others.
        for (int i = 0; i < DEFAULT_BINDINGS.length; i++) {
            try {
                WSDLAddressingBinding stub = (WSDLAddressingBinding) ClassUtils.createInstance(DEFAULT_BINDINGS[i]);
                registerBinding(stub);
            } catch (ClassNotFoundException e) {
                logger.error("Failed to initialize WS-Addressing module. " +
                             "Could not load default  WSDLAddressingBinding implementation from class '" + DEFAULT_BINDINGS[i] + ". " +
                             "Reason: " + e.getMessage());
            }
        }
    }

    /**
     * Static access only.
     */
    private WSDLAddressingBindingFactory()
    {
    }

    /**
     * @param addressingVersionURI identification of the WS-Addressing version
     * @return a WSDLAddressingBinding stub or null if there is no registered stub for this version.
     */
    public static WSDLAddressingBinding getBinding(String addressingVersionURI)
    {
        return (WSDLAddressingBinding) bindings.get(addressingVersionURI);
    }

    /**
     * Obtains a WSDLAddressinBinding that is associated with the given AddressingProvider.
     *
     * @param provider the AddressingProvider
     * @return a WSDLAddressingBinding stub or null if there is no registered stub for the wsa version represented
     *         by the provider.
     * @see #getBinding(String)
     */
    public static WSDLAddressingBinding getBinding(AddressingProvider provider)
    {
        // The provider must not be null; its target namespace is the lookup key.
        return getBinding(provider.getConstants().getTargetNamespace());
    }

    /**
     * Registers a new WSDLAddressingBinding stub for a version of WS-Addressing. The binding is associated
     * by its targetNamespace. If there's a binding already registered for that namespace, it is overridden.
     *
     * @param binding to be registered
     */
    public static void registerBinding(WSDLAddressingBinding binding)
    {
        // A later registration for the same namespace replaces the earlier one. The key comes from
        // getAddressingConstants, which may resolve the provider on first use.
        bindings.put(binding.getAddressingConstants().getTargetNamespace(), binding);
    }

    /**
     * Unregisters a WSDLAddressingBinding.
     *
     * @param addressingVersionURI identification of the WS-Addressing version
     * @return returns the previously registered stub for the given namespace or null if none was registered for the
     *         namespace.
     */
    public static WSDLAddressingBinding unregisterBinding(String addressingVersionURI)
    {
        return (WSDLAddressingBinding) bindings.remove(addressingVersionURI);
    }

    /**
     * @return an iterator to a set of wsa version uris for which the module can provide a
     *   corresponding WSDLAddressingBinding implementation.
     */
    public static Iterator getSupportedVersions()
    {
        // This iterates over a copy of the registry's key set, taken under the map's lock.
        synchronized (bindings) {
            return new ArrayList(bindings.keySet()).iterator();
        }
    }
}
