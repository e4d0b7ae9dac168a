package com.jalmedex.xml.schema.types;

import com.jalmedex.xml.utils.XmlUtils;

import java.text.ParseException;

/**
 * The Name schema datatype.
 *
 * @see Token
 */
public class Name extends Token
{
	/**
	 * Creates a new Name datatype instance.
	 */
	public Name()
	{
		super();
	}
	
	/**
	 * Creates a new Name datatype instance with the supplied value.
	 *
	 * @param value
	 *      The Name value.
	 *
	 * @exception IllegalArgumentException
	 *      Thrown if the given value is not a valid <code>Name</code>.
	 */
	public Name(String value) throws IllegalArgumentException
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
	 * @return  The schema type name -- "Name".
	 */
	public String getSchemaTypeName()
	{
		return "Name";
	}
	
	/**
	 * Checks to see whether a value is a valid Name. Throws an
	 * IllegalArgumentException if it isn't. Determines whether
	 * the value consists of valid name chars.
	 *
	 * @exception IllegalArgumentException
	 *
	 * @see Token#checkValue
	 */
	protected void checkValue(String value) throws IllegalArgumentException
	{
		// This replaces Token's check. super.checkValue is not called, so XmlUtils.isValidName
		// alone decides validity.
		if (!XmlUtils.isValidName(value))
			throw new IllegalArgumentException(resources.msg("xml.schema.types.name.invalid", value));
	}
	
	/**
	 * Parses a string value into a Name.
	 *
	 * @param value
	 *      The string to be parsed as a Name.
	 *
	 * @return
	 *      The parsed Name instance.
	 *
	 * @exception ParseException
	 *      Thrown if the supplied value cannot be parsed as a Name.
	 *
	 * @see SimpleTypeParser#parse
	 */
	public Object parse(String value) throws ParseException
	{
		try
		{
			// The Name constructor validates through the overridden checkValue and throws
			// IllegalArgumentException on a bad value.
			return new Name(value);
		}
		catch (IllegalArgumentException e)
		{
			// The offset is always 0; the whole string is reported as unparseable.
			throw new ParseException(e.getMessage(), 0);
		}
	}
}
