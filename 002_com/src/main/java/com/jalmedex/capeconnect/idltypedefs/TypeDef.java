/*
 * Aliases a type spec to a declarator, and routes its name through that declarator rather than the
 * inherited name field.
 */
package com.jalmedex.capeconnect.idltypedefs;

public class TypeDef extends TypeSpecDef
{
	TypeSpecDef _typeSpec;
	DeclaratorDef _decl;

	public TypeDef()
	{
		this(null, null);
	}

	public TypeDef(TypeSpecDef tsd, DeclaratorDef dd)
	{
		super("<typedef>");
		_decl = dd;
		_typeSpec = tsd;
		type = TypeSpecDef.TYPEDEF;
	}

	public void typeSpec(TypeSpecDef tsd)
	{
		_typeSpec = tsd;
	}

	public TypeSpecDef typeSpec()
	{
		return _typeSpec;
	}

	public void declarator(DeclaratorDef dd)
	{
		_decl = dd;
	}

	public DeclaratorDef declarator()
	{
		return _decl;
	}

	/**
	 * Both name methods need a non-null declarator; the name passed to the superclass constructor
	 * is bypassed.
	 */
	public void name(String s)
	{
		_decl.name(s);
	}

	public String name()
	{
		return _decl.name();
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitTypeDef(this);
	}
}
