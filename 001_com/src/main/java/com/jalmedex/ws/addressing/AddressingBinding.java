/*
 * Pairs an addressing provider with an addressing URI string.
 */
package com.jalmedex.ws.addressing;

public interface AddressingBinding
{
    AddressingProvider getProvider();

    String getAddressingURI();
}
