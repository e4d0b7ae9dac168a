package com.jalmedex.xml.schema.types;

import java.text.ParseException;

/**
 * The IDREF schema datatype.
 *
 * @see Name
 * @see NCName
 */
public class IDREF extends NCName
{
	/**
	 * Creates a new IDREF datatype instance.
	 */
	public IDREF()
	{
		super();
	}
	
	/**
	 * Creates a new IDREF datatype instance with the supplied value.
	 *
	 * @param value
	 *      The IDREF value.
	 *
	 * @exception IllegalArgumentException
	 *      Thrown if the given value is not a valid <code>IDREF</code>.
	 */
	public IDREF(String value) throws IllegalArgumentException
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
	 * @return  The schema type name -- "IDREF".
	 */
	public String getSchemaTypeName()
	{
		return "IDREF";
	}
	
	/**
	 * Parses a string value into an IDREF.
	 *
	 * @param value
	 *      The string to be parsed as an IDREF.
	 *
	 * @return
	 *      The parsed IDREF instance.
	 *
	 * @exception ParseException
	 *      Thrown if the supplied value cannot be parsed as an IDREF.
	 *
	 * @see SimpleTypeParser#parse
	 */
	public Object parse(String value) throws ParseException
	{
		try
		{
			// Validation runs in the inherited constructor chain, so an invalid value reaches this
			// method as an IllegalArgumentException.
			return new IDREF(value);
		}
		catch (IllegalArgumentException e)
		{
			// The error offset is always 0 because the constructor reports no position, so the
			// whole value is treated as failing.
			throw new ParseException(e.getMessage(), 0);
		}
	}
}
