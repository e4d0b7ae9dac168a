/*
 * Turns a typedef declaration into a list of TypeDef entries, one per declared name. Visiting the
 * TypeSpec child runs a fresh TypeSpecVisitor and keeps its result in typeSpec; each simple
 * declarator then pairs that type with its name, while array declarators wrap it in an ArrayDef
 * first. The TypeSpec must be visited before the declarators, or they would be paired with null.
 */
package com.jalmedex.capeconnect.corba.idl.parser.semantics;

import com.jalmedex.capeconnect.corba.idl.parser.ArrayDeclarator;
import com.jalmedex.capeconnect.corba.idl.parser.ComplexDeclarator;
import com.jalmedex.capeconnect.corba.idl.parser.Declarator;
import com.jalmedex.capeconnect.corba.idl.parser.Declarators;
import com.jalmedex.capeconnect.corba.idl.parser.Node;
import com.jalmedex.capeconnect.corba.idl.parser.SimpleDeclarator;
import com.jalmedex.capeconnect.corba.idl.parser.TypeDcl;
import com.jalmedex.capeconnect.corba.idl.parser.TypeDeclarator;
import com.jalmedex.capeconnect.corba.idl.parser.TypeSpec;
import com.jalmedex.capeconnect.corba.idl.parser.Visitor;
import com.jalmedex.capeconnect.corba.idl.parser.VisitorException;
import com.jalmedex.capeconnect.corba.idl.parser.common.Scope;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.ArrayDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.DeclaratorDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.TypeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.TypeSpecDef;

import java.util.LinkedList;

public class TypedefVisitor extends Visitor {

	public TypedefVisitor(Scope s) {
		super(s);
	}
	
	/**
	 * Results in declaration order; stays null when no declarator is reached.
	 */
	public LinkedList defnList = null;
	/**
	 * Type shared by every declarator that follows it.
	 */
	TypeSpecDef typeSpec = null;
	
	/**
	 * Each dimension expression is evaluated in order, so a declarator m[2][3] gets the bounds 2
	 * and then 3 on one ArrayDef over typeSpec.
	 */
	public void visitArrayDeclarator(ArrayDeclarator obj) throws VisitorException {
		DeclaratorDef dd = new DeclaratorDef(obj.name);
		ArrayDef ad = new ArrayDef(typeSpec);
	    for(Node.NodeList nl = obj.list;nl!=null;nl=nl.next) {
	    		ConstVisitor cv = new ConstVisitor(_scope);
	    		nl.node.accept(cv);
	    		ad.addBound(cv.value.getInteger());
	    }
	    // The list is created on first use, so a typedef without declarators leaves defnList null
	    // rather than empty.
	    if (defnList == null) { defnList = new LinkedList(); }
		defnList.add(new TypeDef(ad,dd));
	}
	
	public void visitComplexDeclarator(ComplexDeclarator obj) throws VisitorException {
		processChildren(obj);
	}
	
	public void visitDeclarator(Declarator obj) throws VisitorException {
		processChildren(obj);
	}
	
	public void visitDeclarators(Declarators obj) throws VisitorException {
		processChildren(obj);
	}
	
	public void visitSimpleDeclarator(SimpleDeclarator obj) throws VisitorException {
		if (defnList == null) { defnList = new LinkedList(); }
		defnList.add(new TypeDef(typeSpec, new DeclaratorDef(obj.name)));
	}
	
	public void visitTypeDcl(TypeDcl obj) throws VisitorException {
		processChildren(obj);
	}
	
	public void visitTypeDeclarator(TypeDeclarator obj) throws VisitorException {
		processChildren(obj);
	}
	
	/**
	 * A fresh TypeSpecVisitor is used each time, so no result from an earlier type carries over.
	 */
	public void visitTypeSpec(TypeSpec obj) throws VisitorException {
		TypeSpecVisitor tsv = new TypeSpecVisitor(_scope);
		obj.accept(tsv);
		typeSpec = tsv.defn;
	}
}
