package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeIdentifier;

/**
 * Base of the identifiers that the DataTypeFactory asks, in turn, for a class it has no type for.
 */
public abstract class AbstractDataTypeIdentifier implements DataTypeIdentifier
{
}
