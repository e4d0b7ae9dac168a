/*
 * Represents an enum type as an ordered list of enumerator nodes, with the list created on the
 * first addEnumerator call.
 */
package com.jalmedex.capeconnect.idltypedefs;

import java.util.Iterator;
import java.util.LinkedList;

public class EnumDef extends TypeSpecDef
{
	public LinkedList enumerators;

	public EnumDef()
	{
		super("<enum>");
		enumerators = null;
		type = TypeSpecDef.ENUM;
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitEnumDef(this);
	}

	public void addEnumerator(EnumeratorDef ed)
	{
		if (enumerators == null)
			enumerators = new LinkedList();
		enumerators.add(ed);
	}

	public Iterator enumerators()
	{
		// Null rather than an empty iterator before any enumerator is added, while size() reports
		// zero in that case.
		return (enumerators == null) ? null : enumerators.iterator();
	}

	public int size()
	{
		return (enumerators == null) ? 0 : enumerators.size();
	}
}
