/*
 * Holds one flag, set at construction and changeable through setRequired, that tells whether
 * addressing is required.
 */
package com.jalmedex.ws.addressing.wsdl.impl;

import com.jalmedex.ws.addressing.wsdl.UsingAddressing;

/**
 * The wsaw:UsingAddressing extension: whether the binding requires addressing headers.
 */
public class UsingAddressingImpl implements UsingAddressing
{
    private boolean required;

    public UsingAddressingImpl(boolean required)
    {
        this.required = required;
    }

    public boolean isRequired()
    {
        return required;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }
}
