package com.jalmedex.xml.schema.types;

import java.text.ParseException;

/**
 * The ID schema datatype.
 *
 * @see Name
 * @see NCName
 */
public class ID extends NCName
{
	/**
	 * Creates a new ID datatype instance.
	 */
	public ID()
	{
		super();
	}
	
	/**
	 * Creates a new ID datatype instance with the supplied value.
	 *
	 * @param value
	 *      The ID value.
	 *
	 * @exception IllegalArgumentException
	 *      Thrown if the given value is not a valid <code>ID</code>.
	 */
	public ID(String value) throws IllegalArgumentException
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
	 * @return  The schema type name -- "ID".
	 */
	public String getSchemaTypeName()
	{
		return "ID";
	}
	
	/**
	 * Parses a string value into an ID.
	 *
	 * @param value
	 *      The string to be parsed as an ID.
	 *
	 * @return
	 *      The parsed ID instance.
	 *
	 * @exception ParseException
	 *      Thrown if the supplied value cannot be parsed as an ID.
	 *
	 * @see com.jalmedex.xml.schema.types.SimpleTypeParser#parse
	 */
	public Object parse(String value) throws ParseException
	{
		try
		{
			// Validation runs in the inherited constructor chain, so an invalid value reaches this
			// method as an IllegalArgumentException.
			return new ID(value);
		}
		catch (IllegalArgumentException e)
		{
			// The error offset is always 0 because the constructor reports no position, so the
			// whole value is treated as failing.
			throw new ParseException(e.getMessage(), 0);
		}
	}
}
