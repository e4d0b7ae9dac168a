package com.jalmedex.xml.schema.types;

import com.jalmedex.xml.utils.XmlUtils;

import java.text.ParseException;

/**
 * The NMToken schema datatype.
 *
 * @see Token
 */
public class NMToken extends Token
{	
	/**
	 * Creates a new NMToken datatype instance.
	 */
	public NMToken()
	{
		super();
	}
	
	/**
	 * Creates a new NMToken datatype instance with the supplied value.
	 *
	 * @param value
	 *      The NMTOKEN value.
	 *
	 * @exception IllegalArgumentException
	 *      Thrown if the given value is not a valid <code>NMToken</code>.
	 */
	public NMToken(String value)
	{
		// Unlike Name and NCName, the value is not passed to super; it is stored afterwards
		// through setValue.
		super();
		setValue(value);
	}
	
	/*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 |
	 |  Abstract and overridden method implementations
	 |
	 +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
	
	/**
	 * Returns the schema type name.
	 *
	 * @return  The schema type name -- "NMTOKEN".
	 */
	public String getSchemaTypeName()
	{
		return "NMTOKEN";
	}
	
	/**
	 * Checks to see whether a value is a valid NMToken. Throws an
	 * IllegalArgumentException if it isn't. Determines whether
	 * the value consists of valid name chars.
	 *
	 * @exception IllegalArgumentException
	 *
	 * @see
     * Token#checkValue
	 */
	protected void checkValue(String value) throws IllegalArgumentException
	{
		// This replaces the Token-level check. super.checkValue is not called, so
		// XmlUtils.isValidNmtoken alone decides validity.
		if (!XmlUtils.isValidNmtoken(value))
			throw new IllegalArgumentException(resources.msg("xml.schema.types.nmtoken.invalid", value));
	}
	
	/**
	 * Parses a string value into an NMToken.
	 *
	 * @param value
	 *      The string to be parsed as an NMToken.
	 *
	 * @return
	 *      The parsed NMToken instance.
	 *
	 * @exception ParseException
	 *      Thrown if the supplied value cannot be parsed as an NMToken.
	 *
	 * @see SimpleTypeParser#parse
	 */
	public Object parse(String value) throws ParseException
	{
		try
		{
			// An invalid token makes this constructor throw IllegalArgumentException, which is
			// turned into a ParseException below.
			return new NMToken(value);
		}
		catch (IllegalArgumentException e)
		{
			// The offset is always 0; the whole string is reported as unparseable.
			throw new ParseException(e.getMessage(), 0);
		}
	}
}
