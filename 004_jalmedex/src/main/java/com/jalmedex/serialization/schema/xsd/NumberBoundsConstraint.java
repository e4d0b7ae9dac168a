/*
 * Bounds constraint for numeric facets. parseValue parses the text with stepParseValue, then
 * rejects the result if it falls below minValue or above maxValue. A null bound is not checked.
 * Subclasses change the parsing and the comparison by overriding stepParseValue, lessThan and
 * lessThanOrEqual. The base versions parse and compare as long.
 */
package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.constraints.BoundsConstraint;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.assertion.Assert;

import javax.xml.namespace.QName;

public class NumberBoundsConstraint extends BoundsConstraint
{
	//
	// Private fields 
	//
	private QName type;
	
	/**
	 * Null means no upper limit.
	 */
	private Object maxValue;
	
	/**
	 * Null means no lower limit.
	 */
	private Object minValue;

	/** Lazily initialized by getParsedClass() */
	static Class numberClass;
	
	//
	// Constructors
	//
	
	public NumberBoundsConstraint(QName type, Object minValue, Object maxValue)
	{
		// A QName type is required, because error messages include it.
		Assert.PreCondition(type != null);
		this.type = type;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
	
	public Class getParsedClass()
	{
		return numberClass == null
				? (numberClass = classForName("java.lang.Number"))
				: numberClass;
	}
	
	public QName getType()
	{
		return type;
	}
	
	public Object parseValue(String value) throws SchemaException
	{
		try {
			Object result = stepParseValue(value);
			// Bounds are inclusive: with min 0 and max 10, "10" passes but "11" fails because
			// lessThan(10, 11) is true.
			if ((minValue != null && lessThan(result, minValue)) ||
			    (maxValue != null && lessThan(maxValue, result))) {
				throw new SchemaException("invalid value '" + value
										  + "' for facet on type "
										  + type);
			}
			return result;
		}
		catch (IllegalArgumentException e) {
			throw new SchemaException("invalid value for " + type + ": " + value);
		}
	}

	protected Object stepParseValue(String value) throws SchemaException
	{
		try {
			// Parses as a long, so fractional text fails here.
			return TypeUtils.getLong(value);
		}
		catch (IllegalArgumentException e) {
			throw new SchemaException("invalid value for " + type + ": " + value);
		}
	}
	
	public boolean lessThan(Object lhs, Object rhs)
	{
		// longValue drops fractions, so 2.9 compares as 2.
		return ((Number)lhs).longValue() < ((Number)rhs).longValue();
	}
	
	public boolean lessThanOrEqual(Object lhs, Object rhs)
	{
		return ((Number)lhs).longValue() <= ((Number)rhs).longValue();
	}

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
