/*
 * Represents a primitive IDL type: the specific kind is stored in baseType as one of the integer
 * codes below, while the inherited type field is always BASETYPE.
 */
package com.jalmedex.capeconnect.idltypedefs;

public class BaseTypeDef extends TypeSpecDef
{
	/**
	 * The codes are distinct but not contiguous, so compare against these constants rather than
	 * using them as array indexes.
	 */
	public static final int UNKNOWN = -1;
	public static final int VOID = 0;
	public static final int SIGNEDSHORT = 1;
	public static final int SIGNEDLONG = 2;
	public static final int SIGNEDLONGLONG = 3;
	public static final int UNSIGNEDSHORT = 4;
	public static final int UNSIGNEDLONG = 5;
	public static final int UNSIGNEDLONGLONG = 6;
	public static final int CHAR = 7;
	public static final int WCHAR = 9;
	public static final int FLOAT = 11;
	public static final int DOUBLE = 12;
	public static final int LONGDOUBLE = 13;
	public static final int OCTET = 14;
	public static final int ANY = 15;
	public static final int BOOLEAN = 16;
	public static final int OBJECT = 17;

	public int baseType;

	/**
	 * Leaves the kind as UNKNOWN until baseType is assigned directly.
	 */
	public BaseTypeDef()
	{
		this(BaseTypeDef.UNKNOWN);
	}

	public BaseTypeDef(int t)
	{
		super("<basetype>");
		type = TypeSpecDef.BASETYPE;
		baseType = t;
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitBaseTypeDef(this);
	}
}
