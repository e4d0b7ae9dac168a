package com.jalmedex.ws.addressing.wsdl;

/**
 * Encapsulates the wsaw:UsingAddressing extension.
 */
public interface UsingAddressing
{
    /**
     * True when the required attribute of wsaw:UsingAddressing reads "true" or "1".
     */
    boolean isRequired();

    void setRequired(boolean required);
}
