/*
 * Bounds constraint for BigInteger-valued schema types. Text is parsed by TypeUtils.getBigInteger,
 * a parse failure becomes a SchemaException naming the type, and bounds are compared with
 * compareTo.
 */
package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.utils.TypeUtils;

import java.math.BigInteger;

import javax.xml.namespace.QName;

public class BigIntegerBoundsConstraint extends NumberBoundsConstraint
{
	/** Lazily initialized by getParsedClass() */
	static Class bigIntegerClass;

	public BigIntegerBoundsConstraint(QName type, BigInteger minValue, BigInteger maxValue)
	{
		super(type, minValue, maxValue);
	}

	public Class getParsedClass()
	{
		// Not synchronized; racing first calls both load the class and store the same Class
		// object.
		return bigIntegerClass == null
				? (bigIntegerClass = classForName("java.math.BigInteger"))
				: bigIntegerClass;
	}

	public Object stepParseValue(String value) throws SchemaException
	{
		try {
			return TypeUtils.getBigInteger(value);
		}
		catch (IllegalArgumentException e) {
			throw new SchemaException("invalid value for " + getType() + ": " + value);
		}
	}

	public boolean lessThan(Object lhs, Object rhs)
	{
		// Both arguments must be BigInteger, or the cast or compareTo throws ClassCastException.
		return ((Comparable)(BigInteger)lhs).compareTo(rhs) < 0;
	}

	public boolean lessThanOrEqual(Object lhs, Object rhs)
	{
		return ((Comparable)(BigInteger)lhs).compareTo(rhs) <= 0;
	}

	/**
	 * Wraps the checked ClassNotFoundException in an unchecked error so callers need no throws
	 * clause.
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
