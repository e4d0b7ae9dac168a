/*
 * Common base of addressing values: serializable, cloneable, and reporting their provider and
 * version string.
 */
package com.jalmedex.ws.addressing;

import java.io.Serializable;

public interface AddressingType extends Serializable, Cloneable
{
    AddressingProvider getProvider();

    String getAddressingVersion();

    Object clone();
}
