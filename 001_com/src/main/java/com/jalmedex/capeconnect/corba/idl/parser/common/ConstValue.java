/*
 * Holds one IDL constant value as a tagged union: an int tag from the *_TYPE constants plus a
 * private payload object whose class matches the tag. Each setter replaces both the tag and the
 * payload together. Each getter checks the tag first and returns the payload when it matches, or
 * 0, false or null otherwise. Integer and float are the only tags that convert into each other,
 * and describe() reads the value back through the same getters to build a labelled string.
 */
package com.jalmedex.capeconnect.corba.idl.parser.common;

public class ConstValue
{
	public static final int UNKNOWN_TYPE		= 0;
	public static final int INTEGER_TYPE		= 1;
	public static final int FLOAT_TYPE			= 2;
	public static final int STRING_TYPE			= 3;
	public static final int CHAR_TYPE			= 4;
	public static final int BOOLEAN_TYPE		= 5;
	public static final int WSTRING_TYPE		= 6;
	public static final int WCHAR_TYPE			= 7;
	public static final int FIXED_TYPE			= 8;
	public static final int SCOPEDNAME_TYPE		= 9;
	public static final int ENUMERATOR_TYPE		= 10;

	/**
	 * Decides which payload class theValue holds; the getters cast theValue based on this tag, so
	 * the two must always be set together, as every setter does.
	 */
	private int theType;
	private _Value theValue;

    /**
     * Empty base for the payload classes so theValue can hold any of them; each subclass carries
     * one public field typed for its kind.
     */
    private abstract class _Value {};
    
    private class IntegerValue extends _Value
    {
        public long value;

        public IntegerValue(long v)
        {
            value = v;
        }
    }
    
    private class BooleanValue extends _Value
    {
        public boolean value;

        public BooleanValue(boolean v)
        {
            value = v;
        }
    }
    
    private class FloatValue extends _Value
    {
        public double value;

        public FloatValue(double v)
        {
            value = v;
        }
    }
    
    private class StringValue extends _Value
    {
        public String value;

        public StringValue(String v)
        {
            value = v;
        }
    }
    
    private class WStringValue extends _Value
    {
        public String value;

        public WStringValue(String v)
        {
            value = v;
        }
    }
    
    private class CharValue extends _Value
    {
        public char value;

        public CharValue(char v)
        {
            value = v;
        }
    }
    
    private class WCharValue extends _Value
    {
        public char value;

        public WCharValue(char v)
        {
            value = v;
        }
    }
    
	/**
	 * Starts as UNKNOWN_TYPE with no payload, so every getter returns its default and describe()
	 * gives "<unknown const value>".
	 */
	public ConstValue()
	{
		theType = UNKNOWN_TYPE;
		theValue = null;
	}
	
	/**
	 * Overload resolution picks this for int and long arguments, e.g. new ConstValue(5); the wide
	 * string, wide char, fixed, scoped name and enumerator kinds can only be set through their
	 * setters.
	 */
	public ConstValue(long v)
	{
		setInteger(v);
	}
	
	public ConstValue(double v)
	{
		setFloat(v);
	}
	
	public ConstValue(boolean v)
	{
		setBoolean(v);
	}
		
	public ConstValue(String v)
	{
		setString(v);
	}
		
	public ConstValue(char v)
	{
		setChar(v);
	}
	
	public int type()
	{
		return theType;
	}
	
	public long getInteger()
	{
		if (theType == INTEGER_TYPE)
		{
			return ((IntegerValue)theValue).value;
		}
		else if (theType == FLOAT_TYPE)
		{
			// A float read as an integer is truncated toward zero by the cast, so 3.9 gives 3 and
			// -2.7 gives -2; any other tag gives 0.
			return (long) ((FloatValue)theValue).value;
		}

		return 0;
	}
	
	public void setInteger(long v)
	{
		theType = INTEGER_TYPE;
		theValue = new IntegerValue(v);
	}

	public boolean getBoolean()
	{
		if (theType == BOOLEAN_TYPE)
		{
			return ((BooleanValue)theValue).value;
		}

		return false;
	}

	public void setBoolean(boolean v)
	{
		theType = BOOLEAN_TYPE;
		theValue = new BooleanValue(v);
	}
	
	public double getFloat()
	{
		if (theType == FLOAT_TYPE)
		{
			return ((FloatValue)theValue).value;
		}
		else if (theType == INTEGER_TYPE)
		{
			// The long widens to double here, so an integer constant such as 7 reads back as 7.0.
			return ((IntegerValue)theValue).value;
		}

		return 0;
	}
	
	public void setFloat(double v)
	{
		theType = FLOAT_TYPE;
		theValue = new FloatValue(v);
	}

	public String getString()
	{
		if (theType == STRING_TYPE)
		{
			// Only STRING_TYPE matches, so a wide string, scoped name or enumerator with the same
			// text still returns null here.
			return ((StringValue)theValue).value;
		}

		return null;
	}

	public void setString(String v)
	{
		theType = STRING_TYPE;
		theValue = new StringValue(v);
	}
	
	public String getWString()
	{
		if (theType == WSTRING_TYPE)
		{
			return ((WStringValue)theValue).value;
		}

		return null;
	}

	public void setWString(String v)
	{
		theType = WSTRING_TYPE;
		theValue = new WStringValue(v);
	}
	

	public char getChar()
	{
		if (theType == CHAR_TYPE)
		{
			return ((CharValue)theValue).value;
		}

		return 0;
	}

	public void setChar(char v)
	{
		theType = CHAR_TYPE;
		theValue = new CharValue(v);
	}

	public char getWChar()
	{
		if (theType == WCHAR_TYPE)
		{
			return ((WCharValue)theValue).value;
		}

		return 0;
	}

	public void setWChar(char v)
	{
		theType = WCHAR_TYPE;
		theValue = new WCharValue(v);
	}

	public String getScopedName()
	{
		if (theType == SCOPEDNAME_TYPE)
		{
			// Scoped names reuse StringValue, so only the tag tells them apart from plain strings
			// and enumerators.
			return ((StringValue)theValue).value;
		}

		return null;
	}

	public void setScopedName(String v)
	{
		theType = SCOPEDNAME_TYPE;
		theValue = new StringValue(v);
	}

	public String getEnumerator()
	{
		if (theType == ENUMERATOR_TYPE)
		{
			return ((StringValue)theValue).value;
		}

		return null;
	}

	public void setEnumerator(String v)
	{
		theType = ENUMERATOR_TYPE;
		theValue = new StringValue(v);
	}
	
	public double getFixed()
	{
		// TBD: use a big type?
		if (theType == FIXED_TYPE)
		{
			// Fixed-point values are kept in a FloatValue as a double, so they have double
			// precision rather than exact decimal digits; unlike getFloat, no integer conversion
			// is done.
			return ((FloatValue)theValue).value;
		}

		return 0;
	}

	public void setFixed(double v)
	{
		// TBD: use a big type?
		theType = FIXED_TYPE;
		theValue = new FloatValue(v);
	}

	public String describe()
	{
		// Each case reads through the matching getter, so the text shows exactly what that getter
		// returns; UNKNOWN_TYPE and any other tag fall through to the placeholder.
		switch (theType)
		{
			case INTEGER_TYPE:
				return "integer: " + getInteger();
			case FLOAT_TYPE:
				return "floating pt: " + getFloat();
			case STRING_TYPE:
				return "string: " + getString();
			case CHAR_TYPE:
				return "character: " + getChar();
			case BOOLEAN_TYPE:
				return "boolean: " + getBoolean();
			case WSTRING_TYPE:
				return "wide string: " + getWString();
			case WCHAR_TYPE:
				return "wide character: " + getWChar();
			case FIXED_TYPE:
				return "fixed pt: " + getFixed();
			case SCOPEDNAME_TYPE:
				return "scoped name: " + getScopedName();
			case ENUMERATOR_TYPE:
				return "enumerator: " + getEnumerator();
		}
		return "<unknown const value>";
	}

}
