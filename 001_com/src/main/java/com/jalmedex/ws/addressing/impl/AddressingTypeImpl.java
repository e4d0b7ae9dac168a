package com.jalmedex.ws.addressing.impl;

import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.AddressingType;

/**
 * Base of the addressing values: each is bound to the provider that created it, and its
 * addressing version is that provider's namespace.
 */
public abstract class AddressingTypeImpl implements AddressingType
{

    // constructor

    protected AddressingTypeImpl(AddressingProvider provider)
    {
        this.provider = provider;
    }

    // implementation of AddressingType

    public AddressingProvider getProvider()
    {
        return provider;
    }

    public String getAddressingVersion()
    {
        return provider==null? null : provider.getConstants().getTargetNamespace();
    }

    // implementation of Cloneable

    public Object clone()
    {
        try
        {
            // A shallow copy bound to the same provider; subclasses copy their own members.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }
    }

// instance data

    private transient AddressingProvider provider;
}
