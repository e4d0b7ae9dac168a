/*
 * Bounds constraint for double-valued schema types, parsing with TypeUtils.getDouble.
 */
package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.utils.TypeUtils;

import javax.xml.namespace.QName;

public class DoubleBoundsConstraint extends NumberBoundsConstraint
{
	public DoubleBoundsConstraint(QName type, Double minValue, Double maxValue)
	{
		super(type, minValue, maxValue);
	}

	protected Object stepParseValue(String value) throws SchemaException
	{
		try {
			return TypeUtils.getDouble(value);
		}
		catch (IllegalArgumentException e) {
			throw new SchemaException("invalid value for " + getType() + ": " + value);
		}
	}

	public boolean lessThan(Object lhs, Object rhs)
	{
		// Comparison uses doubleValue, so any Number is accepted; if either side is NaN, Java
		// comparison makes this and lessThanOrEqual both return false.
		return ((Number)lhs).doubleValue() < ((Number)rhs).doubleValue();
	}

	public boolean lessThanOrEqual(Object lhs, Object rhs)
	{
		return ((Number)lhs).doubleValue() <= ((Number)rhs).doubleValue();
	}
}
