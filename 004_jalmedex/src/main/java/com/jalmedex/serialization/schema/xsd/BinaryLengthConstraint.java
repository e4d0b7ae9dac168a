/*
 * Length facet for binary types, counted in decoded bytes instead of characters of the lexical
 * text.
 */
package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.constraints.LengthConstraint;

public class BinaryLengthConstraint extends LengthConstraint
{
	public String applyToUnparsedValue(String value) throws SerializationException
	{
		// The text form is passed through unchanged; the check happens on the parsed byte[].
		return value;
	}
	
	public Object applyToParsedValue(Object value) throws SerializationException
	{
		byte[] bytes = (byte[])value;
		checkLength(bytes.length);
		return value;
	}
	
	public boolean requiresParsedValue()
	{
		return true;
	}
	
	public Class getParsedClass()
	{
		return byte[].class;
	}
}
