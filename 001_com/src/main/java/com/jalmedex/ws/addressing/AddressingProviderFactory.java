/*
 * Keeps a static registry of addressing providers keyed by target namespace, seeded when the class
 * initializes with a default provider created by reflection. The default is stored twice, under
 * its own namespace and under the null key that getDefaultProvider reads. Registering replaces any
 * provider already held for the same namespace; unregistering removes one entry and returns it.
 */
package com.jalmedex.ws.addressing;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public abstract class AddressingProviderFactory
{
    private static final Logger logger = LogControl.getLogger(AddressingProviderFactory.class);
    
    private static final Map providers = new HashMap();    
    private static final String DEFAULT_PROVIDER;
    static
    {    
        try
        {        
            // Class.forName initializes the named class and runs its static setup; any failure,
            // including linkage errors, is only logged as a warning and startup continues.
            Class.forName("com.jalmedex.capeconnect.attachments.AttachmentInitializer");
        }
        catch (Throwable t)
        {
            logger.warning("Failed to initialize attachment support. " +
                           "WS-Addressing support may not function correctly without it. " +
                           "Ensure the activation jar is in the appropriate client classpath " +
                           "or server webapp/lib directory.");
        }
        
        DEFAULT_PROVIDER = AddressingProviderFactory.class.getPackage().getName() + ".v200408.AddressingProvider200408";
        try
        {
            AddressingProvider provider =
                (AddressingProvider) Class.forName(DEFAULT_PROVIDER).newInstance();
            registerProvider(provider);
            // HashMap accepts a null key; this entry is what getDefaultProvider returns, and it
            // stays even if the namespace entry is unregistered later.
            providers.put(null, provider);
        }
        catch (Exception e)
        {
            // When creation fails nothing is registered, so getDefaultProvider returns null.
            logger.error("failed to create default no-binding AddressingProvider from class '" +
                    DEFAULT_PROVIDER + "'. Reason: " + e.getMessage());
        }
    }

    protected AddressingProviderFactory()
    {}

    public static AddressingProvider getDefaultProvider()
    {
        return getProvider(null);
    }

    public static AddressingProvider getProvider(String namespace)
    {
        return (AddressingProvider) providers.get(namespace);
    }

    public static void registerProvider(AddressingProvider provider)
    {
        if (provider == null)
        {
            throw new IllegalArgumentException("cannot register null addressing provider");
        }
        providers.put(provider.getConstants().getTargetNamespace(), provider);
    }

    public static AddressingProvider unregisterProvider(String namespace)
    {
        // Returns null when nothing was held under the namespace; passing null removes the default
        // entry.
        return (AddressingProvider) providers.remove(namespace);
    }
}
