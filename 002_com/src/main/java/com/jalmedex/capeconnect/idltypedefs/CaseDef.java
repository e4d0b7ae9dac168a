/*
 * Describes one branch of a union: its constant labels, an optional default marker, and the type
 * spec and declarator of the branch's element, with each part set separately after construction.
 */
package com.jalmedex.capeconnect.idltypedefs;

import com.jalmedex.capeconnect.idlcommon.ConstValue;

import java.util.Iterator;
import java.util.LinkedList;

public class CaseDef extends Def
{
	public LinkedList _labelList;
	private TypeSpecDef _typeSpec;
	private DeclaratorDef _declarator;
	private boolean _isDefault;

	public CaseDef()
	{
		super("<case>");
		_labelList = null;
		_typeSpec = null;
		_declarator = null;
		_isDefault = false;
	}

	/**
	 * Marking the case as default does not clear any labels, so a case can hold both labels and
	 * the default flag.
	 */
	public void addDefault()
	{
		_isDefault = true;
	}

	public boolean isDefault()
	{
		return _isDefault;
	}

	public void addLabel(ConstValue c)
	{
		if (_labelList == null)
			_labelList = new LinkedList();
		_labelList.add(c);
	}

	public Iterator labelIterator()
	{
		// Returns null, not an empty iterator, when no label was added, so callers must check
		// before iterating.
		if (_labelList == null)
			return null;
		return _labelList.iterator();
	}

	public void declarator(DeclaratorDef dd)
	{
		_declarator = dd;
	}

	public DeclaratorDef declarator()
	{
		return _declarator;
	}

	public void typeSpec(TypeSpecDef tsd)
	{
		_typeSpec = tsd;
	}

	public TypeSpecDef typeSpec()
	{
		return _typeSpec;
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitCaseDef(this);
	}
}
