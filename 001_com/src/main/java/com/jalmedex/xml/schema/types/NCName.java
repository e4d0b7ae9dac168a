package com.jalmedex.xml.schema.types;

import com.jalmedex.xml.utils.XmlUtils;

import java.text.ParseException;

/**
 * The NCName schema datatype.
 *
 * @see Name
 */
public class NCName extends Name
{
	/**
	 * Creates a new NCName datatype instance.
	 */
	public NCName()
	{
		super();
	}
	
	/**
	 * Creates a new NCName datatype instance with the supplied value.
	 *
	 * @param value
	 *      The NCName value.
	 *
	 * @exception IllegalArgumentException
	 *      Thrown if the given value is not a valid <code>NCName</code>.
	 */
	public NCName(String value) throws IllegalArgumentException
	{
		super(value);
	}
	
	/*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 |
	 |  Abstract and overridden method implementations
	 |
	 +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
	
	/**
	 * Returns the schema type name.
	 *
	 * @return  The schema type name -- "NCName".
	 */
	public String getSchemaTypeName()
	{
		return "NCName";
	}
	
	/**
	 * Checks to see whether a value is a valid NCName. Throws an
	 * IllegalArgumentException if it isn't. Determines whether
	 * the value consists of valid name chars and has no prefixes.
	 *
	 * @exception IllegalArgumentException
	 *
	 * @see Name#checkValue
	 */
	protected void checkValue(String value) throws IllegalArgumentException
	{
		// This replaces Name's check outright. super.checkValue is not called, so
		// XmlUtils.isValidNCName alone decides validity, and the message names the NCName resource
		// key.
		if (!XmlUtils.isValidNCName(value))
			throw new IllegalArgumentException(resources.msg("xml.schema.types.ncname.invalid", value));
	}
	
	/**
	 * Parses a string value into an NCName.
	 *
	 * @param value
	 *      The string to be parsed as an NCName.
	 *
	 * @return
	 *      The parsed NCName instance.
	 *
	 * @exception ParseException
	 *      Thrown if the supplied value cannot be parsed as an NCName.
	 *
	 * @see SimpleTypeParser#parse
	 */
	public Object parse(String value) throws ParseException
	{
		try
		{
			// The NCName constructor validates through the overridden checkValue and throws
			// IllegalArgumentException on a bad value.
			return new NCName(value);
		}
		catch (IllegalArgumentException e)
		{
			// The offset is always 0; the whole string is reported as unparseable.
			throw new ParseException(e.getMessage(), 0);
		}
	}
}
