/*
 * Builds an EnumDef from an enum declaration. visitEnumType records the name and descends into the
 * children. Each enumerator becomes an EnumeratorDef linked back to that EnumDef, is entered as a
 * symbol in the current scope, and is appended to the definition in declaration order.
 */
package com.jalmedex.capeconnect.idlsemantics;

import com.jalmedex.capeconnect.idlcommon.Scope;
import com.jalmedex.capeconnect.idlcommon.Symbol;
import com.jalmedex.capeconnect.idlparser.EnumType;
import com.jalmedex.capeconnect.idlparser.Enumerator;
import com.jalmedex.capeconnect.idlparser.Visitor;
import com.jalmedex.capeconnect.idlparser.VisitorException;
import com.jalmedex.capeconnect.idltypedefs.EnumDef;
import com.jalmedex.capeconnect.idltypedefs.EnumeratorDef;

public class EnumVisitor extends Visitor
{
    /**
     * The definition is created in the constructor, so each visitor instance accumulates the
     * enumerators of one enum.
     */
    public EnumDef defn;
    public String name = null;
    public EnumVisitor(Scope scope) {
        super(scope);
        defn = new EnumDef();
    }

    public void visitEnumType(EnumType obj) throws VisitorException
    {
        name = obj.name;
        defn.name(obj.name);
        processChildren(obj);
        return; 
    }

    public void visitEnumerator(Enumerator obj) throws VisitorException
    {
        EnumeratorDef ed = new EnumeratorDef();
        ed.name(obj.name);
        ed._enum = defn;
        Symbol sym = new Symbol(ed);
        // Enumerators go into the current scope rather than a scope of their own, so later
        // scoped-name lookups can find them by their bare name.
        _scope.put(ed.name(), sym);
        defn.addEnumerator(ed);
    }
}
