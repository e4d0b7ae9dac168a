/*
 * Base for bindings that keeps the provider given at construction and answers the target namespace
 * through that provider's constants. Being abstract, it leaves getProvider and getAddressingURI
 * for subclasses to supply.
 */
package com.jalmedex.ws.addressing.impl;

import com.jalmedex.ws.addressing.AddressingBinding;
import com.jalmedex.ws.addressing.AddressingProvider;

public abstract class AddressingBindingImpl implements AddressingBinding
{
    private final AddressingProvider provider;

    protected AddressingBindingImpl(AddressingProvider provider)
    {
        this.provider = provider;
    }

    public String getTargetNamespace()
    {
        // Read on each call, so a null provider fails only here, not at construction.
        return provider.getConstants().getTargetNamespace();
    }
}
