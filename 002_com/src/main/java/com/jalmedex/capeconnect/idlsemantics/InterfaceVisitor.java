/*
 * Builds one InterfaceDef from an IDL interface declaration and records it in the tables held by
 * the Scope stack. The header visit checks for a forward entry of the same name, enters the
 * interface in the enclosing table and pushes a fresh table for it. Ancestor names are then
 * resolved and linked into that table. Each body declaration goes to its own sub-visitor, whose
 * result is added to the definition, and constants, exceptions and types are also entered by name.
 * The InterfaceDcl visit pops the table when done. A forward declaration fills the same definition
 * but pushes no table.
 */
package com.jalmedex.capeconnect.idlsemantics;

import com.jalmedex.capeconnect.idlcommon.Scope;
import com.jalmedex.capeconnect.idlcommon.SymTab;
import com.jalmedex.capeconnect.idlcommon.Symbol;
import com.jalmedex.capeconnect.idlparser.AttrDcl;
import com.jalmedex.capeconnect.idlparser.ConstDcl;
import com.jalmedex.capeconnect.idlparser.EnumType;
import com.jalmedex.capeconnect.idlparser.ExceptDcl;
import com.jalmedex.capeconnect.idlparser.Export;
import com.jalmedex.capeconnect.idlparser.ForwardDcl;
import com.jalmedex.capeconnect.idlparser.InheritanceSpec;
import com.jalmedex.capeconnect.idlparser.InterfaceBody;
import com.jalmedex.capeconnect.idlparser.InterfaceDcl;
import com.jalmedex.capeconnect.idlparser.InterfaceHeader;
import com.jalmedex.capeconnect.idlparser.InterfaceName;
import com.jalmedex.capeconnect.idlparser.Interfacex;
import com.jalmedex.capeconnect.idlparser.OpDcl;
import com.jalmedex.capeconnect.idlparser.ScopedName;
import com.jalmedex.capeconnect.idlparser.StructType;
import com.jalmedex.capeconnect.idlparser.TypeDcl;
import com.jalmedex.capeconnect.idlparser.TypeDeclarator;
import com.jalmedex.capeconnect.idlparser.UnionType;
import com.jalmedex.capeconnect.idlparser.Visitor;
import com.jalmedex.capeconnect.idlparser.VisitorException;
import com.jalmedex.capeconnect.idltypedefs.AttributeDef;
import com.jalmedex.capeconnect.idltypedefs.InterfaceDef;
import com.jalmedex.capeconnect.idltypedefs.TypeDef;

import java.util.Iterator;

public class InterfaceVisitor extends Visitor
{
    /**
     * This is the single definition this visitor fills; the visit methods write into this shared
     * object, so one instance handles one interface or forward declaration.
     */
    InterfaceDef defn = new InterfaceDef();
    
    public InterfaceVisitor(Scope s) {
	super(s);
    }


    /* InterfaceDcl: InterfaceHeader InterfaceBody */
    public void visitInterfaceDcl(InterfaceDcl obj) throws VisitorException {
	// The header pushes the interface table, so the pop is done only when that table was set,
	// which keeps the Scope stack balanced after the body.
	processChildren(obj);
	if (defn.scope() != null) 
	    _scope.pop();
    }

    /* InterfaceHeader: 
     *   | boolean isAbstract
     *   | String name
     *   | Symbol symbol 
     */
    public void visitInterfaceHeader(InterfaceHeader obj) throws VisitorException {
	// As the first child in the grammar above, this step enters the interface name and pushes its
	// table before the body is visited, so body declarations land in the interface's own table.
	defn.isAbstract(obj.isAbstract);
	defn.name(obj.name);
	// need to check for forward declaration.
	Symbol fwd = _scope.get(obj.name);
	// A prior entry is allowed only if it is a forward interface declaration. For example, after
	// "interface A;" has entered A, a full "interface A {...}" passes both checks, the forward
	// entry is dropped and the new definition takes its place; a second full declaration of A
	// fails the isForward check.
	if (fwd != null) {
	    // 3 is the interface symbol type
	    if (fwd.type != 3)
		throw new VisitorException(obj, "Redefining non-interface '"+obj.name+"'");
	    InterfaceDef fd = (InterfaceDef)fwd.defn;
	    if (! fd.isForward())
		throw new VisitorException(obj, "Multiple declaration for interface '"+obj.name+"'");
	    _scope.remove(obj.name);
	}
	// The symbol and the definition share the same new table, and the table is pushed only after
	// the name has been entered in the enclosing scope, so the interface is listed outside its own
	// table.
	Symbol isym = new Symbol(defn);
	SymTab newScope = new SymTab(defn.name());
	isym._scope = newScope;
	defn.scope(newScope);
	_scope.put(defn.name(), isym);
	_scope.push(newScope);
	// Processing the header's children after the push means ancestor ScopedNames are resolved
	// while the interface table is the current one.
	processChildren(obj);
    }

    public void visitInterfaceName(InterfaceName obj) throws VisitorException {
    }

    /* Interfacex: sequence<ScopedName> ancestors */
    public void visitInterfacex(Interfacex obj) throws VisitorException {
	processChildren(obj);
    }

    public void visitInheritanceSpec(InheritanceSpec obj) throws VisitorException {
	processChildren(obj);
    }

    /* ScopedName: String name */
    public void visitScopedName(ScopedName obj) throws VisitorException {
	// Each ancestor must resolve twice: to a fully qualified name, which is stored in the
	// definition, and to a symbol searched from the current table, whose table is added as an
	// ancestor scope. Failing either lookup throws.
	String iname = _scope.fullyQualifiedName(obj.name);
	if (iname == null)
	    throw new VisitorException(obj,"ancestor interface '"+obj.name+"' unknown");
	Symbol sym = _scope.current().searchScopes(obj.name);
	if (sym == null)
	    throw new VisitorException(obj,"ancestor interface '"+obj.name+"' unknown");	
	defn.addAncestor(iname);
	defn.scope().addAncestorScope(sym._scope);
    }

    /* InterfaceBody: sequence<Export> exports */
    public void visitInterfaceBody(InterfaceBody obj) throws VisitorException {
	processChildren(obj);
    }

    /*
     *Export: 
     *   | TypeDcl
     *   | ConstDcl
     *   | ExceptDcl
     *   | AttrDcl
     *   | OpDcl 
     */
    public void visitExport(Export obj) throws VisitorException {
	processChildren(obj);
    }

    /*
     *ConstDcl: 
     *   | ConstType
     *   | Identifier name
     *   | ConstExp expr 
     */
    public void visitConstDcl(ConstDcl obj) throws VisitorException {
	// The sub-visitor fills its definition during accept, so it must run before cdv.defn is read.
	// The constant is then both listed on the interface and entered under its name in the
	// interface table, which is current here.
	ConstDclVisitor cdv = new ConstDclVisitor(_scope);
	obj.accept(cdv);
	defn.addConstant(cdv.defn);
	_scope.put(cdv.defn.name(), new Symbol(cdv.defn));
    }

    /*
     *ExceptDcl: 
     *  | Identifier name
     *  | MemberList memberList 
     */
    public void visitExceptDcl(ExceptDcl obj) throws VisitorException {
	// Exceptions follow the same pattern: the definition is built first, then added to the
	// interface and entered under its own name.
	ExceptionVisitor ev = new ExceptionVisitor(_scope);
	obj.accept(ev);
	defn.addException(ev._defn);
	_scope.put(ev._defn.name(), new Symbol(ev._defn));
    }

    /*
     *AttrDcl: 
     *   | AttrTypeSpec type
     *   | Declarators declarators 
     */
    public void visitAttrDcl(AttrDcl obj) throws VisitorException {
	// One attribute declaration can carry several declarators, so the sub-visitor yields a list
	// and each entry is added separately.
	AttributeVisitor av = new AttributeVisitor(_scope);
	obj.accept(av);
	for (Iterator it = av.defnList.iterator(); it.hasNext(); ) 
	    defn.addAttribute((AttributeDef)it.next());
    }



    /*
     *OpDcl: 
     *   | OpAttribute attr
     *   | OpTypeSpec type
     *   | String name
     *   | ParameterDcls parameters
     *   | RaisesExpr exceptions
     *   | ContextExpr context 
     */ 
    public void visitOpDcl(OpDcl obj) throws VisitorException {
	// The operation is added only to the definition's operation list; no symbol is entered for it
	// here.
	OperationVisitor ov = new OperationVisitor(_scope);
	obj.accept(ov);
	defn.addOperation(ov.defn);
    }


    /* ForwardDcl(is_abstract, name): 
     *   | boolean isAbstract
     *   | String name
     */
    public void visitForwardDcl(ForwardDcl obj) throws VisitorException {
	// A name already present in the current table is rejected, so a repeated forward declaration
	// fails here; the later full declaration is reconciled in visitInterfaceHeader.
	if (_scope.get(obj.name) != null)
	    throw new VisitorException("Multiple declaration for forward declaration'"+obj.name+"'");
	defn.isAbstract(obj.isAbstract);
	defn.isForward(true);
	defn.name(obj.name);
	_scope.put(defn.name(), new Symbol(defn));
    }

    /*
     *TypeDcl: 
     *   | Boolean isTypedef
     *   | TypeSpec ts
     *   | Declarators decls 
     */
    public void visitTypeDcl(TypeDcl obj) throws VisitorException {
	// Type declarations are not handled directly: descending lets the struct, union, enum and
	// declarator visits below pick up the parts.
	processChildren(obj);
    }


    /**
     * Struct, union and enum definitions are each listed on the interface and entered in its table
     * under the name their sub-visitor assigns.
     */
    public void visitStructType(StructType obj) throws VisitorException {
	StructVisitor sv = new StructVisitor(_scope);
	obj.accept(sv);
	defn.addTypespec(sv._defn);
	_scope.put(sv._defn.name(), new Symbol(sv._defn));
    }

    public void visitUnionType(UnionType obj) throws VisitorException {
	UnionVisitor uv = new UnionVisitor(_scope);
	obj.accept(uv);
	defn.addTypespec(uv.defn);
	_scope.put(uv.defn.name(), new Symbol(uv.defn));
    }

    public void visitEnumType(EnumType obj) throws VisitorException {
	EnumVisitor ev = new EnumVisitor(_scope);
	obj.accept(ev);
	defn.addTypespec(ev.defn);
	_scope.put(ev.defn.name(), new Symbol(ev.defn));
    }

    /**
     * A typedef may name several declarators, each becoming its own TypeDef entered under its own
     * name; a null list from the sub-visitor adds nothing.
     */
    public void visitTypeDeclarator(TypeDeclarator obj) throws VisitorException {
	TypedefVisitor tv = new TypedefVisitor(_scope);
	obj.accept(tv);
	if (tv.defnList == null) return;
	for (Iterator it = tv.defnList.iterator(); it.hasNext(); ) {
	    TypeDef td = (TypeDef)it.next();
	    defn.addTypespec(td);
	    _scope.put(td.name(), new Symbol(td));
	}
    }
}
