/*
 * Builds an InterfaceDef for one IDL interface by walking its parse tree and handing each nested
 * declaration to a dedicated visitor. Each result is stored in the definition and, for named
 * items, in the symbol scope. The interface header registers the interface symbol and pushes a new
 * SymTab, so members declared later land in the interface's own scope; visitInterfaceDcl pops that
 * scope once all children are processed. A forward declaration registers the same InterfaceDef
 * marked as forward, and a later header replaces that symbol.
 */
package com.jalmedex.capeconnect.corba.idl.parser.semantics;

import com.jalmedex.capeconnect.corba.idl.parser.AttrDcl;
import com.jalmedex.capeconnect.corba.idl.parser.ConstDcl;
import com.jalmedex.capeconnect.corba.idl.parser.EnumType;
import com.jalmedex.capeconnect.corba.idl.parser.ExceptDcl;
import com.jalmedex.capeconnect.corba.idl.parser.Export;
import com.jalmedex.capeconnect.corba.idl.parser.ForwardDcl;
import com.jalmedex.capeconnect.corba.idl.parser.InheritanceSpec;
import com.jalmedex.capeconnect.corba.idl.parser.InterfaceBody;
import com.jalmedex.capeconnect.corba.idl.parser.InterfaceDcl;
import com.jalmedex.capeconnect.corba.idl.parser.InterfaceHeader;
import com.jalmedex.capeconnect.corba.idl.parser.InterfaceName;
import com.jalmedex.capeconnect.corba.idl.parser.Interfacex;
import com.jalmedex.capeconnect.corba.idl.parser.OpDcl;
import com.jalmedex.capeconnect.corba.idl.parser.ScopedName;
import com.jalmedex.capeconnect.corba.idl.parser.StructType;
import com.jalmedex.capeconnect.corba.idl.parser.TypeDcl;
import com.jalmedex.capeconnect.corba.idl.parser.TypeDeclarator;
import com.jalmedex.capeconnect.corba.idl.parser.UnionType;
import com.jalmedex.capeconnect.corba.idl.parser.Visitor;
import com.jalmedex.capeconnect.corba.idl.parser.VisitorException;
import com.jalmedex.capeconnect.corba.idl.parser.common.Scope;
import com.jalmedex.capeconnect.corba.idl.parser.common.SymTab;
import com.jalmedex.capeconnect.corba.idl.parser.common.Symbol;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.AttributeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.InterfaceDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.TypeDef;

import java.util.Iterator;

public class InterfaceVisitor extends Visitor {
    /**
     * The one definition that every visit method fills in, so a visitor instance serves a single
     * interface; the forward and full declarations both write into this same object.
     */
    InterfaceDef defn = new InterfaceDef();

    public InterfaceVisitor(Scope s) {
        super(s);
    }

    public void visitAttrDcl(AttrDcl obj) throws VisitorException {
        AttributeVisitor av = new AttributeVisitor(_scope);
        obj.accept(av);

        // The attribute visitor returns a list rather than one definition, and each entry is added
        // in list order.
        Iterator it = av.defnList.iterator();
        while (it.hasNext()) {
            defn.addAttribute((AttributeDef) it.next());
        }
    }

    public void visitConstDcl(ConstDcl obj) throws VisitorException {
        ConstDclVisitor cdv = new ConstDclVisitor(_scope);
        obj.accept(cdv);
        defn.addConstant(cdv.defn);
        // The constant is also put in the current scope so later declarations in the interface
        // body can refer to it by name.
        _scope.put(cdv.defn.name(), new Symbol(cdv.defn));
    }

    /**
     * Enums, structs, unions and exceptions follow the same pattern: the definition is added to
     * the interface, then its name is registered as a symbol in the current scope.
     */
    public void visitEnumType(EnumType obj) throws VisitorException {
        EnumVisitor ev = new EnumVisitor(_scope);
        obj.accept(ev);
        defn.addTypespec(ev.defn);
        _scope.put(ev.defn.name(), new Symbol(ev.defn));
    }

    public void visitExceptDcl(ExceptDcl obj) throws VisitorException {
        ExceptionVisitor ev = new ExceptionVisitor(_scope);
        obj.accept(ev);
        defn.addException(ev._defn);
        _scope.put(ev._defn.name(), new Symbol(ev._defn));
    }

    public void visitExport(Export obj) throws VisitorException {
        processChildren(obj);
    }

    public void visitForwardDcl(ForwardDcl obj) throws VisitorException {
        //:TODO: handle forward decl if defn is not a forward
        if (_scope.get(obj.name) != null)
            return;

        // Reached only when the name is unused; a repeated forward, or a forward after a full
        // definition, changes nothing.
        defn.isAbstract(obj.isAbstract);
        defn.isForward(true);
        defn.name(obj.name);
        // This symbol has no scope of its own; visitInterfaceHeader later finds it through
        // isForward and removes it.
        _scope.put(defn.name(), new Symbol(defn));
    }

    public void visitInheritanceSpec(InheritanceSpec obj) throws VisitorException {
        processChildren(obj);
    }

    public void visitInterfaceBody(InterfaceBody obj) throws VisitorException {
        processChildren(obj);
    }

    public void visitInterfaceDcl(InterfaceDcl obj) throws VisitorException {
        processChildren(obj);

        // Only a full header sets defn.scope() and pushes a scope, so a forward-only declaration
        // pops nothing.
        if (defn.scope() != null)
            _scope.pop();
    }

    public void visitInterfaceHeader(InterfaceHeader obj) throws VisitorException {
        defn.isAbstract(obj.isAbstract);
        defn.name(obj.name);

        // if symbol is already defined, see if its a forward declaration
        Symbol fwd = _scope.get(obj.name);
        // An existing name is accepted only when it is a forward interface; any other symbol kind,
        // or an already complete interface, raises an exception.
        if (fwd != null) {
            if (fwd.type != Symbol.INTERFACE)
                throw new VisitorException(obj, "Redefining non-interface '" + obj.name + "'");

            InterfaceDef fd = (InterfaceDef) fwd.defn;
            if (!fd.isForward())
                throw new VisitorException(obj, "Multiple declaration for interface '" + obj.name + "'");

            // remove forward symbol
            _scope.remove(obj.name);
        }

        // The symbol carries the new SymTab in _scope so that derived interfaces can add it as an
        // ancestor scope. The put must come before the push so the name is registered in the
        // enclosing scope.
        Symbol isym = new Symbol(defn);
        SymTab newScope = new SymTab(defn.name());
        isym._scope = newScope;
        defn.scope(newScope);
        _scope.put(defn.name(), isym);
        _scope.push(newScope);

        // Children are visited only after defn.scope() is set, because visitScopedName adds
        // ancestor scopes to it.
        processChildren(obj);
    }

    /**
     * The name is already taken from the header's own field, so this node adds nothing.
     */
    public void visitInterfaceName(InterfaceName obj) throws VisitorException {
        // ignore
    }

    public void visitInterfacex(Interfacex obj) throws VisitorException {
        processChildren(obj);
    }

    public void visitOpDcl(OpDcl obj) throws VisitorException {
        OperationVisitor ov = new OperationVisitor(_scope);
        obj.accept(ov);

        // The operation visitor has already run, so the duplicate check applies only after the
        // whole signature is parsed.
        if (!defn.containsOperation(obj.name))
            defn.addOperation(ov.defn);
        else
            throw new VisitorException("Operation: " + obj.name + " already defined!");
    }

    /**
     * The fully qualified name is what gets stored as an ancestor, while the symbol found by
     * searchScopes supplies the scope that is chained into this interface's scope.
     */
    public void visitScopedName(ScopedName obj) throws VisitorException {
        // ensure name is declared
        String iname = _scope.fullyQualifiedName(obj.name);

        if (iname == null)
            throw new VisitorException(obj, "ancestor interface '" + obj.name + "' unknown");

        // ensure scope can be found
        Symbol sym = _scope.current().searchScopes(obj.name);
        if (sym == null)
            throw new VisitorException(obj, "ancestor interface '" + obj.name + "' unknown");

        defn.addAncestor(iname);
        defn.scope().addAncestorScope(sym._scope);
    }

    public void visitStructType(StructType obj) throws VisitorException {
        StructVisitor sv = new StructVisitor(_scope);
        obj.accept(sv);
        defn.addTypespec(sv._defn);
        _scope.put(sv._defn.name(), new Symbol(sv._defn));
    }

    public void visitTypeDcl(TypeDcl obj) throws VisitorException {
        processChildren(obj);
    }

    public void visitTypeDeclarator(TypeDeclarator obj) throws VisitorException {
        TypedefVisitor tv = new TypedefVisitor(_scope);
        obj.accept(tv);

        // A null list means no named definitions came out, and nothing is recorded.
        if (tv.defnList == null) {
            // handle anonymous defns
            return;
        }

        Iterator it = tv.defnList.iterator();
        while (it.hasNext()) {
            // Each entry in one typedef's list becomes its own typespec and symbol.
            TypeDef td = (TypeDef) it.next();
            defn.addTypespec(td);
            _scope.put(td.name(), new Symbol(td));
        }
    }

    public void visitUnionType(UnionType obj) throws VisitorException {
        UnionVisitor uv = new UnionVisitor(_scope);
        obj.accept(uv);
        defn.addTypespec(uv.defn);
        _scope.put(uv.defn.name(), new Symbol(uv.defn));
    }
}
