/*
 * Bounds constraint for BigDecimal-valued schema types. Lexical values are parsed by
 * TypeUtils.getBigDecimal, a parse failure is reported as SchemaException naming the type, and
 * bounds are compared with compareTo.
 */
package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.utils.TypeUtils;

import java.math.BigDecimal;

import javax.xml.namespace.QName;

public class BigDecimalBoundsConstraint extends NumberBoundsConstraint
{
	/** Lazily initialized by getParsedClass() */
	static Class bigDecimalClass;

	public BigDecimalBoundsConstraint(QName type, BigDecimal minValue, BigDecimal maxValue)
	{
		super(type, minValue, maxValue);
	}
	
	public Class getParsedClass()
	{
		// The cache is not synchronized; concurrent first calls each run classForName and store
		// the same Class.
		return bigDecimalClass == null
				? (bigDecimalClass = classForName("java.math.BigDecimal"))
				: bigDecimalClass;
	}

	protected Object stepParseValue(String value) throws SchemaException
	{
		try {
			return TypeUtils.getBigDecimal(value);
		}
		catch (IllegalArgumentException e) {
			throw new SchemaException("invalid value for " + getType() + ": " + value);
		}
	}
	
	public boolean lessThan(Object lhs, Object rhs)
	{
		// Both arguments must be BigDecimal, or a ClassCastException is thrown; compareTo ignores
		// scale, so 1.0 and 1.00 compare equal.
		return ((Comparable)(BigDecimal)lhs).compareTo(rhs) < 0;
	}
	
	public boolean lessThanOrEqual(Object lhs, Object rhs)
	{
		return ((Comparable)(BigDecimal)lhs).compareTo(rhs) <= 0;
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked error so getParsedClass needs no
	 * throws clause.
	 */
	static Class classForName(String className)
	{
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
