/*
 * Built-in binary schema type whose length facets count decoded bytes and which rejects all bounds
 * facets.
 */
package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.SchemaFacets;
import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.serialization.schema.constraints.BoundsConstraint;
import com.jalmedex.serialization.schema.constraints.LengthConstraint;
import com.jalmedex.serialization.types.TypesException;

import java.util.Map;

import javax.xml.namespace.QName;

public class BinarySimpleType extends BuiltinSchemaSimpleType
{
	public BinarySimpleType(SchemaRegistry registry, QName name, Class objectClass, Map options)
		throws SchemaException, TypesException, SerializationException
	{
		super(registry, name, objectClass, options);
	}

	public SchemaFacets createFacets()
	{
		// Overrides only the length constraint, so length facets check byte counts.
		return new SchemaFacets(this) {
			protected LengthConstraint createLengthConstraint() throws SchemaException {
				return new BinaryLengthConstraint();
			}
		};
	}
	
	public BoundsConstraint createBoundsConstraint() throws SchemaException
	{
		// Bounds facets have no meaning for binary data, so asking for one is a schema error.
		throw new SchemaException("cannot use bounds facets with binary type "
								  + getXmlType());
	}
}
