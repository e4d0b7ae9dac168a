/*
 * Builds the semantic definition of an IDL exception. The exception name is registered in the
 * enclosing scope together with a new symbol table of its own; that table is pushed while the
 * members are visited and popped afterwards. Each member is evaluated by a separate MemberVisitor,
 * whose resulting definitions are appended to the exception's member list in order.
 */
package com.jalmedex.capeconnect.corba.idl.parser.semantics;

import com.jalmedex.capeconnect.corba.idl.parser.ExceptDcl;
import com.jalmedex.capeconnect.corba.idl.parser.Member;
import com.jalmedex.capeconnect.corba.idl.parser.MemberList;
import com.jalmedex.capeconnect.corba.idl.parser.Visitor;
import com.jalmedex.capeconnect.corba.idl.parser.VisitorException;
import com.jalmedex.capeconnect.corba.idl.parser.common.Scope;
import com.jalmedex.capeconnect.corba.idl.parser.common.SymTab;
import com.jalmedex.capeconnect.corba.idl.parser.common.Symbol;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.ExceptionDef;

import java.util.Iterator;

public class ExceptionVisitor extends Visitor
{
	public ExceptionDef	_defn = null;
	public String		_name = null;

	public ExceptionVisitor (Scope s)
	{
		super(s);
	}

	public void visitExceptDcl(ExceptDcl obj) throws VisitorException
	{
		_name = obj.name;
		_defn = new ExceptionDef(_name);
		Symbol esym = new Symbol(_defn);
		SymTab newScope = new SymTab(_name);
		_defn.scope(newScope);
		esym._scope = newScope;
		_scope.put(_name, esym);
		// Pushing before processChildren makes member declarations land in the exception's own
		// table, and the pop afterwards restores the enclosing scope.
		_scope.push(newScope);
		processChildren(obj);
   		_scope.pop();
	}

	public void visitMember(Member obj) throws VisitorException
	{
		MemberVisitor mv = new MemberVisitor(_scope);
		obj.accept(mv);
		// visitMember depends on visitExceptDcl having created _defn first; definitions are
		// appended in the order MemberVisitor produced them.
		for (Iterator it = mv._defnList.iterator();
			 it.hasNext();)
			_defn._memberList.add(it.next());
	}

	public void visitMemberList(MemberList obj) throws VisitorException
	{
		processChildren(obj);
	}
}
