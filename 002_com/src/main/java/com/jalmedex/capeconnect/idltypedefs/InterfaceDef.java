/*
 * Collects an interface declaration's contents: flags for abstract and forward declarations,
 * ancestor names, and separate lists of constants, type specs, attributes, operations and
 * exceptions. Each list stays null until its add method is first called, so anyone reading the
 * public fields directly must treat null as meaning none.
 */
package com.jalmedex.capeconnect.idltypedefs;

import java.util.LinkedList;

public class InterfaceDef extends Def
{
	public boolean _isAbstract;
	public boolean _isForward;
	/**
	 * Ancestors are kept as name strings, not as resolved InterfaceDef nodes.
	 */
	public LinkedList _ancestors;
	public LinkedList _constants;
	public LinkedList _typedefs;
	public LinkedList _attributes;
	public LinkedList _operations;
	public LinkedList _exceptions;

	public InterfaceDef()
	{
		super("<interface>");
		_isAbstract = false;
		_isForward = false;
		_ancestors  = null;
		_constants  = null;
		_typedefs   = null;
		_attributes = null;
		_operations = null;
		_exceptions = null;
	}

	public void isAbstract(boolean b)
	{
		_isAbstract = b;
	}

	public boolean isAbstract()
	{
		return _isAbstract;
	}

	public void isForward(boolean b)
	{
		_isForward = b;
	}

	public boolean isForward()
	{
		return _isForward;
	}

	public void addAncestor(String s)
	{
		if (_ancestors == null)
			_ancestors = new LinkedList();
		_ancestors.add(s);
	}

	public void addAttribute(AttributeDef ad)
	{
		if (_attributes == null)
			_attributes = new LinkedList();
		_attributes.add(ad);
	}

	public void addConstant(ConstDef cd)
	{
		if (_constants == null)
			_constants = new LinkedList();
		_constants.add(cd);
	}

	public void addException(ExceptionDef ed)
	{
		if (_exceptions == null)
			_exceptions = new LinkedList();
		_exceptions.add(ed);
	}

	public void addOperation(OperationDef od)
	{
		if (_operations == null)
			_operations = new LinkedList();
		_operations.add(od);
	}

	/**
	 * Despite the field name, any TypeSpecDef is accepted here, including structs, enums and
	 * typedefs alike.
	 */
	public void addTypespec(TypeSpecDef td)
	{
		if (_typedefs == null)
			_typedefs = new LinkedList();
		_typedefs.add(td);
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitInterfaceDef(this);
	}
}
