/*
 * Models an array type as an element type plus an ordered list of dimension bounds, built up by
 * repeated addBound calls and visited through visitArrayDef.
 */
package com.jalmedex.capeconnect.idltypedefs;

import java.util.Iterator;
import java.util.LinkedList;

public class ArrayDef extends TypeSpecDef
{
	public TypeSpecDef _typeSpec;
	public LinkedList _bounds;

	public ArrayDef(TypeSpecDef tsd)
	{
		super("<array>");
		_bounds = null;
		_typeSpec = null;
		type = TypeSpecDef.ARRAY;
		_typeSpec = tsd;
	}

	public void addBound(long bound)
	{
		if (_bounds == null)
			_bounds = new LinkedList();
		_bounds.add(new Long(bound));
	}

	public long dimensions()
	{
		// Zero when no bound has been added, because the list is only created by the first
		// addBound call.
		return (_bounds == null) ? 0 : (long) _bounds.size();
	}

	public Iterator bounds()
	{
		return _bounds.iterator();
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitArrayDef(this);
	}
}
