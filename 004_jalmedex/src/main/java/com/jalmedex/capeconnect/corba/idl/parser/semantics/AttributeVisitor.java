/*
 * Turns one IDL attribute declaration from the parse tree into AttributeDef objects, one for each
 * simple declarator name. visitAttrDcl records the readonly flag and then walks the declaration's
 * children. visitParamTypeSpec resolves the attribute type through a separate TypeSpecVisitor.
 * visitSimpleDeclarator then combines the saved flag and type with the declarator name and appends
 * the result to defnList. The flag and type live in fields shared between these calls, so the type
 * spec has to be visited before the declarators it applies to; every other node kind has an empty
 * body and adds nothing.
 */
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
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.AttributeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.TypeSpecDef;

import java.util.LinkedList;

/**
 * Visitor to process the attribute declaration contained in the parser tree
 */

public class AttributeVisitor extends Visitor {

    /**
     * List of Attribute definitions objects we create. 
     * One for each declarator in the original attribute_declaration
     */
    public LinkedList defnList = new LinkedList();

    /**
     * Readonly flag of the declaration being processed, set by visitAttrDcl and copied into each
     * AttributeDef built after it. It keeps its value between declarations, so a declarator
     * reached without a preceding visitAttrDcl gets the last flag seen, or false on a fresh
     * visitor.
     */
    private boolean _readonly;
    /**
     * Type resolved by the most recent visitParamTypeSpec. It stays null until a ParamTypeSpec is
     * visited, so a declarator reached before that produces an AttributeDef with a null type.
     * Every declarator visited afterwards gets this same reference.
     */
    private TypeSpecDef _typeSpec;
    
    /**
     * Construct - just pass up to the base
     */
    public AttributeVisitor(Scope s)
    {
        // Passes the scope up to Visitor; visitParamTypeSpec later reads the inherited _scope
        // field when it builds its TypeSpecVisitor.
        super(s);
    }


    /**
     * Constant-expression nodes such as this one have empty bodies and never call processChildren,
     * so neither they nor anything below them reaches defnList.
     */
    public void visitAddExpr(AddExpr a) 
        throws VisitorException
    {
    }

    public void visitAndExpr(AndExpr x) 
        throws VisitorException
    {
    }

    public void visitAnyType(AnyType t) 
        throws VisitorException
    {
    }

    /**
     * Only simple declarators produce attributes; an array declarator reaching this visitor
     * creates no AttributeDef.
     */
    public void visitArrayDeclarator(ArrayDeclarator ad)
        throws VisitorException
    {
    }

    /**
     * Entry point for one attribute declaration; the flag is recorded here and the children then
     * supply the type and the names.
     */
    public void visitAttrDcl(AttrDcl ad) 
        throws VisitorException
    {
        // The flag must be stored before processChildren, because the declarators visited during
        // that walk copy it into their AttributeDefs. For "readonly attribute long a, b;" both
        // entries get readonly set to true.
        _readonly = ad.isReadonly;
        // Dispatches each child back into this visitor. Only ParamTypeSpec and SimpleDeclarator
        // children lead to recorded data, and the declarators use whatever type has been stored by
        // then.
        processChildren(ad);
    }
    
    public void visitBaseTypeSpec(BaseTypeSpec b) 
        throws VisitorException
    {
    }

    public void visitBooleanLiteral(BooleanLiteral b) 
        throws VisitorException
    {
    }

    public void visitBooleanType(BooleanType b) 
        throws VisitorException
    {
    }

    public void visitCaseLabel(CaseLabel cl) 
        throws VisitorException
    {
    }

    public void visitCasex(Casex cd) 
        throws VisitorException
    {
    }


    public void visitCharType(CharType ct) 
        throws VisitorException
    {
    }

    public void visitCharacterLiteral(CharacterLiteral cl) 
        throws VisitorException
    {
    }

    /**
     * Complex declarators are not descended into, so any declarator beneath one is not reached
     * through this visitor.
     */
    public void visitComplexDeclarator(ComplexDeclarator cd)
        throws VisitorException 
    {
    }


    public void visitConstDcl(ConstDcl cd) 
        throws VisitorException
    {
    }


    public void visitConstExp(ConstExp ce) 
        throws VisitorException
    {
    }


    public void visitConstType(ConstType ctt) 
        throws VisitorException
    {
    }

    public void visitConstrTypeSpec(ConstrTypeSpec c) 
        throws VisitorException
    {
    }

    public void visitContextExpr(ContextExpr c) 
        throws VisitorException
    {
    }
    
    
    /**
     * Declarator and Declarators nodes have empty bodies and do not call processChildren. A
     * SimpleDeclarator therefore contributes only when the walk from visitAttrDcl reaches it
     * directly.
     */
    public void visitDeclarator(Declarator d) 
        throws VisitorException
    {
    }

    public void visitDeclarators(Declarators d) 
        throws VisitorException
    {
    }

    public void visitDefinition(Definition d) 
        throws VisitorException
    {
    }

    public void visitElementSpec(ElementSpec es) 
        throws VisitorException
    {
    }

    public void visitEnumType(EnumType et) 
        throws VisitorException
    {
    }

    public void visitEnumerator(Enumerator e) 
        throws VisitorException
    {
    }

    public void visitExceptDcl(ExceptDcl ed) 
        throws VisitorException
    {
    }

    public void visitExport(Export ex) 
        throws VisitorException
    {
    }

    public void visitFixedArraySize(FixedArraySize fas)
        throws VisitorException
    {
    }

    public void visitFixedPtConstType(FixedPtConstType fp) 
        throws VisitorException
    {
    }

    public void visitFixedPtLiteral(FixedPtLiteral fp) 
        throws VisitorException
    {
    }
    
    public void visitFixedPtType(FixedPtType fp) 
        throws VisitorException
    {
    }

    public void visitFloatingPtLiteral(FloatingPtLiteral fp) 
        throws VisitorException
    {
    }

    public void visitFloatingPtType(FloatingPtType fp) 
        throws VisitorException
    {
    }

    public void visitForwardDcl(ForwardDcl fd) 
        throws VisitorException
    {
    }

    public void visitIdentifier(Identifier id) 
        throws VisitorException
    {
    }

    public void visitInheritanceSpec(InheritanceSpec is) 
        throws VisitorException
    {
    }

    public void visitInitDcl(InitDcl id) 
        throws VisitorException
    {
    }
    
    public void visitInitParamAttribute(InitParamAttribute ipa)
        throws VisitorException
    {
    }

    public void visitInitParamDecl(InitParamDecl ipd) 
        throws VisitorException
    {
    }

    public void visitInitParamDecls(InitParamDecls ip) 
        throws VisitorException
    {
    }
    
    public void visitIntegerLiteral(IntegerLiteral l) 
        throws VisitorException
    {
    }

    public void visitIntegerType(IntegerType it) 
        throws VisitorException
    {
    }

    public void visitInterfaceBody(InterfaceBody ib) 
        throws VisitorException
    {
    }

    public void visitInterfaceDcl(InterfaceDcl id) 
        throws VisitorException
    {
    }

    public void visitInterfaceHeader(InterfaceHeader ih) 
        throws VisitorException
    {
    }

    public void visitInterfaceName(InterfaceName in) 
        throws VisitorException
    {
    }

    public void visitInterfacex(Interfacex i) 
        throws VisitorException
    {
    }


    public void visitLiteral(Literal l) 
        throws VisitorException
    {
    }


    public void visitMember(Member m) 
        throws VisitorException
    {
    }


    public void visitMemberList(MemberList ml) 
        throws VisitorException
    {
    }


    /**
     * Modules, interfaces, operations and similar structural nodes are ignored, so this visitor
     * only yields results when it is started at an AttrDcl.
     */
    public void visitModule(Module mm) 
        throws VisitorException
    {
    }

    public void visitMultExpr(MultExpr m) 
        throws VisitorException
    {
    }

    public void visitObjectType(ObjectType ot) 
        throws VisitorException
    {
    }

    public void visitOctetType(OctetType ot) 
        throws VisitorException
    {
    }

    public void visitOpAttribute(OpAttribute oa) 
        throws VisitorException
    {
    }

    public void visitOpDcl(OpDcl od) 
        throws VisitorException
    {
    }

    public void visitOpTypeSpec(OpTypeSpec ots) 
        throws VisitorException
    {
    }

    public void visitOrExpr(OrExpr oe) 
        throws VisitorException
    {
    }


    public void visitParamAttribute(ParamAttribute pa) 
        throws VisitorException
    {
    }

    public void visitParamDcl(ParamDcl pd) 
        throws VisitorException
    {
    }

    /**
     * Resolves the attribute's type and stores it for the declarators that follow.
     */
    public void visitParamTypeSpec(ParamTypeSpec pts) 
        throws VisitorException
    {
        // The type subtree is walked by its own TypeSpecVisitor, not by this one, and that visitor
        // is built on the same inherited scope.
        TypeSpecVisitor tsv = new TypeSpecVisitor(_scope);
        // accept dispatches the node to the matching visit method of tsv, which leaves its result
        // in tsv.defn.
        pts.accept(tsv);
        // Overwrites any earlier type. When a declaration has one type spec, every declarator
        // visited after it shares this TypeSpecDef.
        _typeSpec = tsv.defn;
    }
    
    public void visitParameterDcl(ParameterDcl pd) 
        throws VisitorException
    {
    }

    public void visitParameterDcls(ParameterDcls pd) 
        throws VisitorException
    {
    }

    public void visitPositiveIntConst(PositiveIntConst pic) 
        throws VisitorException
    {
    }

    public void visitPrimaryExpr(PrimaryExpr p) 
        throws VisitorException
    {
    }

    public void visitRaisesExpr(RaisesExpr re) 
        throws VisitorException
    {
    }

    public void visitScopedName(ScopedName name) 
        throws VisitorException
    {
    }

    public void visitSequenceType(SequenceType st) 
        throws VisitorException
    {
    }

    public void visitShiftExpr(ShiftExpr se) 
        throws VisitorException
    {
    }

    public void visitSignedInt(SignedInt si) 
        throws VisitorException
    {
    }

    public void visitSignedLongInt(SignedLongInt si) 
        throws VisitorException
    {
    }

    public void visitSignedLongLongInt(SignedLongLongInt si) 
        throws VisitorException
    {
    }

    public void visitSignedShortInt(SignedShortInt si) 
        throws VisitorException
    {
    }


    /**
     * Builds one attribute definition for each declarator name visited.
     */
    public void visitSimpleDeclarator(SimpleDeclarator sd) 
        throws VisitorException
    {
        // A new AttributeDef is made on every call, so duplicate names in one declaration, as in
        // "attribute long a, a;", yield two entries; nothing here checks for clashes.
        AttributeDef ad = new AttributeDef();
        ad.name(sd.name);
        // Uses the type and flag that the preceding visits left in the fields; a null _typeSpec is
        // passed on unchanged.
        ad.typeSpec(_typeSpec);
        ad.readonly(_readonly);
        // Entries are appended in visit order and defnList is never cleared. For "attribute long
        // x, y;" the list holds x then y, and reusing the visitor for another declaration appends
        // after them.
        defnList.add(ad);
    }

    
    /**
     * SimpleTypeSpec nodes reached directly are ignored; the type is taken only at the
     * ParamTypeSpec level, through visitParamTypeSpec.
     */
    public void visitSimpleTypeSpec(SimpleTypeSpec sts) 
        throws VisitorException
    {
    }

    public void visitSpecification(Specification s) 
        throws VisitorException
    {
    }

    public void visitStateMember(StateMember sm) 
        throws VisitorException
    {
    }

    public void visitStringLiteral(StringLiteral s) 
        throws VisitorException
    {
    }

    public void visitStringType(StringType st) 
        throws VisitorException
    {
    }

    public void visitStructType(StructType st) 
        throws VisitorException
    {
    }

    public void visitSwitchBody(SwitchBody sb) 
        throws VisitorException
    {
    }

    public void visitSwitchTypeSpec(SwitchTypeSpec s) 
        throws VisitorException
    {
    }

    public void visitTemplateTypeSpec(TemplateTypeSpec tts) 
        throws VisitorException
    {
    }

    public void visitType_dcl(TypeDcl td) 
        throws VisitorException
    {
    }

    public void visitTypeDeclarator(TypeDeclarator td) 
        throws VisitorException
    {
    }

    /**
     * A plain TypeSpec is likewise ignored here. Only the ParamTypeSpec wrapper triggers type
     * resolution.
     */
    public void visitTypeSpec(TypeSpec ts) 
        throws VisitorException
    {
    }

    public void visitUnaryExpr(UnaryExpr ue) 
        throws VisitorException
    {
    }

    public void visitUnaryOperator(UnaryOperator uo) 
        throws VisitorException
    {
    }

    public void visitUnionType(UnionType ut) 
        throws VisitorException
    {
    }

    public void visitUnsignedInt(UnsignedInt ui) 
        throws VisitorException
    {
    }

    public void visitUnsignedLongInt(UnsignedLongInt ui) 
        throws VisitorException
    {
    }

    public void visitUnsignedLongLongInt(UnsignedLongLongInt ui) 
        throws VisitorException
    {
    }

    public void visitUnsignedShortInt(UnsignedShortInt ui) 
        throws VisitorException
    {
    }

    /**
     * Value type declarations and their parts have empty bodies and add nothing to defnList.
     */
    public void visitValue(Value v) 
        throws VisitorException
    {
    }

    public void visitValueAbsDcl(ValueAbsDcl vad) 
        throws VisitorException
    {
    }

    public void visitValueBaseType(ValueBaseType vbt) 
        throws VisitorException
    {
    }

    public void visitValueBoxDcl(ValueBoxDcl vbd) 
        throws VisitorException
    {
    }

    public void visitValueDcl(ValueDcl vd) 
        throws VisitorException
    {
    }

    public void visitValueElement(ValueElement vd) 
        throws VisitorException
    {
    }

    public void visitValueForwardDcl(ValueForwardDcl vd) 
        throws VisitorException
    {
    }

    public void visitValueHeader(ValueHeader vh) 
        throws VisitorException
    {
    }

    public void visitValueInheritanceSpec(ValueInheritanceSpec vi) 
        throws VisitorException
    {
    }

    public void visitValueInheritanceSpecInherit(
            ValueInheritanceSpecInherit vi) 
        throws VisitorException
    {
    }

    public void visitValueInheritanceSpecValue(
            ValueInheritanceSpecValue vi) 
        throws VisitorException
    {
    }
    public void visitValueName(ValueName vn) 
        throws VisitorException
    {
    }
    public void visitWideCharType(WideCharType wct) 
        throws VisitorException
    {
    }

    public void visitWideCharacterLiteral(WideCharacterLiteral wcl) 
        throws VisitorException
    {
    }

    public void visitWideStringLiteral(WideStringLiteral wsl) 
        throws VisitorException
    {
    }

    public void visitWideStringType(WideStringType wst) 
        throws VisitorException
    {
    }

    /**
     * Xor expressions are ignored like the other operator nodes above.
     */
    public void visitXorExpr(XorExpr xe) 
        throws VisitorException
    {
    }
    

}
