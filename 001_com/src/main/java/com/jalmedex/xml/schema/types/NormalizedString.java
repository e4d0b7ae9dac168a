package com.jalmedex.xml.schema.types;

import com.jalmedex.utils.I18NHelper;

import java.io.Serializable;
import java.text.ParseException;

/**
 * The NormalizedString schema datatype.
 *
 * <p>White space normalized strings do not contain the carriage return,
 * line feed or tab characters.</p>
 *
 * @see String
 */
public class NormalizedString implements SimpleTypeParser, SimpleTypeFormatter, Serializable
{
    private static final long serialVersionUID = 9094723066787949548L;

    /*=====================================================================
     |
     |  Error messages
     |
     =====================================================================*/
    static final I18NHelper resources =
        I18NHelper.getInstance(NormalizedString.class);
    
    /*=====================================================================
     |
     |  Private instance data
     |
     =====================================================================*/
    private String value;

    /*=====================================================================
     |
     |  Constructors
     |
     =====================================================================*/
    /**
     * Creates a new, empty NormalizedString value.
     */
    public NormalizedString()
    {
    }

    /**
     * Creates a new NormalizedString value with the supplied string of characters.
     *
     * @param value
     *		A string of characters.  May be null.
     *
     * @exception IllegalArgumentException
     *		Thrown if the string contains any carriage returns,
     *		linefeeds, or tabs.
     * @see 	#setValue
     */
    public NormalizedString(String value)
    {
        // Construction goes through setValue, so null becomes "" and other values are checked.
        // Subclass overrides of checkValue run here, before the subclass's own fields are
        // initialised.
        this.setValue(value);
    }

    /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     |
     |  Public methods
     |
     +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
    /**
     * Returns the normalized string of characters that makes up this schema datatype value.
     *
     * @return
     *		The String value
     */
    public String getValue()
    {
    	// This is null only for an instance built with the no-arg constructor and never set; every
    	// setValue call leaves it non-null.
    	return value;
    }
    
    /**
     * Sets the string of characters that makes up this String value. May be null.
     *
     * @param value
     *		New STRING value. May be null, which sets the value to an empty
     *		string.
     *
     * @exception IllegalArgumentException
     *		Thrown if the string value contains carriage returns, linefeeds,
     *		or tabs
     */
    public void setValue(String value)
    {
        // Null is stored as "" rather than rejected.
        if (value == null)
            this.value = "";
        else
        {
            // The value is checked before it is assigned, so an invalid value throws and leaves
            // the previous value in place.
            this.checkValue(value);
            this.value = value;
        }
    }
    
    /**
     * Returns the schema type name.
     *
     * @return  The schema type name -- "normalizedString".
     */
    public String getSchemaTypeName()
    {
        return "normalizedString";
    }
    
    /**
     * Checks to see whether a value is a valid whitespace-normalized string.
     * Throws an IllegalArgumentException if it isn't. Determines whether the
     * string consists of valid string chars.
     *
     * <p>Subclasses can use this method to check datatype-specific forms.
     * Be sure to call super.checkValue(value) from an override if you want to
     * also validate at the normalizedString level.</p>
     *
     * @exception IllegalArgumentException
     *
     * @see #checkCharacter
     */
    protected void checkValue(String value)
    {
        // The scan runs from the end. The message names only the type, so the scan order does not
        // change it. An empty string passes.
        for (int i = value.length()-1 ; i >= 0 ; --i)
        {
            this.checkCharacter(value.charAt(i));
        }
    }

    /**
     * Checks to see whether a character is legal in a whitespace-normalized
     * string. Throws an IllegalArgumentException if one is hit.
     *
     * Overriding classes can simply add their extra illegal characters,
     * and call the superclass to do the basic normalization checking.
     *
     * @exception IllegalArgumentException
     */
    protected void checkCharacter(char c) throws IllegalArgumentException
    {
        // Only line feed, carriage return and tab are rejected; spaces and other characters pass.
        // The message uses getSchemaTypeName, so subclasses report their own type.
        switch (c)
        {
            case '\n':
            case '\r':
            case '\t':
                throw new IllegalArgumentException(resources.msg("xml.schema.types.ns.ws", getSchemaTypeName()));
        }
    }

    /**
     * Tests two NormalizedStrings for equality. Returns true if they have the
     * same string value.
     *
     * @param obj
     *		The object we are testing for equality.
     *
     * @return  True if and only if the given obj is not null and
     *		the objects are equal at the string level.
     */
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        // Subclass instances match when their text is equal; the schema type name is not compared.
        if (obj instanceof NormalizedString)
        {
            String thisValue = this.getValue();
            String otherValue = ((NormalizedString) obj).getValue();
            // This is null-safe: two instances that were never set compare equal.
            return thisValue == null ? otherValue == null : thisValue.equals(otherValue);
        }

        return false;
    }
    
    /**
     * Returns a hash code for this NormalizedString.
     * The hash code calculation is equal to the sum of the hash codes of
     * the value and the "normalizedString" type name, for every subclass.
     *
     * @return  The hash code.
     */
    public int hashCode()
    {
        int hash = 0;
        // The hash is the sum of the value's hash and the base type name's hash. For a never-set
        // instance, this adds nothing and the hash is just "normalizedString".hashCode().
        hash += (this.value != null)	? this.value.hashCode() : 0;
        hash += "normalizedString".hashCode();
        return hash;
    }

    /**
     * Returns the normalized string that makes up this NormalizedString's value.
     *
     * @return  The String value.
     */
    public String toString()
    {
        // This returns null for an instance built with the no-arg constructor and never set.
        return this.getValue();
    }

    /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     |
     |  SimpleTypeParser/SimpleTypeFormatter implementation
     |
     +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
    /**
     * Parses a string value into a new NormalizedString instance.
     *
     * @param value
     *      The string value to be parsed.
     *
     * @return
     *		A parsed native value, as a NormalizedString.
     *
     * @exception ParseException
     *		Thrown if the supplied value cannot be parsed.
     *
     * @see SimpleTypeParser#parse
     */
    public Object parse(String value) throws ParseException
    {
    	try
    	{
    		// Null input yields an instance holding "" rather than an exception.
    		return new NormalizedString(value);
    	}
    	catch(IllegalArgumentException e)
    	{
    		// The offset is always 0; the position of the offending character is not reported.
    		throw new ParseException(e.getMessage(), 0);
    	}
    }
    
	/**
	 * Formats the specified NormalizedString value as a string.
	 *
	 * @param	value
	 *			The originating NormalizedString value to be formatted. Must be a
	 *			NormalizedString object.
	 *
	 * @return 	The string representation of the NormalizedString.
	 *
	 * @exception ClassCastException
	 *				If the specified value is not a NormalizedString object.
	 *
	 * @see SimpleTypeFormatter#format
	 * @see #getValue
	 */
	public String format(Object value) throws ClassCastException
	{
		// Null formats to null, not "". Any object that is not a NormalizedString throws
		// ClassCastException.
		return value == null ? null : ((NormalizedString)value).getValue();
	}
}
