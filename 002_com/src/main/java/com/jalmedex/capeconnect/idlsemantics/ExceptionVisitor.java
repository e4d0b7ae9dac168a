/*
 * Builds an ExceptionDef for an exception declaration and registers it under its name in the
 * enclosing scope. It then gives the exception its own symbol table and pushes that table while
 * visiting the children, so names declared by members land inside the exception's scope. Each
 * Member is evaluated by a MemberVisitor, and every definition it collects is appended in order to
 * the exception's member list.
 */
package com.jalmedex.capeconnect.idlsemantics;

import com.jalmedex.capeconnect.idlcommon.Scope;
import com.jalmedex.capeconnect.idlcommon.SymTab;
import com.jalmedex.capeconnect.idlcommon.Symbol;
import com.jalmedex.capeconnect.idlparser.ExceptDcl;
import com.jalmedex.capeconnect.idlparser.Member;
import com.jalmedex.capeconnect.idlparser.MemberList;
import com.jalmedex.capeconnect.idlparser.Visitor;
import com.jalmedex.capeconnect.idlparser.VisitorException;
import com.jalmedex.capeconnect.idltypedefs.ExceptionDef;

import java.util.Iterator;

public class ExceptionVisitor extends Visitor
{
    public ExceptionDef _defn = null;
    public String _name = null;

    public ExceptionVisitor(Scope scope)
    {
        super(scope);
    }
    
    public void visitExceptDcl(ExceptDcl obj) throws VisitorException
    {
        _name = obj.name;
        // _defn must be set here before the children are visited, because visitMember appends to
        // its member list.
        _defn = new ExceptionDef(_name);

        Symbol esym = new Symbol(_defn);
        SymTab newScope = new SymTab(_name);
        _defn.scope(newScope);
        esym._scope = newScope;
        // The exception's own name is entered in the enclosing scope before the new scope is
        // pushed, so it stays visible outside the exception.
        _scope.put(_name, esym);

        // descend into children in exception scope
        _scope.push(newScope);
        processChildren(obj);
        // Popping restores the enclosing scope after the members, so declarations that follow the
        // exception are not placed inside it.
        _scope.pop();
    }

    public void visitMember(Member obj) throws VisitorException
    {
        MemberVisitor mv = new MemberVisitor(_scope);
        // One member declaration can declare several names, so MemberVisitor returns a list and
        // all of its entries are copied across.
        obj.accept(mv);
        Iterator it = mv._defnList.iterator();
        while(it.hasNext()) {
            _defn._memberList.add(it.next());
        }
    }

    public void visitMemberList(MemberList obj) throws VisitorException
    {
        processChildren(obj);
    }
}
