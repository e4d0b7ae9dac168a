/*
 * Collects one TypeDef per declarator of a typedef. visitTypeSpec first resolves the shared type
 * through TypeSpecVisitor into typeSpec. Each simple or array declarator then pairs that typeSpec
 * with its own name in defnList.
 */
package com.jalmedex.capeconnect.idlsemantics;

import com.jalmedex.capeconnect.idlcommon.Scope;
import com.jalmedex.capeconnect.idlparser.ArrayDeclarator;
import com.jalmedex.capeconnect.idlparser.ComplexDeclarator;
import com.jalmedex.capeconnect.idlparser.Declarator;
import com.jalmedex.capeconnect.idlparser.Declarators;
import com.jalmedex.capeconnect.idlparser.Node;
import com.jalmedex.capeconnect.idlparser.SimpleDeclarator;
import com.jalmedex.capeconnect.idlparser.TypeDcl;
import com.jalmedex.capeconnect.idlparser.TypeDeclarator;
import com.jalmedex.capeconnect.idlparser.TypeSpec;
import com.jalmedex.capeconnect.idlparser.Visitor;
import com.jalmedex.capeconnect.idlparser.VisitorException;
import com.jalmedex.capeconnect.idltypedefs.ArrayDef;
import com.jalmedex.capeconnect.idltypedefs.DeclaratorDef;
import com.jalmedex.capeconnect.idltypedefs.TypeDef;
import com.jalmedex.capeconnect.idltypedefs.TypeSpecDef;

import java.util.LinkedList;

public class TypedefVisitor extends Visitor {
	/**
	 * Created on the first declarator, so it stays null when none is visited.
	 */
	public LinkedList defnList = null;
	TypeSpecDef typeSpec = null;
	public TypedefVisitor(Scope s) { super(s);	}
	public void visitArrayDeclarator(ArrayDeclarator obj) throws VisitorException {
		// Each entry of obj.list is one dimension, evaluated by ConstVisitor and added in list
		// order. Bound expressions evaluating to 3 then 4 give an ArrayDef with bounds 3 and 4
		// over the current typeSpec.
		DeclaratorDef dd = new DeclaratorDef(obj.name);
		ArrayDef ad = new ArrayDef(typeSpec);
		for (Node.NodeList nl = obj.list; nl != null; nl = nl.next) {
			ConstVisitor cv = new ConstVisitor(_scope);
			nl.node.accept(cv);
			ad.addBound(cv.value.getInteger());
		}
		if (defnList == null) defnList = new LinkedList();
		defnList.add(new TypeDef(ad, dd));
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
		if (defnList == null) defnList = new LinkedList();
		defnList.add(new TypeDef(typeSpec, new DeclaratorDef(obj.name)));
	}
	public void visitTypeDcl(TypeDcl obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitTypeDeclarator(TypeDeclarator obj) throws VisitorException {
		processChildren(obj);
	}
	/**
	 * Any declarator visited before this runs is paired with a null typeSpec, so the type spec
	 * must be reached first.
	 */
	public void visitTypeSpec(TypeSpec obj) throws VisitorException {
		TypeSpecVisitor tsv = new TypeSpecVisitor(_scope);
		obj.accept(tsv);
		typeSpec = tsv.defn;
	}

}
