package com.jalmedex.capeconnect.corba.idl.parser.semantics;

import com.jalmedex.capeconnect.corba.idl.parser.AddExpr;
import com.jalmedex.capeconnect.corba.idl.parser.AndExpr;
import com.jalmedex.capeconnect.corba.idl.parser.AnyType;
import com.jalmedex.capeconnect.corba.idl.parser.ArrayDeclarator;
import com.jalmedex.capeconnect.corba.idl.parser.AttrDcl;
import com.jalmedex.capeconnect.corba.idl.parser.BaseTypeSpec;
import com.jalmedex.capeconnect.corba.idl.parser.BooleanLiteral;
import com.jalmedex.capeconnect.corba.idl.parser.BooleanType;
import com.jalmedex.capeconnect.corba.idl.parser.CaseLabel;
import com.jalmedex.capeconnect.corba.idl.parser.Casex;
import com.jalmedex.capeconnect.corba.idl.parser.CharType;
import com.jalmedex.capeconnect.corba.idl.parser.CharacterLiteral;
import com.jalmedex.capeconnect.corba.idl.parser.ComplexDeclarator;
import com.jalmedex.capeconnect.corba.idl.parser.ConstDcl;
import com.jalmedex.capeconnect.corba.idl.parser.ConstExp;
import com.jalmedex.capeconnect.corba.idl.parser.ConstType;
import com.jalmedex.capeconnect.corba.idl.parser.ConstrTypeSpec;
import com.jalmedex.capeconnect.corba.idl.parser.ContextExpr;
import com.jalmedex.capeconnect.corba.idl.parser.Declarator;
import com.jalmedex.capeconnect.corba.idl.parser.Declarators;
import com.jalmedex.capeconnect.corba.idl.parser.Definition;
import com.jalmedex.capeconnect.corba.idl.parser.ElementSpec;
import com.jalmedex.capeconnect.corba.idl.parser.EnumType;
import com.jalmedex.capeconnect.corba.idl.parser.Enumerator;
import com.jalmedex.capeconnect.corba.idl.parser.ExceptDcl;
import com.jalmedex.capeconnect.corba.idl.parser.Export;
import com.jalmedex.capeconnect.corba.idl.parser.FixedArraySize;
import com.jalmedex.capeconnect.corba.idl.parser.FixedPtConstType;
import com.jalmedex.capeconnect.corba.idl.parser.FixedPtLiteral;
import com.jalmedex.capeconnect.corba.idl.parser.FixedPtType;
import com.jalmedex.capeconnect.corba.idl.parser.FloatingPtLiteral;
import com.jalmedex.capeconnect.corba.idl.parser.FloatingPtType;
import com.jalmedex.capeconnect.corba.idl.parser.ForwardDcl;
import com.jalmedex.capeconnect.corba.idl.parser.Identifier;
import com.jalmedex.capeconnect.corba.idl.parser.InheritanceSpec;
import com.jalmedex.capeconnect.corba.idl.parser.InitDcl;
import com.jalmedex.capeconnect.corba.idl.parser.InitParamAttribute;
import com.jalmedex.capeconnect.corba.idl.parser.InitParamDecl;
import com.jalmedex.capeconnect.corba.idl.parser.InitParamDecls;
import com.jalmedex.capeconnect.corba.idl.parser.IntegerLiteral;
import com.jalmedex.capeconnect.corba.idl.parser.IntegerType;
import com.jalmedex.capeconnect.corba.idl.parser.InterfaceBody;
import com.jalmedex.capeconnect.corba.idl.parser.InterfaceDcl;
import com.jalmedex.capeconnect.corba.idl.parser.InterfaceHeader;
import com.jalmedex.capeconnect.corba.idl.parser.InterfaceName;
import com.jalmedex.capeconnect.corba.idl.parser.Interfacex;
import com.jalmedex.capeconnect.corba.idl.parser.Literal;
import com.jalmedex.capeconnect.corba.idl.parser.Member;
import com.jalmedex.capeconnect.corba.idl.parser.MemberList;
import com.jalmedex.capeconnect.corba.idl.parser.Module;
import com.jalmedex.capeconnect.corba.idl.parser.MultExpr;
import com.jalmedex.capeconnect.corba.idl.parser.ObjectType;
import com.jalmedex.capeconnect.corba.idl.parser.OctetType;
import com.jalmedex.capeconnect.corba.idl.parser.OpAttribute;
import com.jalmedex.capeconnect.corba.idl.parser.OpDcl;
import com.jalmedex.capeconnect.corba.idl.parser.OpTypeSpec;
import com.jalmedex.capeconnect.corba.idl.parser.OrExpr;
import com.jalmedex.capeconnect.corba.idl.parser.ParamAttribute;
import com.jalmedex.capeconnect.corba.idl.parser.ParamDcl;
import com.jalmedex.capeconnect.corba.idl.parser.ParamTypeSpec;
import com.jalmedex.capeconnect.corba.idl.parser.ParameterDcl;
import com.jalmedex.capeconnect.corba.idl.parser.ParameterDcls;
import com.jalmedex.capeconnect.corba.idl.parser.PositiveIntConst;
import com.jalmedex.capeconnect.corba.idl.parser.PrimaryExpr;
import com.jalmedex.capeconnect.corba.idl.parser.RaisesExpr;
import com.jalmedex.capeconnect.corba.idl.parser.ScopedName;
import com.jalmedex.capeconnect.corba.idl.parser.SequenceType;
import com.jalmedex.capeconnect.corba.idl.parser.ShiftExpr;
import com.jalmedex.capeconnect.corba.idl.parser.SignedInt;
import com.jalmedex.capeconnect.corba.idl.parser.SignedLongInt;
import com.jalmedex.capeconnect.corba.idl.parser.SignedLongLongInt;
import com.jalmedex.capeconnect.corba.idl.parser.SignedShortInt;
import com.jalmedex.capeconnect.corba.idl.parser.SimpleDeclarator;
import com.jalmedex.capeconnect.corba.idl.parser.SimpleTypeSpec;
import com.jalmedex.capeconnect.corba.idl.parser.Specification;
import com.jalmedex.capeconnect.corba.idl.parser.StateMember;
import com.jalmedex.capeconnect.corba.idl.parser.StringLiteral;
import com.jalmedex.capeconnect.corba.idl.parser.StringType;
import com.jalmedex.capeconnect.corba.idl.parser.StructType;
import com.jalmedex.capeconnect.corba.idl.parser.SwitchBody;
import com.jalmedex.capeconnect.corba.idl.parser.SwitchTypeSpec;
import com.jalmedex.capeconnect.corba.idl.parser.TemplateTypeSpec;
import com.jalmedex.capeconnect.corba.idl.parser.TypeDcl;
import com.jalmedex.capeconnect.corba.idl.parser.TypeDeclarator;
import com.jalmedex.capeconnect.corba.idl.parser.TypeSpec;
import com.jalmedex.capeconnect.corba.idl.parser.UnaryExpr;
import com.jalmedex.capeconnect.corba.idl.parser.UnaryOperator;
import com.jalmedex.capeconnect.corba.idl.parser.UnionType;
import com.jalmedex.capeconnect.corba.idl.parser.UnsignedInt;
import com.jalmedex.capeconnect.corba.idl.parser.UnsignedLongInt;
import com.jalmedex.capeconnect.corba.idl.parser.UnsignedLongLongInt;
import com.jalmedex.capeconnect.corba.idl.parser.UnsignedShortInt;
import com.jalmedex.capeconnect.corba.idl.parser.Value;
import com.jalmedex.capeconnect.corba.idl.parser.ValueAbsDcl;
import com.jalmedex.capeconnect.corba.idl.parser.ValueBaseType;
import com.jalmedex.capeconnect.corba.idl.parser.ValueBoxDcl;
import com.jalmedex.capeconnect.corba.idl.parser.ValueDcl;
import com.jalmedex.capeconnect.corba.idl.parser.ValueElement;
import com.jalmedex.capeconnect.corba.idl.parser.ValueForwardDcl;
import com.jalmedex.capeconnect.corba.idl.parser.ValueHeader;
import com.jalmedex.capeconnect.corba.idl.parser.ValueInheritanceSpec;
import com.jalmedex.capeconnect.corba.idl.parser.ValueInheritanceSpecInherit;
import com.jalmedex.capeconnect.corba.idl.parser.ValueInheritanceSpecValue;
import com.jalmedex.capeconnect.corba.idl.parser.ValueName;
import com.jalmedex.capeconnect.corba.idl.parser.Visitor;
import com.jalmedex.capeconnect.corba.idl.parser.VisitorException;
import com.jalmedex.capeconnect.corba.idl.parser.WideCharType;
import com.jalmedex.capeconnect.corba.idl.parser.WideCharacterLiteral;
import com.jalmedex.capeconnect.corba.idl.parser.WideStringLiteral;
import com.jalmedex.capeconnect.corba.idl.parser.WideStringType;
import com.jalmedex.capeconnect.corba.idl.parser.XorExpr;
import com.jalmedex.capeconnect.corba.idl.parser.common.Scope;
import com.jalmedex.capeconnect.corba.idl.parser.common.SymTab;
import com.jalmedex.capeconnect.corba.idl.parser.common.Symbol;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.ModuleDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.TypeDef;

import java.util.Iterator;

/** Visitor that walks the IDL tree and registers definitions in the symbol table scopes */
public class SemanticChecker extends Visitor {

    /** Constructor, root of tree */
    public SemanticChecker (SymTab st) {
        // The visitor starts with an empty scope stack. Pushing st makes it the outermost scope,
        // so every file-level definition is stored in st, where the caller finds it after the
        // walk.
        super(new Scope());
        _scope.push(st);
    }

    /**
     * Constructor, root of tree with prefix
     * @param st symbol table
     * @param prefix can be anything
     */
    public SemanticChecker (SymTab st, String prefix){
        // This sets up the scope stack the same way as the single-argument constructor, with st as
        // the outermost scope receiving all file-level definitions.
        super(new Scope());
        _scope.push(st);
    }

    /** Implemented. Processes children symbols */
    public void visitAddExpr(AddExpr obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitAndExpr(AndExpr obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitAnyType(AnyType obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitArrayDeclarator(ArrayDeclarator obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitAttrDcl(AttrDcl obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitBaseTypeSpec(BaseTypeSpec obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitBooleanLiteral(BooleanLiteral obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitBooleanType(BooleanType obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitCaseLabel(CaseLabel obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitCasex(Casex obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitCharType(CharType obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitCharacterLiteral(CharacterLiteral obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitComplexDeclarator(ComplexDeclarator obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Registers the constant in the current scope */
    public void visitConstDcl(ConstDcl obj) throws VisitorException {
        // The sub-visitor gets the live scope stack, so names used in the constant's type and
        // value can be resolved against the enclosing scopes.
        ConstDclVisitor cdv = new ConstDclVisitor(_scope);
        obj.accept(cdv);
        // This method adds the symbol only after the sub-visitor returns, keyed by the name taken
        // from the finished definition, into whichever scope is on top.
        Symbol s = new Symbol(cdv.defn);
        _scope.put(s.name, s);
    }

    /** Implemented. Processes children symbols */
    public void visitConstExp(ConstExp obj) throws VisitorException {
        // Expression nodes register nothing in this visitor. Descending only passes through to
        // further expression, literal and name nodes.
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitConstType(ConstType obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitConstrTypeSpec(ConstrTypeSpec obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitContextExpr(ContextExpr obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitDeclarator(Declarator obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitDeclarators(Declarators obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitDefinition(Definition obj) throws VisitorException {
        // A definition carries no name of its own here. Descending reaches the const, type,
        // exception, interface or module node that does the registering.
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitElementSpec(ElementSpec obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Registers the enum in the current scope, then processes children symbols */
    public void visitEnumType(EnumType obj) throws VisitorException {
        // The enum is built by its own visitor against the current scope stack before anything is
        // registered.
        EnumVisitor ev = new EnumVisitor(_scope);
        obj.accept(ev);
        Symbol s = new Symbol(ev.defn);
        // The key is the definition's name. The enumerator values are held inside this definition,
        // which is why visitEnumerator adds nothing of its own.
        _scope.put(ev.defn.name(), s);
        // The Enumerator children reached here are no-ops in this visitor, so this walk adds no
        // separate symbols for them.
        processChildren(obj);
    }

    public void visitEnumerator(Enumerator obj) throws VisitorException {
        // Do nothing, enum values are defined in the EnumType defn
    }

    /** Implemented. Delegates to an ExceptionVisitor */
    public void visitExceptDcl(ExceptDcl obj) throws VisitorException {
        // Registering the exception and its members is left to the ExceptionVisitor, which
        // receives the current scope stack. This method neither adds a symbol nor descends into
        // the children itself.
        ExceptionVisitor ev = new ExceptionVisitor(_scope);
        obj.accept(ev);
    }

    /** Implemented. Processes children symbols */
    public void visitExport(Export obj) throws VisitorException {
        // Descending lets const, type and exception declarations nested in an export reach the
        // visit methods that register them.
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitFixedArraySize(FixedArraySize obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitFixedPtConstType(FixedPtConstType obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitFixedPtLiteral(FixedPtLiteral obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitFixedPtType(FixedPtType obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitFloatingPtLiteral(FloatingPtLiteral obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitFloatingPtType(FloatingPtType obj) throws VisitorException {
        processChildren(obj);
    }

    public void visitForwardDcl(ForwardDcl obj) throws VisitorException {
        // Do Nothing: The corresponding interfacex/valuetype
	// node will take care of updating the scope.
    }

    /** Implemented. Processes children symbols */
    public void visitIdentifier(Identifier obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitInheritanceSpec(InheritanceSpec obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitInitDcl(InitDcl obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitInitParamAttribute(InitParamAttribute obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitInitParamDecl(InitParamDecl obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitInitParamDecls(InitParamDecls obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitIntegerLiteral(IntegerLiteral obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitIntegerType(IntegerType obj) throws VisitorException {
        processChildren(obj);
    }

    public void visitInterfaceBody(InterfaceBody obj) throws VisitorException {
        // Do Nothing: The corresponding interfacex/valuetype
	// node will take care of updating the scope.
    }

    public void visitInterfaceDcl(InterfaceDcl obj) throws VisitorException {
        // Do Nothing: The corresponding interfacex/valuetype
	// node will take care of updating the scope.
    }

    public void visitInterfaceHeader(InterfaceHeader obj) throws VisitorException {
        // Do Nothing: The corresponding interfacex/valuetype
	// node will take care of updating the scope.
    }

    public void visitInterfaceName(InterfaceName obj) throws VisitorException {
        // Do Nothing: The corresponding interfacex/valuetype
	// node will take care of updating the scope.
    }

    /** Implemented. Delegates to an InterfaceVisitor */
    public void visitInterfacex(Interfacex obj) throws VisitorException {
    	// Registering the interface and its contents is left to the InterfaceVisitor, which
    	// receives the current scope stack. This method does not walk the interface's children, so
    	// the interface header, name and body visits here are not reached through it.
    	InterfaceVisitor iv = new InterfaceVisitor(_scope);
        obj.accept(iv);
    }

    /** Implemented. Processes children symbols */
    public void visitLiteral(Literal obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitMember(Member obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitMemberList(MemberList obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Enters the module's scope (creating it if new) and processes children symbols in it */
    public void visitModule(Module obj) throws VisitorException {
        ModuleVisitor mv = new ModuleVisitor(_scope);
        obj.accept(mv);
        ModuleDef md = mv.defn;


        // A module may be reopened later in the same specification. This lookup in the current
        // scope finds the earlier symbol, so a second body adds to the first module's table
        // instead of starting a new one.
        Symbol sym = _scope.get(md.name());
        if (sym == null){
            // On the first sight of this module name, the new table is attached to both the symbol
            // and the ModuleDef, so later code can reach the module's members from either object.
            sym = new Symbol(md);
            SymTab newScope = new SymTab(md.name());
            sym._scope = newScope;
            md.scope(newScope);
            // The module name belongs in the enclosing scope, so this put has to come before the
            // push below. After the push, a put would land in the module's own table.
            _scope.put(md.name(),sym);
            _scope.push(newScope);
        }
        else {
            // For a reopened module, the table created the first time is pushed again, so earlier
            // and later members share one table.
            _scope.push(sym._scope);
        }
        // Children run with the module's table on top, so every const, typedef, enum and delegated
        // definition inside the module is registered in that table.
        processChildren(obj);
        // This balances the single push made by whichever branch ran above, leaving the enclosing
        // scope on top again for the module's following siblings.
        _scope.pop();
    }

    /** Implemented. Processes children symbols */
    public void visitMultExpr(MultExpr obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitObjectType(ObjectType obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitOctetType(OctetType obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitOpAttribute(OpAttribute obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitOpDcl(OpDcl obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitOpTypeSpec(OpTypeSpec obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitOrExpr(OrExpr obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitParamAttribute(ParamAttribute obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitParamDcl(ParamDcl obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitParamTypeSpec(ParamTypeSpec obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitParameterDcl(ParameterDcl obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitParameterDcls(ParameterDcls obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitPositiveIntConst(PositiveIntConst obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitPrimaryExpr(PrimaryExpr obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitRaisesExpr(RaisesExpr obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitScopedName(ScopedName obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitSequenceType(SequenceType obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitShiftExpr(ShiftExpr obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitSignedInt(SignedInt obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitSignedLongInt(SignedLongInt obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitSignedLongLongInt(SignedLongLongInt obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitSignedShortInt(SignedShortInt obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitSimpleDeclarator(SimpleDeclarator obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitSimpleTypeSpec(SimpleTypeSpec obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitSpecification(Specification obj) throws VisitorException {
        // This is the entry point for a whole file. Descending reaches every top-level definition,
        // and each registers into the scope that is on top of the stack at that moment.
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitStateMember(StateMember obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitStringLiteral(StringLiteral obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitStringType(StringType obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Delegates to a StructVisitor */
    public void visitStructType(StructType obj) throws VisitorException {
    	// The struct and its members are handled entirely by the StructVisitor, which receives the
    	// current scope stack. The children are not walked here.
    	StructVisitor sv = new StructVisitor(_scope);
        obj.accept(sv);
    }

    /** Implemented. Processes children symbols */
    public void visitSwitchBody(SwitchBody obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitSwitchTypeSpec(SwitchTypeSpec obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitTemplateTypeSpec(TemplateTypeSpec obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitTypeDcl(TypeDcl obj) throws VisitorException {
        // This descends to the typedef, struct, union or enum node beneath, which is where the
        // symbol is added.
        processChildren(obj);
    }

    /** Implemented. Registers each declared typedef in the current scope */
    public void visitTypeDeclarator(TypeDeclarator obj) throws VisitorException {
        // One typedef can declare several names at once. For example, "typedef long A, B[2];"
        // yields two TypeDefs, so each one is registered separately under its own name.
        TypedefVisitor tv = new TypedefVisitor(_scope);
        obj.accept(tv);
        // If the typedef visitor produces an empty list, nothing is registered.
        for(Iterator it = tv.defnList.iterator(); it.hasNext(); ){
            TypeDef td = (TypeDef)it.next();
            Symbol s = new Symbol(td);
            _scope.put(s.name, s);
        }
    }

    /** Implemented. Processes children symbols */
    public void visitTypeSpec(TypeSpec obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitUnaryExpr(UnaryExpr obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitUnaryOperator(UnaryOperator obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Delegates to a UnionVisitor */
    public void visitUnionType(UnionType obj) throws VisitorException {
    	// The union, its discriminator and its cases are handled entirely by the UnionVisitor,
    	// which receives the current scope stack. The children are not walked here.
    	UnionVisitor uv = new UnionVisitor(_scope);
        obj.accept(uv);
    }

    /** Implemented. Processes children symbols */
    public void visitUnsignedInt(UnsignedInt obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitUnsignedLongInt(UnsignedLongInt obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitUnsignedLongLongInt(UnsignedLongLongInt obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitUnsignedShortInt(UnsignedShortInt obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitValue(Value obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitValueAbsDcl(ValueAbsDcl obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitValueBaseType(ValueBaseType obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitValueBoxDcl(ValueBoxDcl obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitValueDcl(ValueDcl obj) throws VisitorException {
        // No scope is pushed here, so anything the children register goes into the scope currently
        // on top of the stack.
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitValueElement(ValueElement obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitValueForwardDcl(ValueForwardDcl obj) throws VisitorException {
        // Unlike visitForwardDcl, which does nothing, this method descends into its children.
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitValueHeader(ValueHeader obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitValueInheritance_spec(ValueInheritanceSpec obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitValueInheritanceSpec_inherit(ValueInheritanceSpecInherit obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitValueInheritanceSpecValue(ValueInheritanceSpecValue obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitValueName(ValueName obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitWideCharType(WideCharType obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitWideCharacterLiteral(WideCharacterLiteral obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitWideStringLiteral(WideStringLiteral obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitWideStringType(WideStringType obj) throws VisitorException {
        processChildren(obj);
    }

    /** Implemented. Processes children symbols */
    public void visitXorExpr(XorExpr obj) throws VisitorException {
        processChildren(obj);
    }

}
