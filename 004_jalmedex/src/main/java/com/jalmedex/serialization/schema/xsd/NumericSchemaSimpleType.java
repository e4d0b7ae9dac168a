/*
 * Numeric built-in simple type that adds a collapse whitespace facet and supplies bounds and
 * digits constraints. The min and max given to the constructor are passed to the bounds
 * constraint, which rejects facet values outside them. Subclasses can override the three-argument
 * createBoundsConstraint to use a constraint with other parsing.
 */
package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.serialization.schema.constraints.BoundsConstraint;
import com.jalmedex.serialization.schema.constraints.DigitsConstraint;
import com.jalmedex.serialization.types.TypesException;

import java.util.Map;

import javax.xml.namespace.QName;

public class NumericSchemaSimpleType extends BuiltinSchemaSimpleType
{
	//
	// Package Protected Fields
	//
	Object min;

	Object max;
	
	public NumericSchemaSimpleType(SchemaRegistry registry, QName name, Class objectClass, Map options,
								   Object min, Object max)
		throws SchemaException, TypesException, SerializationException
	{
		super(registry, name, objectClass, options);
		this.min = min;
		this.max = max;
		// Extra spaces are collapsed before a value is checked against the type.
		getFacets().addWhitespace("collapse");
	}
	
	public BoundsConstraint createBoundsConstraint() throws SchemaException
	{
		return createBoundsConstraint(getXmlType(), min, max);
	}
	
	/**
	 * Override point; the base version parses and compares as long.
	 */
	protected BoundsConstraint createBoundsConstraint(QName xmlType, Object min, Object max) throws SchemaException
	{
		return new NumberBoundsConstraint(xmlType, min, max);
	}

	public DigitsConstraint createDigitsConstraint() throws SchemaException
	{
		return new DigitsConstraint();
	}
}
