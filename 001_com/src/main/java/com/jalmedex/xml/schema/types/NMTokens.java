package com.jalmedex.xml.schema.types;

import com.jalmedex.utils.I18NHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * The NMTokens schema datatype: a whitespace-separated list of NMToken items.
 *
 * @see NMToken
 */
public class NMTokens implements Serializable
{   
    private static final long serialVersionUID = 3761645600558942042L;

    /*=====================================================================
     |
     |  Error messages
     |
     =====================================================================*/
    static final I18NHelper resources =
        I18NHelper.getInstance(NMTokens.class);
    
    /*=====================================================================
     |
     |  Private instance data
     |
     =====================================================================*/
    private NMToken[]	tokenArray;
 	/**
 	 * This is built lazily from tokenArray by getValueAsStringArray and cleared by reset whenever
 	 * tokenArray changes.
 	 */
 	private String		stringArray[];
    /**
     * This caches the lexical form. Null means getValueAsString must rebuild it from tokenArray.
     */
    private String		string;
    
    /*=====================================================================
     |
     |  Constructors
     |
     =====================================================================*/
    /**
     *  Create an empty <code>NMTOKENS</code> instance.
     */
    public NMTokens()
    {
    }
    
    /**
     *  Create a new <code>NMTOKENS</code> instance with
     *  the supplied value.
     *
     *  @param value
     *		New NMTOKENS value.
     *  @exception IllegalArgumentException
     *		Thrown if the string value
     *		is not the correct format.
     */
    public NMTokens(String value) throws IllegalArgumentException
    {
        setValue(value);
    }

    /**
     *  Create a new <code>NMTOKENS</code> instance with
     *  the supplied token array.
     *
     *  @param value
     *		New NMTOKENS token array value, one for each NMTOKEN item.
     *  @exception IllegalArgumentException
     *		Thrown if the array contains any <code>null</code>
     *		items or any invalid NMTOKEN value.
     */
    public NMTokens(String[]		value) throws IllegalArgumentException
    {
        setValue(value);
    }

    /**
     *  Create a new <code>NMTokens</code> instance with
     *  the supplied token array.
     *
     *  @param value
     *		New NMTOKENS token array value, one for each NMTOKEN item.
     */
    public NMTokens(NMToken[] value) throws IllegalArgumentException
    {
        setValue(value);
    }

    /*=====================================================================
     |
     |  Public methods
     |
     =====================================================================*/
    /**
     *  Set the value as a string. The string consists of multiple
     *  NMTOKEN strings separated by white space.
     *
     *  @param value
     *		New NMTOKENS value.
     *  @exception IllegalArgumentException
     *		Thrown if the string value in not the correct format.
     */
    public void setValue(String value) throws IllegalArgumentException
    {
		// Null is treated as an empty list. string is set to "" so getValueAsString returns it
		// directly.
		if (value == null)
		{
			reset();
			string = "";
			return;
		}
		
		// Trim surrounding whitespace; an all-whitespace value counts as empty.
		value = value.trim();
		// After trimming, an all-whitespace input such as "  \t " counts as empty.
		if (value.length() == 0)
		{
			reset();
			string = "";
			return;
		}
		
		// The default delimiters are space, tab, newline, carriage return and form feed, so any
		// run of whitespace separates tokens. For example, "a  b\tc" yields three tokens.
		StringTokenizer tokenizer = new StringTokenizer(value);

		// Create an NMToken array of the correct size, with
		// correct checking happening at the NMToken() constructor
		NMToken[] newValue = new NMToken[tokenizer.countTokens()];
		// Every token is validated before reset runs. If any NMToken constructor throws, the
		// previous value stays intact.
		int i = 0;
		while(tokenizer.hasMoreTokens())
		{
			newValue[i] = new NMToken(tokenizer.nextToken());
			++i;
		}


		// reset must run before the assignments below because it nulls string and tokenArray.
		reset();
        // The lexical form is rebuilt from the tokens on demand, so inner spacing is normalised:
        // "a  b" becomes "a b". equals compares this string.
        this.string = null;
		tokenArray = newValue;
    }

    /**
     *  Set the value of a <code>string</code> array. Each 
	 *  string in the array value contains a single NMTOKEN.
     *
     *  @param value
     *		New NMTOKENS array value.
     *  @exception IllegalArgumentException
     *		Thrown if the array contains any <code>null</code>
     *		items or if one of the strings in the array is not
     *		valid NMTOKEN value.
     */
    public void setValue(String[] value) throws IllegalArgumentException
    {
		// A null or empty array clears all state. string stays null, so getValueAsString returns
		// "" through its empty-array branch.
		if (value == null || value.length == 0)
		{
			reset();
			return;
		}

		// Create an NMToken array of the correct size, with
		// correct checking happening at the NMToken() constructor
		NMToken[] newValue = new NMToken[value.length];

		String valueString;
		for (int i = 0; i < value.length; i++)
		{
			valueString = value[i];
			// A null element is rejected with its own message before any NMToken is built for it.
			if (valueString == null)
			{
				throw new IllegalArgumentException(resources.msg("xml.schema.types.nmtokens.null"));
			}
			newValue[i] = new NMToken(valueString);
		}

		// Only after every element has passed are the old state cleared and the new array
		// installed.
		reset();
		tokenArray = newValue;
    }

    /**
     *  Set the value of an <code>NMToken</code> array. Each 
	 *  token in the array value contains a single NMTOKEN.
	 *  The array is used as given, without checking.
     *
     *  @param value
     *		New NMTOKENS array value.
     */
    public void setValue(NMToken[] value)
    {
		// The array is stored by reference without validation. Callers must pass non-null, valid
		// tokens and must not change the array afterwards, since later calls read it directly.
		reset();
        tokenArray = value;
    }
    
    /**
     * Returns the NMToken array. Each token in the array represents
     * a single value of type NMToken.
     *
     * @return
     * 		The NMtoken list
     */
    public NMToken[] getValue()
    {
        // This returns the internal array, not a copy. Changing its elements does not refresh the
        // cached string or string array.
        return tokenArray;
    }
    
    /**
     * Returns a String array. Each string in the array represents
     * a single NMTOKEN. The array is created on demand and
     * cached for later calls.
     *
     * @return
     * 		The STRING list
     */
    public String[] getValueAsStringArray()
    {
		// Build the string array on first use and cache it.
		if (tokenArray != null)
			if (stringArray == null)
			{
				// The result is cached until the next reset, and callers share this array, so
				// changes to it show up in later calls.
				stringArray = new String[tokenArray.length];
				for (int i = tokenArray.length-1; i >= 0; i--)
					stringArray[i] = tokenArray[i].getValue();
			}

        // This is null, not an empty array, when no tokens are set.
        return stringArray;
    }

    /**
     *  Add the token to the end of the list of tokens.
     *
     *  @param token
     *		A new token we are adding to the list.
     *  @exception IllegalArgumentException
     *		Thrown if the token is not a valid NMTOKEN value.
     */
    public void addToken(String token) throws IllegalArgumentException
    {
		// Create the new token, so we guarantee one was successfully
		// created before trashing the old one.
		NMToken newToken = new NMToken(token);
		// The old array is captured before reset clears tokenArray. reset also drops the cached
		// string, which is rebuilt with the new token on demand.
		NMToken[] oldValue = tokenArray;
		reset();
		// If there wasn't originally a list, just make a single token list
		// otherwise, make a new array of one larger and plop it on the end
		// like a good little array.
		if (oldValue == null)
			tokenArray = new NMToken[]{newToken};
		else
		{
			// The old tokens are copied and the new one appended: [a, b] plus c gives [a, b, c].
			// Each call copies the whole array.
			tokenArray = new NMToken[oldValue.length+1];
			System.arraycopy(oldValue, 0, tokenArray, 0, oldValue.length);
			tokenArray[oldValue.length] = newToken;
		}
    }

    /**
     * Returns the NMToken at the specified index. Each NMTOKEN represents
     * a single value of type NMToken.
     *
     * @return
     * 		The single NMToken
     */
    public NMToken getToken(int index)
    {
		// An index at or past the end returns null. A negative index is not caught here and throws
		// ArrayIndexOutOfBoundsException.
		if (tokenArray != null && index < tokenArray.length)
			return tokenArray[index];
		else
			return null;
    }

 	/* Get a single token, making use of the String conversion.
 	 */
    public String getTokenAsString(int index)
    {
		// The bounds rules match getToken: a null return means no token at that index or no list
		// at all.
		if (tokenArray != null && index < tokenArray.length)
			return tokenArray[index].getValue();
		else
			return null;
    }

    /**
     * Returns the NMTokens value as a String. Each NMToken in the list is
     * seperated from the others with a single space character.
     *
     *  This method can be used for getting these objects serialized
     *  across the wire, in the <code>NMTOKENS</code> lexical form.
     *
     * @return
     * 		A new String representation
     */
    public String getValueAsString()
    {
        // The string is rebuilt only when the cache is null, which happens after a non-empty set
        // or addToken.
        if (string == null)
        {
        	// "" is returned without being cached, so this check repeats on each call while the
        	// list is empty.
        	if (tokenArray == null || tokenArray.length == 0)
        		return "";

            // The initial capacity allows about ten characters per token; the buffer grows if the
            // tokens are longer.
            StringBuffer buffer = new StringBuffer(10 * tokenArray.length);
			for (int i = 0; i < tokenArray.length; i++)
			{
				// Tokens are joined by one space: [a, b, c] gives "a b c".
				if (i > 0) buffer.append(' ');
				buffer.append(tokenArray[i].getValue());
			}
            string = buffer.toString();
        }
        return string;
    }
    
    /**
     * Returns the same value as getValueAsString().
     *
     * @return
     * 		A new String representation
     * @see
     * 		#getValueAsString
     */
    public String toString()
    {
        return getValueAsString();
    }

    /**
     *  Test two NMTOKENS items for semantic equality.
     *
     *  @param anObject
     *		Object to test for equality
     */
    public boolean equals(Object anObject)
    {
		if (anObject == null) return false;
		// Equality compares lexical strings. A value set from "a  b" equals one built from
		// {"a", "b"}, since both strings are "a b".
		if (anObject instanceof NMTokens)
			return  getValueAsString().equals(((NMTokens) anObject).getValueAsString());
		else
			return false;
    }

    /**
     *  Return a hash code consistent with equals.
     */
    public int hashCode()
    {
		return getValueAsString().hashCode();
    }

    /**
     *	Return the number of separate tokens that make up this
     *	NMTOKENS value.
     *
     */
	public int getTokenCount()
	{
		// An unset or reset instance reports 0 tokens rather than failing.
		return (tokenArray == null) ? 0 : tokenArray.length;
	}
    
    /*=====================================================================
     |
     |  Internal helper methods
     |
     =====================================================================*/
   
    /**
     *	Reset any cached values
     *
     */
	protected void reset()
	{
 		// All three fields are cleared so no stale cached form survives a change. Every mutator
 		// calls this before assigning new state.
 		string = null;
 		tokenArray = null;
 		stringArray = null;
	}
    
    /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     |
     |  SimpleTypeParser/SimpleTypeFormatter implementation
     |
     +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
    
    /**
     *  Parse a String value into a new NMTOKENS instance.
     *
     *	@param		value
     *				A string in the format as defined by the XML Schema Specification
     *				for NMTOKENS.
     *	@return		A parsed native value, as an NMTOKENS instance.
     *  @exception ParseException
     *		Thrown if the string value is not the correct format.
     *
     *  @see SimpleTypeParser#parse
     */
    public Object parse(String value) throws ParseException
    {
        try
        {
            // A null or blank string yields an empty NMTokens, not an exception.
            return new NMTokens(value);
        }
        catch (IllegalArgumentException e)
        {
            // The offset is always 0; the failing token's position is not reported.
            throw new ParseException(e.getMessage(), 0);
        }
    }
    
    /**
     *	Format the specified NMTOKENS value as a String.
     *
     *	@param		value
     *				The originating value to be formatted.
     *			 	Must be an NMTOKENS object.
     *
     *	@return		The string representation.
     *
     *	@exception	ClassCastException
     *				If the specified value is not an NMTOKENS object.
     *
     *  @see 	SimpleTypeFormatter#format
     *  @see    #getValueAsString
     */
    public String format(Object value) throws ClassCastException
    {
        // Null formats to null, not "". Any object that is not an NMTokens throws
        // ClassCastException.
        return value == null ? null : ((NMTokens)value).getValueAsString();
    }
}
