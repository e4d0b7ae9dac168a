/*
 * Reference parameter container that adds no members, holding extension attributes and elements.
 */
package com.jalmedex.ws.addressing;

import com.jalmedex.utils.api.Validatable;

public interface ReferenceParameters
        extends AttributeExtensible, ElementExtensible, AddressingType, Validatable
{
}
