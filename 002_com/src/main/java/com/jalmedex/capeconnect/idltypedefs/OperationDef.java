/*
 * Describes an operation: a oneway flag, a return type spec, and lazily created lists of
 * parameters, raised exception names and context strings, each null until its first add call.
 */
package com.jalmedex.capeconnect.idltypedefs;

import java.util.LinkedList;

public class OperationDef extends Def
{
	public boolean _oneway;
	public TypeSpecDef _typeSpec;
	public LinkedList _params;
	/**
	 * Holds exception names as strings, not ExceptionDef nodes, in the order they were added.
	 */
	public LinkedList _raises;  // raise exception
	public LinkedList _context;

	public OperationDef()
	{
		super("<operation>");
		_oneway = false;
		_typeSpec = null;
		_params = null;
		_raises = null;
		_context = null;
	}

	public void isOneway(boolean b)
	{
		_oneway = b;
	}

	public boolean isOneway()
	{
		return _oneway;
	}

	public void typeSpec(TypeSpecDef tsd)
	{
		_typeSpec = tsd;
	}

	public TypeSpecDef typeSpec()
	{
		return _typeSpec;
	}

	public void addParam(ParamDef pd)
	{
		if (_params == null)
			_params = new LinkedList();
		// LinkedList keeps insertion order, so parameter positions follow the sequence of addParam
		// calls.
		_params.add(pd);
	}

	public void addContext(String s)
	{
		if (_context == null)
			_context = new LinkedList();
		_context.add(s);
	}

	public void addRaises(String s)
	{
		if (_raises == null)
			_raises = new LinkedList();
		_raises.add(s);
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitOperationDef(this);
	}
}
