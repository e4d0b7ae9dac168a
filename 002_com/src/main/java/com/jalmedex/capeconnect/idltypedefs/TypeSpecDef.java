/*
 * Base for type nodes: each subclass constructor here sets type to one of the codes below, and a
 * plain instance keeps UNKNOWN.
 */
package com.jalmedex.capeconnect.idltypedefs;

public class TypeSpecDef extends Def
{
	/**
	 * Codes run from 0 to 13 with no gaps.
	 */
	public static final int UNKNOWN     = 0;
	public static final int BASETYPE    = 1;
	public static final int SEQUENCE    = 2;
	public static final int STRING      = 3;
	public static final int WSTRING     = 4;
	public static final int FIXEDPT     = 5;
	public static final int SCOPEDNAME  = 6;
	public static final int STRUCT      = 7;
	public static final int UNION       = 8;
	public static final int ENUM        = 9;
	public static final int TYPEDEF     = 10;
	public static final int ARRAY       = 11;
	public static final int ENUMERATOR  = 12;
	public static final int EXCEPTION   = 13;

	/**
	 * BaseTypeDef keeps its finer kind in baseType; this field only says BASETYPE for it.
	 */
	public int type;

	public TypeSpecDef()
	{
		this("<typespec>");
	}

	public TypeSpecDef(String s)
	{
		super(s);
		type = TypeSpecDef.UNKNOWN;
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitTypeSpecDef(this);
	}
}
