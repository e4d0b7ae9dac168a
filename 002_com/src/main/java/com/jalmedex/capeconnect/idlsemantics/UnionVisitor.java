package com.jalmedex.capeconnect.idlsemantics;

import com.jalmedex.capeconnect.idlcommon.Scope;
import com.jalmedex.capeconnect.idlcommon.SymTab;
import com.jalmedex.capeconnect.idlcommon.Symbol;
import com.jalmedex.capeconnect.idlparser.AddExpr;
import com.jalmedex.capeconnect.idlparser.AndExpr;
import com.jalmedex.capeconnect.idlparser.AnyType;
import com.jalmedex.capeconnect.idlparser.ArrayDeclarator;
import com.jalmedex.capeconnect.idlparser.AttrDcl;
import com.jalmedex.capeconnect.idlparser.BaseTypeSpec;
import com.jalmedex.capeconnect.idlparser.BooleanLiteral;
import com.jalmedex.capeconnect.idlparser.BooleanType;
import com.jalmedex.capeconnect.idlparser.CaseLabel;
import com.jalmedex.capeconnect.idlparser.Casex;
import com.jalmedex.capeconnect.idlparser.CharType;
import com.jalmedex.capeconnect.idlparser.CharacterLiteral;
import com.jalmedex.capeconnect.idlparser.ComplexDeclarator;
import com.jalmedex.capeconnect.idlparser.ConstDcl;
import com.jalmedex.capeconnect.idlparser.ConstExp;
import com.jalmedex.capeconnect.idlparser.ConstType;
import com.jalmedex.capeconnect.idlparser.ConstrTypeSpec;
import com.jalmedex.capeconnect.idlparser.ContextExpr;
import com.jalmedex.capeconnect.idlparser.Declarator;
import com.jalmedex.capeconnect.idlparser.Declarators;
import com.jalmedex.capeconnect.idlparser.Definition;
import com.jalmedex.capeconnect.idlparser.ElementSpec;
import com.jalmedex.capeconnect.idlparser.EnumType;
import com.jalmedex.capeconnect.idlparser.Enumerator;
import com.jalmedex.capeconnect.idlparser.ExceptDcl;
import com.jalmedex.capeconnect.idlparser.Export;
import com.jalmedex.capeconnect.idlparser.FixedArraySize;
import com.jalmedex.capeconnect.idlparser.FixedPtConstType;
import com.jalmedex.capeconnect.idlparser.FixedPtLiteral;
import com.jalmedex.capeconnect.idlparser.FixedPtType;
import com.jalmedex.capeconnect.idlparser.FloatingPtLiteral;
import com.jalmedex.capeconnect.idlparser.FloatingPtType;
import com.jalmedex.capeconnect.idlparser.ForwardDcl;
import com.jalmedex.capeconnect.idlparser.Identifier;
import com.jalmedex.capeconnect.idlparser.InheritanceSpec;
import com.jalmedex.capeconnect.idlparser.InitDcl;
import com.jalmedex.capeconnect.idlparser.InitParamAttribute;
import com.jalmedex.capeconnect.idlparser.InitParamDecl;
import com.jalmedex.capeconnect.idlparser.InitParamDecls;
import com.jalmedex.capeconnect.idlparser.IntegerLiteral;
import com.jalmedex.capeconnect.idlparser.IntegerType;
import com.jalmedex.capeconnect.idlparser.InterfaceBody;
import com.jalmedex.capeconnect.idlparser.InterfaceDcl;
import com.jalmedex.capeconnect.idlparser.InterfaceHeader;
import com.jalmedex.capeconnect.idlparser.InterfaceName;
import com.jalmedex.capeconnect.idlparser.Interfacex;
import com.jalmedex.capeconnect.idlparser.Literal;
import com.jalmedex.capeconnect.idlparser.Member;
import com.jalmedex.capeconnect.idlparser.MemberList;
import com.jalmedex.capeconnect.idlparser.Module;
import com.jalmedex.capeconnect.idlparser.MultExpr;
import com.jalmedex.capeconnect.idlparser.ObjectType;
import com.jalmedex.capeconnect.idlparser.OctetType;
import com.jalmedex.capeconnect.idlparser.OpAttribute;
import com.jalmedex.capeconnect.idlparser.OpDcl;
import com.jalmedex.capeconnect.idlparser.OpTypeSpec;
import com.jalmedex.capeconnect.idlparser.OrExpr;
import com.jalmedex.capeconnect.idlparser.ParamAttribute;
import com.jalmedex.capeconnect.idlparser.ParamDcl;
import com.jalmedex.capeconnect.idlparser.ParamTypeSpec;
import com.jalmedex.capeconnect.idlparser.ParameterDcl;
import com.jalmedex.capeconnect.idlparser.ParameterDcls;
import com.jalmedex.capeconnect.idlparser.PositiveIntConst;
import com.jalmedex.capeconnect.idlparser.PrimaryExpr;
import com.jalmedex.capeconnect.idlparser.RaisesExpr;
import com.jalmedex.capeconnect.idlparser.ScopedName;
import com.jalmedex.capeconnect.idlparser.SequenceType;
import com.jalmedex.capeconnect.idlparser.ShiftExpr;
import com.jalmedex.capeconnect.idlparser.SignedInt;
import com.jalmedex.capeconnect.idlparser.SignedLongInt;
import com.jalmedex.capeconnect.idlparser.SignedLongLongInt;
import com.jalmedex.capeconnect.idlparser.SignedShortInt;
import com.jalmedex.capeconnect.idlparser.SimpleDeclarator;
import com.jalmedex.capeconnect.idlparser.SimpleTypeSpec;
import com.jalmedex.capeconnect.idlparser.Specification;
import com.jalmedex.capeconnect.idlparser.StateMember;
import com.jalmedex.capeconnect.idlparser.StringLiteral;
import com.jalmedex.capeconnect.idlparser.StringType;
import com.jalmedex.capeconnect.idlparser.StructType;
import com.jalmedex.capeconnect.idlparser.SwitchBody;
import com.jalmedex.capeconnect.idlparser.SwitchTypeSpec;
import com.jalmedex.capeconnect.idlparser.TemplateTypeSpec;
import com.jalmedex.capeconnect.idlparser.TypeDcl;
import com.jalmedex.capeconnect.idlparser.TypeDeclarator;
import com.jalmedex.capeconnect.idlparser.TypeSpec;
import com.jalmedex.capeconnect.idlparser.UnaryExpr;
import com.jalmedex.capeconnect.idlparser.UnaryOperator;
import com.jalmedex.capeconnect.idlparser.UnionType;
import com.jalmedex.capeconnect.idlparser.UnsignedInt;
import com.jalmedex.capeconnect.idlparser.UnsignedLongInt;
import com.jalmedex.capeconnect.idlparser.UnsignedLongLongInt;
import com.jalmedex.capeconnect.idlparser.UnsignedShortInt;
import com.jalmedex.capeconnect.idlparser.Value;
import com.jalmedex.capeconnect.idlparser.ValueAbsDcl;
import com.jalmedex.capeconnect.idlparser.ValueBaseType;
import com.jalmedex.capeconnect.idlparser.ValueBoxDcl;
import com.jalmedex.capeconnect.idlparser.ValueDcl;
import com.jalmedex.capeconnect.idlparser.ValueElement;
import com.jalmedex.capeconnect.idlparser.ValueForwardDcl;
import com.jalmedex.capeconnect.idlparser.ValueHeader;
import com.jalmedex.capeconnect.idlparser.ValueInheritanceSpec;
import com.jalmedex.capeconnect.idlparser.ValueInheritanceSpecInherit;
import com.jalmedex.capeconnect.idlparser.ValueInheritanceSpecValue;
import com.jalmedex.capeconnect.idlparser.ValueName;
import com.jalmedex.capeconnect.idlparser.Visitor;
import com.jalmedex.capeconnect.idlparser.VisitorException;
import com.jalmedex.capeconnect.idlparser.WideCharType;
import com.jalmedex.capeconnect.idlparser.WideCharacterLiteral;
import com.jalmedex.capeconnect.idlparser.WideStringLiteral;
import com.jalmedex.capeconnect.idlparser.WideStringType;
import com.jalmedex.capeconnect.idlparser.XorExpr;
import com.jalmedex.capeconnect.idltypedefs.UnionDef;

/**
 * Builds a UnionDef from a UnionType parse node and registers the union as a symbol with its own
 * table. The walk should start at the UnionType node. Only the switch body, the switch type and
 * the cases are handled here, and every other node kind is ignored.
 */
public class UnionVisitor extends Visitor
{
    /**
     * Holds the result of the walk. It stays null until visitUnionType runs and is replaced if
     * another UnionType is visited with the same instance.
     */
    public UnionDef defn = null;
    
    
    
    /**
     * The given Scope is changed as the walk runs. The union's symbol is put into it, and the
     * union's table is pushed and popped around the body.
     */
    public UnionVisitor(Scope sym)
    {
        super(sym);
    }
    
    
    /**
     * This and the other empty methods stop the walk at nodes that do not belong directly to a
     * union. Case contents and the switch type reach nested visitors through accept instead.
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
    
    
    public void visitCaseLabel(CaseLabel obj) throws VisitorException
    {
    }
    
    
    public void visitCasex(Casex obj) throws VisitorException
    {
        // Each case gets its own CaseVisitor, so no state carries over between cases. The visitor
        // shares _scope, which holds the union's table while the union body is being walked.
        CaseVisitor cv = new CaseVisitor(_scope);
        // Accepting on the Casex node hands the whole case to the CaseVisitor. Its labels and
        // element spec are handled there, not by the empty methods of this class.
        obj.accept(cv);
        
        // Cases are appended in the order this method is called. The union's case list therefore
        // follows the traversal order of the switch body.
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
    
    
    public void visitStructType(StructType obj) throws VisitorException
    {
    }
    
    
    public void visitSwitchBody(SwitchBody obj) throws VisitorException
    {
        // Descending into the children is what routes each case to visitCasex. Without this call
        // the union would end up with no cases.
        processChildren(obj);
    }
    
    
    public void visitSwitchTypeSpec(SwitchTypeSpec obj) throws VisitorException
    {
        // The discriminator type is resolved by a separate TypeSpecVisitor against the current
        // scope. Inside a union this is the union's own table, with the enclosing scopes beneath
        // it.
        TypeSpecVisitor tsv = new TypeSpecVisitor(_scope);
        obj.accept(tsv);
        // defn must already exist here, so a SwitchTypeSpec reached outside visitUnionType throws
        // a NullPointerException.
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
    
    
    public void visitTypeSpec(TypeSpec obj) throws VisitorException
    {
    }
    
    
    public void visitUnaryExpr(UnaryExpr obj) throws VisitorException
    {
    }
    
    
    public void visitUnaryOperator(UnaryOperator obj) throws VisitorException
    {
    }
    
    
    public void visitUnionType(UnionType obj) throws VisitorException
    {
        // This must run before any case or switch type is visited. visitCasex and
        // visitSwitchTypeSpec write into defn without a null check, so reaching them first throws
        // a NullPointerException.
        defn = new UnionDef(obj.name);
        
        // the union gets its own symbol table, registered in the enclosing scope
        Symbol usym = new Symbol(defn);
        SymTab newScope = new SymTab(obj.name);
        defn.scope(newScope);
        // The symbol and the UnionDef share one table. A lookup that goes through the registered
        // symbol therefore reaches the same members the cases add.
        usym._scope = newScope;
        
        // The union's symbol goes into the enclosing scope before the push, so its name is visible
        // beside it and also from inside its own body while the children are processed. Swapping
        // this line with the push would declare the union inside itself.
        _scope.put(obj.name, usym);
        // From here until the pop, the union's table is the innermost scope. The switch type and
        // every case visitor get this same Scope, so their lookups and declarations happen inside
        // the union.
        _scope.push(newScope);
        
        processChildren(obj);
        // The pop must balance the push above. Otherwise later sibling definitions would be
        // declared inside this union's table rather than in the enclosing scope.
        _scope.pop();
    }
    
    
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
    
    
    public void visitWideStringType(WideStringType obj) throws VisitorException
    {
    }
    
    
    public void visitXorExpr(XorExpr obj) throws VisitorException
    {
    }
    
    
}
