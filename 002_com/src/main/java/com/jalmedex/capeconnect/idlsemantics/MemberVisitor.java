/*
 * Turns a member node into MemberDef entries: visitTypeSpec resolves the member's type through a
 * TypeSpecVisitor into _typeSpec, and each declarator then pairs that type with its name in
 * _defnList. The container handlers only pass the visit on to children. The type spec must
 * therefore be reached before the declarators, or they pick up a null or stale type. State builds
 * up on the instance, so a caller reads _defnList after accept returns.
 */
package com.jalmedex.capeconnect.idlsemantics;

import com.jalmedex.capeconnect.idlcommon.Scope;
import com.jalmedex.capeconnect.idlparser.ArrayDeclarator;
import com.jalmedex.capeconnect.idlparser.ComplexDeclarator;
import com.jalmedex.capeconnect.idlparser.Declarator;
import com.jalmedex.capeconnect.idlparser.Declarators;
import com.jalmedex.capeconnect.idlparser.Member;
import com.jalmedex.capeconnect.idlparser.Node;
import com.jalmedex.capeconnect.idlparser.SimpleDeclarator;
import com.jalmedex.capeconnect.idlparser.TypeSpec;
import com.jalmedex.capeconnect.idlparser.Visitor;
import com.jalmedex.capeconnect.idlparser.VisitorException;
import com.jalmedex.capeconnect.idltypedefs.ArrayDef;
import com.jalmedex.capeconnect.idltypedefs.DeclaratorDef;
import com.jalmedex.capeconnect.idltypedefs.MemberDef;
import com.jalmedex.capeconnect.idltypedefs.TypeSpecDef;

import java.util.LinkedList;

public class MemberVisitor extends Visitor 
{
	public MemberVisitor (Scope scope)
	{
		super(scope);
	}

	/**
	 * Stays null until the first declarator is visited; entries keep declarator order, e.g. "long
	 * a, b[4]" yields a then b, both built on the same _typeSpec.
	 */
	public LinkedList _defnList = null;
	public TypeSpecDef _typeSpec = null;

	public void visitArrayDeclarator (ArrayDeclarator obj)
		throws VisitorException
	{
		DeclaratorDef dd = new DeclaratorDef(obj.name);
		ArrayDef ad = new ArrayDef(_typeSpec);
		// Each bound is evaluated by a fresh ConstVisitor and appended in list order, so b[2][3]
		// records 2 then 3.
		for (Node.NodeList nl = obj.list; nl != null; nl = nl.next)
		{
			ConstVisitor cv = new ConstVisitor(_scope);
			nl.node.accept(cv);
			ad.addBound(cv.value.getInteger());
		}
		if (_defnList == null)
		{
			_defnList = new LinkedList();
		}
		_defnList.add(new MemberDef(ad,dd));
	}
	public void visitComplexDeclarator (ComplexDeclarator obj)
		throws VisitorException
	{
		processChildren(obj);
	}
	public void visitDeclarator (Declarator obj)
		throws VisitorException
	{
		processChildren(obj);
	}
	public void visitDeclarators (Declarators obj)
		throws VisitorException
	{
		processChildren(obj);
	}
	public void visitMember (Member obj)
		throws VisitorException
	{
		processChildren(obj);
	}
	public void visitSimpleDeclarator (SimpleDeclarator obj)
		throws VisitorException
	{
		if (_defnList == null)
		{
			_defnList = new LinkedList();
		}
		_defnList.add(new MemberDef(_typeSpec,new DeclaratorDef(obj.name)));
	}
	public void visitTypeSpec (TypeSpec obj)
		throws VisitorException
	{
		TypeSpecVisitor tsv = new TypeSpecVisitor(_scope);
		obj.accept(tsv);
		_typeSpec = tsv.defn;
	}
}
