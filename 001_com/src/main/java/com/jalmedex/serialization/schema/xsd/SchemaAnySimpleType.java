package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.SchemaConstants;

/**
 * xsd:anySimpleType, the base of all simple types. Its values are held as their lexical form, a
 * String.
 */
public class SchemaAnySimpleType extends BuiltinSchemaSimpleType
{
    public SchemaAnySimpleType(SchemaRegistry registry) throws TypesException
    {
        super(registry, SchemaConstants.TYPE_ANYSIMPLETYPE, String.class, null, null);
    }
}
