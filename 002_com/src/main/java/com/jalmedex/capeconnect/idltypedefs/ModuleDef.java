/*
 * Represents a module scope with one extra flag, isApplication, which defaults to false and is
 * exposed through a getter and setter pair.
 */
package com.jalmedex.capeconnect.idltypedefs;

public class ModuleDef extends Def
{
	public boolean _isApplication;

	public ModuleDef()
	{
		this("<module>");
	}

	public ModuleDef(String s)
	{
		super(s);
		_isApplication = false;
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitModuleDef(this);
	}

	public boolean isApplication()
	{
		return _isApplication;
	}

	public void isApplication(boolean b)
	{
		_isApplication = b;
	}
}
