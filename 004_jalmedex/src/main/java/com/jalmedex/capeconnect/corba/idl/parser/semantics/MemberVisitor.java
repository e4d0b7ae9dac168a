/*
 * Converts one struct or union member declaration into MemberDef entries. visitTypeSpec must run
 * before any declarator because every declarator pairs its name with the type held in _typeSpec.
 * Simple declarators use that type directly. Array declarators wrap it in an ArrayDef whose bounds
 * come from constant expressions. For "long a, b[2][3];" the list holds a typed long and b typed
 * as an array of long with bounds 2 then 3.
 */
package com.jalmedex.capeconnect.corba.idl.parser.semantics;

import com.jalmedex.capeconnect.corba.idl.parser.ArrayDeclarator;
import com.jalmedex.capeconnect.corba.idl.parser.ComplexDeclarator;
import com.jalmedex.capeconnect.corba.idl.parser.Declarator;
import com.jalmedex.capeconnect.corba.idl.parser.Declarators;
import com.jalmedex.capeconnect.corba.idl.parser.Member;
import com.jalmedex.capeconnect.corba.idl.parser.Node;
import com.jalmedex.capeconnect.corba.idl.parser.SimpleDeclarator;
import com.jalmedex.capeconnect.corba.idl.parser.TypeSpec;
import com.jalmedex.capeconnect.corba.idl.parser.Visitor;
import com.jalmedex.capeconnect.corba.idl.parser.VisitorException;
import com.jalmedex.capeconnect.corba.idl.parser.common.Scope;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.ArrayDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.DeclaratorDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.MemberDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.TypeSpecDef;

import java.util.LinkedList;

public class MemberVisitor extends Visitor {
    /**
     * Stays null until the first declarator is seen, so callers must allow for null when no
     * declarator was visited.
     */
    public LinkedList _defnList = null;

    /**
     * Set once per member by visitTypeSpec and shared by all of that member's declarators.
     */
    public TypeSpecDef _typeSpec = null;

    public MemberVisitor(Scope s) {
        super(s);
    }

    public void visitArrayDeclarator(ArrayDeclarator obj) throws VisitorException {
        DeclaratorDef dd = new DeclaratorDef(obj.name);
        ArrayDef ad = new ArrayDef(_typeSpec);
        // Bounds are added in source order. Each expression is evaluated by a fresh ConstVisitor
        // and must produce an integer value.
        for (Node.NodeList nl = obj.list; nl != null; nl = nl.next) {
            ConstVisitor cv = new ConstVisitor(_scope);
            nl.node.accept(cv);
            ad.addBound(cv.value.getInteger());
        }
        if (_defnList == null)
            _defnList = new LinkedList();
        _defnList.add(new MemberDef(ad, dd));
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

    public void visitMember(Member obj) throws VisitorException {
        processChildren(obj);
    }

    public void visitSimpleDeclarator(SimpleDeclarator obj) throws VisitorException {
        if (_defnList == null)
            _defnList = new LinkedList();
        _defnList.add(new MemberDef(_typeSpec, new DeclaratorDef(obj.name)));
    }

    public void visitTypeSpec(TypeSpec obj) throws VisitorException {
        // tsv's defn becomes the type of the member
        TypeSpecVisitor tsv = new TypeSpecVisitor(_scope);
        obj.accept(tsv);
        _typeSpec = tsv.defn;
    }
}
