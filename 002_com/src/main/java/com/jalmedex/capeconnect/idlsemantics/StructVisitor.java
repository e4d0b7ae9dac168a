/*
 * Builds a StructDef for a struct type node, registers it under the struct's name in the current
 * scope, and fills its member list from the node's members. A new symbol table is pushed for the
 * struct's body while its children are processed and popped afterwards. Each Member node is handed
 * to a MemberVisitor, whose results are appended in visiting order.
 */
package com.jalmedex.capeconnect.idlsemantics;

import com.jalmedex.capeconnect.idlcommon.Scope;
import com.jalmedex.capeconnect.idlcommon.SymTab;
import com.jalmedex.capeconnect.idlcommon.Symbol;
import com.jalmedex.capeconnect.idlparser.Member;
import com.jalmedex.capeconnect.idlparser.MemberList;
import com.jalmedex.capeconnect.idlparser.StructType;
import com.jalmedex.capeconnect.idlparser.Visitor;
import com.jalmedex.capeconnect.idlparser.VisitorException;
import com.jalmedex.capeconnect.idltypedefs.StructDef;

import java.util.Iterator;

public class StructVisitor extends Visitor {

    public String _name;
    public StructDef _defn;

    public StructVisitor(Scope s) {
        super(s);
        _name = null;
        _defn = null;
    }

    public void visitMember(Member obj) throws VisitorException {
        MemberVisitor mv = new MemberVisitor(_scope);
        obj.accept(mv);
        // MemberVisitor yields a list rather than one definition, and every entry it returns is
        // appended in order.
        Iterator lit = mv._defnList.iterator();
        while (lit.hasNext()) {
            _defn._memberList.add(lit.next());
        }
    }

    public void visitMemberList(MemberList obj) throws VisitorException {
        processChildren(obj);
    }

    public void visitStructType(StructType obj) throws VisitorException {
        _name = obj.name;
        _defn = new StructDef(_name);        // The StructDef (= definition of this struct)

        Symbol ssym = new Symbol(_defn);     // The symbol pointing to the struct symtab
        SymTab newScope = new SymTab(_name);  // Symbol table for the struct values
        ssym._scope = newScope;
        _defn.scope(newScope);

        // The name is bound in the enclosing scope before the push; the pop after processChildren
        // returns to that enclosing scope.
        _scope.put(_name, ssym);
        _scope.push(newScope);
        processChildren(obj);
        _scope.pop();
    }
}
