/*
 * Holds an attribute declaration, its type spec and a read-only flag, both set after construction
 * through paired setter and getter methods and visited via visitAttributeDef.
 */
package com.jalmedex.capeconnect.idltypedefs;

public class AttributeDef extends Def
{
	public boolean _readonly;
	public TypeSpecDef _typeSpec;

	public AttributeDef()
	{
		super("<attribute>");
		_readonly = false;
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

	public void readonly(boolean b)
	{
		_readonly = b;
	}

	public boolean readonly()
	{
		return _readonly;
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitAttributeDef(this);
	}
}
