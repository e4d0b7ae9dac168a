/*
 * Builds a UnionDef from the union node of a parsed IDL tree. visitUnionType creates the
 * definition, gives it a fresh SymTab, and registers it in the enclosing scope. It then pushes
 * that table and walks the union's children. Along that walk, visitSwitchTypeSpec hands the
 * discriminator to a TypeSpecVisitor and visitSwitchBody descends into the branches. Each
 * visitCasex hands its branch to a CaseVisitor and appends the result. The handlers share the
 * public defn field and the inherited _scope stack, and the switch-type and case handlers
 * dereference defn, so they depend on visitUnionType having run first on the same instance.
 */
package com.jalmedex.capeconnect.corba.idl.parser.semantics;

import com.jalmedex.capeconnect.corba.idl.parser.common.Scope;
import com.jalmedex.capeconnect.corba.idl.parser.common.SymTab;
import com.jalmedex.capeconnect.corba.idl.parser.common.Symbol;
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
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.UnionDef;

/**
 * Most node kinds have empty handlers here, so only the union, its switch type, its switch body
 * and its case nodes change defn or the scope; a caller reads defn after passing a union node to
 * this visitor.
 */
public class UnionVisitor extends Visitor
{
    /**
     * Stays null until visitUnionType assigns it, and is replaced each time that method runs, so
     * one instance holds only the most recently visited union; visitCasex and visitSwitchTypeSpec
     * write into whatever object it holds at that moment.
     */
    public UnionDef defn = null;
    
    
    
    /**
     * The given Scope becomes the stack the methods below use as _scope; the same object is handed
     * to every nested CaseVisitor and TypeSpecVisitor, so they see whatever table visitUnionType
     * has pushed on top.
     */
    public UnionVisitor(Scope sym)
    {
        super(sym);
    }
    
    
    /**
     * Arithmetic and bitwise expression nodes such as this one get no handling in this visitor, so
     * any that are dispatched here leave defn and the scope unchanged.
     */
    public void visitAddExpr(AddExpr obj) throws VisitorException
    {
    }
    
    
    public void visitAndExpr(AndExpr obj) throws VisitorException
    {
    }
    
    
    public void visitAnyType(AnyType obj) throws VisitorException
    {
    }
    
    
    public void visitArrayDeclarator(ArrayDeclarator obj) throws VisitorException
    {
    }
    
    
    public void visitAttrDcl(AttrDcl obj) throws VisitorException
    {
    }
    
    
    public void visitBaseTypeSpec(BaseTypeSpec obj) throws VisitorException
    {
    }
    
    
    public void visitBooleanLiteral(BooleanLiteral obj) throws VisitorException
    {
    }
    
    
    public void visitBooleanType(BooleanType obj) throws VisitorException
    {
    }
    
    
    /**
     * Labels are not read one by one here; the whole Casex, labels included, goes to a CaseVisitor
     * in visitCasex, so a label dispatched straight to this visitor is dropped.
     */
    public void visitCaseLabel(CaseLabel obj) throws VisitorException
    {
    }
    
    
    /**
     * Runs once per case branch reached through visitSwitchBody, so a union with three branches
     * produces three addCase calls, in the order processChildren presents them.
     */
    public void visitCasex(Casex obj) throws VisitorException
    {
        // A fresh CaseVisitor per branch keeps one branch's collected definition from leaking into
        // the next; it shares _scope, which at this point has the union's own table on top.
        CaseVisitor cv = new CaseVisitor(_scope);
        // Double dispatch: accept routes the node back into the matching method of cv, which fills
        // cv.defn from the branch.
        obj.accept(cv);
        
        // Appends only after cv has finished, so the case definition added to the union is
        // complete.
        defn.addCase(cv.defn);
    }
    
    
    public void visitCharType(CharType obj) throws VisitorException
    {
    }
    
    
    public void visitCharacterLiteral(CharacterLiteral obj) throws VisitorException
    {
    }
    
    
    public void visitComplexDeclarator(ComplexDeclarator obj) throws VisitorException
    {
    }
    
    
    public void visitConstDcl(ConstDcl obj) throws VisitorException
    {
    }
    
    
    public void visitConstExp(ConstExp obj) throws VisitorException
    {
    }
    
    
    public void visitConstType(ConstType obj) throws VisitorException
    {
    }
    
    
    public void visitConstrTypeSpec(ConstrTypeSpec obj) throws VisitorException
    {
    }
    
    
    public void visitContextExpr(ContextExpr obj) throws VisitorException
    {
    }
    
    
    public void visitDeclarator(Declarator obj) throws VisitorException
    {
    }
    
    
    public void visitDeclarators(Declarators obj) throws VisitorException
    {
    }
    
    
    public void visitDefinition(Definition obj) throws VisitorException
    {
    }
    
    
    public void visitElementSpec(ElementSpec obj) throws VisitorException
    {
    }
    
    
    /**
     * Empty, so an enum node dispatched to this visitor adds nothing to defn and is not put into
     * the union's table by this class.
     */
    public void visitEnumType(EnumType obj) throws VisitorException
    {
    }
    
    
    public void visitEnumerator(Enumerator obj) throws VisitorException
    {
    }
    
    
    public void visitExceptDcl(ExceptDcl obj) throws VisitorException
    {
    }
    
    
    public void visitExport(Export obj) throws VisitorException
    {
    }
    
    
    public void visitFixedArraySize(FixedArraySize obj) throws VisitorException
    {
    }
    
    
    public void visitFixedPtConstType(FixedPtConstType obj) throws VisitorException
    {
    }
    
    
    public void visitFixedPtLiteral(FixedPtLiteral obj) throws VisitorException
    {
    }
    
    
    public void visitFixedPtType(FixedPtType obj) throws VisitorException
    {
    }
    
    
    public void visitFloatingPtLiteral(FloatingPtLiteral obj) throws VisitorException
    {
    }
    
    
    public void visitFloatingPtType(FloatingPtType obj) throws VisitorException
    {
    }
    
    
    public void visitForwardDcl(ForwardDcl obj) throws VisitorException
    {
    }
    
    
    public void visitIdentifier(Identifier obj) throws VisitorException
    {
    }
    
    
    public void visitInheritanceSpec(InheritanceSpec obj) throws VisitorException
    {
    }
    
    
    public void visitInitDcl(InitDcl obj) throws VisitorException
    {
    }
    
    
    public void visitInitParamAttribute(InitParamAttribute obj) throws VisitorException
    {
    }
    
    
    public void visitInitParamDecl(InitParamDecl obj) throws VisitorException
    {
    }
    
    
    public void visitInitParamDecls(InitParamDecls obj) throws VisitorException
    {
    }
    
    
    public void visitIntegerLiteral(IntegerLiteral obj) throws VisitorException
    {
    }
    
    
    public void visitIntegerType(IntegerType obj) throws VisitorException
    {
    }
    
    
    public void visitInterfaceBody(InterfaceBody obj) throws VisitorException
    {
    }
    
    
    public void visitInterfaceDcl(InterfaceDcl obj) throws VisitorException
    {
    }
    
    
    public void visitInterfaceHeader(InterfaceHeader obj) throws VisitorException
    {
    }
    
    
    public void visitInterfaceName(InterfaceName obj) throws VisitorException
    {
    }
    
    
    public void visitInterfacex(Interfacex obj) throws VisitorException
    {
    }
    
    
    public void visitLiteral(Literal obj) throws VisitorException
    {
    }
    
    
    /**
     * Member nodes belong to struct and exception bodies; this visitor ignores them.
     */
    public void visitMember(Member obj) throws VisitorException
    {
    }
    
    
    public void visitMemberList(MemberList obj) throws VisitorException
    {
    }
    
    
    public void visitModule(Module obj) throws VisitorException
    {
    }
    
    
    public void visitMultExpr(MultExpr obj) throws VisitorException
    {
    }
    
    
    public void visitObjectType(ObjectType obj) throws VisitorException
    {
    }
    
    
    public void visitOctetType(OctetType obj) throws VisitorException
    {
    }
    
    
    public void visitOpAttribute(OpAttribute obj) throws VisitorException
    {
    }
    
    
    public void visitOpDcl(OpDcl obj) throws VisitorException
    {
    }
    
    
    public void visitOpTypeSpec(OpTypeSpec obj) throws VisitorException
    {
    }
    
    
    public void visitOrExpr(OrExpr obj) throws VisitorException
    {
    }
    
    
    public void visitParamAttribute(ParamAttribute obj) throws VisitorException
    {
    }
    
    
    public void visitParamDcl(ParamDcl obj) throws VisitorException
    {
    }
    
    
    public void visitParamTypeSpec(ParamTypeSpec obj) throws VisitorException
    {
    }
    
    
    public void visitParameterDcl(ParameterDcl obj) throws VisitorException
    {
    }
    
    
    public void visitParameterDcls(ParameterDcls obj) throws VisitorException
    {
    }
    
    
    public void visitPositiveIntConst(PositiveIntConst obj) throws VisitorException
    {
    }
    
    
    public void visitPrimaryExpr(PrimaryExpr obj) throws VisitorException
    {
    }
    
    
    public void visitRaisesExpr(RaisesExpr obj) throws VisitorException
    {
    }
    
    
    public void visitScopedName(ScopedName obj) throws VisitorException
    {
    }
    
    
    public void visitSequenceType(SequenceType obj) throws VisitorException
    {
    }
    
    
    public void visitShiftExpr(ShiftExpr obj) throws VisitorException
    {
    }
    
    
    public void visitSignedInt(SignedInt obj) throws VisitorException
    {
    }
    
    
    public void visitSignedLongInt(SignedLongInt obj) throws VisitorException
    {
    }
    
    
    public void visitSignedLongLongInt(SignedLongLongInt obj) throws VisitorException
    {
    }
    
    
    public void visitSignedShortInt(SignedShortInt obj) throws VisitorException
    {
    }
    
    
    public void visitSimpleDeclarator(SimpleDeclarator obj) throws VisitorException
    {
    }
    
    
    public void visitSimpleTypeSpec(SimpleTypeSpec obj) throws VisitorException
    {
    }
    
    
    public void visitSpecification(Specification obj) throws VisitorException
    {
    }
    
    
    public void visitStateMember(StateMember obj) throws VisitorException
    {
    }
    
    
    public void visitStringLiteral(StringLiteral obj) throws VisitorException
    {
    }
    
    
    public void visitStringType(StringType obj) throws VisitorException
    {
    }
    
    
    /**
     * Empty like the enum handler: a struct node reaching this visitor is neither recorded in defn
     * nor registered in any scope here.
     */
    public void visitStructType(StructType obj) throws VisitorException
    {
    }
    
    
    /**
     * The switch body carries no data of its own; recursing is what brings the Casex children to
     * visitCasex, and without it the union would end up with no cases.
     */
    public void visitSwitchBody(SwitchBody obj) throws VisitorException
    {
        processChildren(obj);
    }
    
    
    /**
     * Records the discriminator type; it dereferences defn, so it works only when reached from
     * inside visitUnionType or after it.
     */
    public void visitSwitchTypeSpec(SwitchTypeSpec obj) throws VisitorException
    {
        // A dedicated TypeSpecVisitor resolves the discriminator, which may be a base type or a
        // scoped name, against the current scope stack.
        TypeSpecVisitor tsv = new TypeSpecVisitor(_scope);
        obj.accept(tsv);
        // Stores whatever the type visitor produced; if that visitor left its defn null, null is
        // what the union records.
        defn.switchTypeSpec(tsv.defn);
    }
    
    
    public void visitTemplateTypeSpec(TemplateTypeSpec obj) throws VisitorException
    {
    }
    
    
    public void visitTypeDcl(TypeDcl obj) throws VisitorException
    {
    }
    
    
    public void visitTypeDeclarator(TypeDeclarator obj) throws VisitorException
    {
    }
    
    
    /**
     * Type specs met directly are not handled; the discriminator reaches this class only through
     * visitSwitchTypeSpec, and branch element types are handled inside CaseVisitor.
     */
    public void visitTypeSpec(TypeSpec obj) throws VisitorException
    {
    }
    
    
    public void visitUnaryExpr(UnaryExpr obj) throws VisitorException
    {
    }
    
    
    public void visitUnaryOperator(UnaryOperator obj) throws VisitorException
    {
    }
    
    
    /**
     * Sets up the union before any child is visited, because the switch-type and case handlers
     * write into defn and expect the union's own table on top of the stack.
     */
    public void visitUnionType(UnionType obj) throws VisitorException
    {
        // The definition takes the union's declared name and starts empty; its switch type and
        // cases are filled in by the handlers reached from processChildren below.
        defn = new UnionDef(obj.name);
        
        // the union gets its own symbol table, registered in the enclosing scope
        Symbol usym = new Symbol(defn);
        // The new table is named after the union, matching the key used for the symbol in the
        // enclosing scope.
        SymTab newScope = new SymTab(obj.name);
        // Linking the table to defn lets later consumers of the UnionDef reach the names declared
        // inside the union.
        defn.scope(newScope);
        // The symbol and the definition point at the same SymTab, so a lookup that goes through
        // the symbol and one that goes through defn find the same entries.
        usym._scope = newScope;
        
        // This runs while the enclosing table is still on top, so the name is registered there and
        // not inside the union itself; it happens before the children are visited, so the name is
        // already in that table while the branches are processed.
        _scope.put(obj.name, usym);
        // From here until the pop, the nested visitors created for the discriminator and the cases
        // work with the union's table on top of the stack.
        _scope.push(newScope);
        
        // Children are walked in the order processChildren gives them, which leads to
        // visitSwitchTypeSpec and, through visitSwitchBody, to each visitCasex.
        processChildren(obj);
        // Restores the enclosing scope so that siblings of the union declared after it are not
        // handled inside the union's table.
        _scope.pop();
    }
    
    
    /**
     * Unsigned integer types, like the other base-type nodes, are resolved by TypeSpecVisitor when
     * they form the discriminator, so this handler has nothing to do.
     */
    public void visitUnsignedInt(UnsignedInt obj) throws VisitorException
    {
    }
    
    
    public void visitUnsignedLongInt(UnsignedLongInt obj) throws VisitorException
    {
    }
    
    
    public void visitUnsignedLongLongInt(UnsignedLongLongInt obj) throws VisitorException
    {
    }
    
    
    public void visitUnsignedShortInt(UnsignedShortInt obj) throws VisitorException
    {
    }
    
    
    /**
     * Value type declarations cannot occur inside a union body, and this visitor does not handle
     * them.
     */
    public void visitValue(Value obj) throws VisitorException
    {
    }
    
    
    public void visitValueAbsDcl(ValueAbsDcl obj) throws VisitorException
    {
    }
    
    
    public void visitValueBaseType(ValueBaseType obj) throws VisitorException
    {
    }
    
    
    public void visitValueBoxDcl(ValueBoxDcl obj) throws VisitorException
    {
    }
    
    
    public void visitValueDcl(ValueDcl obj) throws VisitorException
    {
    }
    
    
    public void visitValueElement(ValueElement obj) throws VisitorException
    {
    }
    
    
    public void visitValueForwardDcl(ValueForwardDcl obj) throws VisitorException
    {
    }
    
    
    public void visitValueHeader(ValueHeader obj) throws VisitorException
    {
    }
    
    
    /**
     * Value inheritance nodes are ignored here; nothing about them is stored in a UnionDef.
     */
    public void visitValueInheritanceSpec(ValueInheritanceSpec obj) throws VisitorException
    {
    }
    
    
    public void visitValueInheritanceSpecInherit(ValueInheritanceSpecInherit obj) throws VisitorException
    {
    }
    
    
    public void visitValueInheritanceSpecValue(ValueInheritanceSpecValue obj) throws VisitorException
    {
    }
    
    
    public void visitValueName(ValueName obj) throws VisitorException
    {
    }
    
    
    public void visitWideCharType(WideCharType obj) throws VisitorException
    {
    }
    
    
    public void visitWideCharacterLiteral(WideCharacterLiteral obj) throws VisitorException
    {
    }
    
    
    public void visitWideStringLiteral(WideStringLiteral obj) throws VisitorException
    {
    }
    
    
    /**
     * Wide string types used by a branch are handled inside CaseVisitor, never by this class.
     */
    public void visitWideStringType(WideStringType obj) throws VisitorException
    {
    }
    
    
    /**
     * Like the other expression handlers, this one is empty: constant expressions in case labels
     * are not evaluated by this visitor but travel with the Casex handed to CaseVisitor.
     */
    public void visitXorExpr(XorExpr obj) throws VisitorException
    {
    }
    
    
}
