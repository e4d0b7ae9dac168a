/*
 * Base for every node of the IDL definition tree, giving each one a name, the symbol table it
 * opens, the symbol table enclosing it, an untyped extension slot, and an abstract accept for
 * visitor dispatch.
 */
package com.jalmedex.capeconnect.idltypedefs;

import com.jalmedex.capeconnect.idlcommon.SymTab;

public abstract class Def
{
	/**
	 * Opaque to this class: stored and returned exactly as given.
	 */
	private Object _extension = null;
	private SymTab _enclosing = null;
	private SymTab _scope = null;
	private String _name = null;

	public Def()
	{
		this("<def>");
	}

	public Def(String n)
	{
		this._name = n;
	}

	public String name()
	{
		return _name;
	}

	public void name(String n)
	{
		_name = n;
	}

	public SymTab scope()
	{
		return _scope;
	}

	public void scope(SymTab s)
	{
		_scope = s;
	}

	public SymTab enclosedBy()
	{
		return _enclosing;
	}

	public void enclosedBy(SymTab s)
	{
		_enclosing = s;
	}

	public void extension(Object obj)
	{
		_extension = obj;
	}

	public Object extension()
	{
		return _extension;
	}

	public abstract void accept(DefVisitor tv)
		throws DefVisitorException;
}
