/*
 * Builds a StructDef for a struct type node. It registers a Symbol for the struct under its name
 * in the current scope and gives the struct its own SymTab. While that table is pushed, it appends
 * the definitions each MemberVisitor produces to the struct's member list.
 */
package com.jalmedex.capeconnect.corba.idl.parser.semantics;

import com.jalmedex.capeconnect.corba.idl.parser.Member;
import com.jalmedex.capeconnect.corba.idl.parser.MemberList;
import com.jalmedex.capeconnect.corba.idl.parser.StructType;
import com.jalmedex.capeconnect.corba.idl.parser.Visitor;
import com.jalmedex.capeconnect.corba.idl.parser.VisitorException;
import com.jalmedex.capeconnect.corba.idl.parser.common.Scope;
import com.jalmedex.capeconnect.corba.idl.parser.common.SymTab;
import com.jalmedex.capeconnect.corba.idl.parser.common.Symbol;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.StructDef;

import java.util.Iterator;

public class StructVisitor extends Visitor {
    
    public String _name;
    public StructDef _defn;

    /** 
     * Constructor.
     */
    public StructVisitor(Scope scope) {
        super(scope);
    	_name = null;
    	_defn = null;
    }

    /** 
     * Visitor callback routine.
     */
    public void visitMember(Member obj) throws VisitorException {
	MemberVisitor mv = new MemberVisitor(_scope);
	obj.accept(mv);
	Iterator lit = mv._defnList.iterator();
	while(lit.hasNext()) {
	    _defn._memberList.add(lit.next());
	}
    }

    /** 
     * Visitor callback routine.
     */
    public void visitMemberList(MemberList obj) throws VisitorException {
	processChildren(obj);
    }

    /** 
     * Visitor callback routine.
     */
    public void visitStructType(StructType obj) throws VisitorException {
	_name = obj.name;
	_defn = new StructDef(_name);

    	Symbol ssym = new Symbol(_defn);
    	SymTab newScope = new SymTab(_name);
	ssym._scope = newScope;
	_defn.scope(newScope);
    	// The symbol enters the enclosing scope before the new table is pushed. The struct's name
    	// is therefore recorded outside its own scope, and its members are processed inside it.
    	_scope.put(_name, ssym);
    	_scope.push(newScope);
	processChildren(obj);
    	// Popping restores the enclosing scope for whatever is visited next.
    	_scope.pop();
    }
}
