/*
 * Describes one operation parameter: its type spec and a direction code from the constants below,
 * which stays UNKNOWN until direction(int) is called.
 */
package com.jalmedex.capeconnect.idltypedefs;

public class ParamDef extends Def
{
	public static final int UNKNOWN = -1;
	public static final int IN = 0;
	public static final int OUT = 1;
	public static final int INOUT = 2;

	public int _direction;
	public TypeSpecDef _typeSpec;

	public ParamDef()
	{
		super("<param>");
		_direction = ParamDef.UNKNOWN;
		_typeSpec = null;
	}

	public void typeSpec(TypeSpecDef tsd)
	{
		_typeSpec = tsd;
	}

	public TypeSpecDef typeSpec()
	{
		return _typeSpec;
	}

	/**
	 * Stores any int without a range check; only the constants above are given meaning in this
	 * class.
	 */
	public void direction(int d)
	{
		_direction = d;
	}

	public int direction()
	{
		return _direction;
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitParamDef(this);
	}
}
