/*
 * Builds a SequenceDef for a sequence type node by letting a few callbacks fill one shared result
 * object. visitSequenceType creates the SequenceDef in _defn and then processes the node's
 * children. visitSimpleTypeSpec and visitPositiveIntConst write into that same object: the first
 * stores the element type produced by a TypeSpecVisitor, the second stores the bound produced by a
 * ConstVisitor. Every other callback has an empty body, so nodes of those kinds add nothing to the
 * result, which is left in the public _defn field.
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
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.SequenceDef;

/**
 * One instance holds one sequence definition at a time: visiting a second SequenceType with the
 * same instance replaces the earlier result. The element-type and bound callbacks dereference
 * _defn, so they only work once visitSequenceType has assigned it. Called on a fresh instance they
 * throw NullPointerException instead of quietly recording anything.
 */
public class SequenceVisitor extends Visitor {
    
    /**
     * Result of the visit, and the object that the element-type and bound callbacks write into. It
     * stays null until visitSequenceType runs. Its _typeSpec and bound are only both filled once
     * the whole sequence node, children included, has been processed. It is public, so any code
     * holding the visitor can read or replace it.
     */
    public SequenceDef _defn;

    /** 
     * Constructor.
     */
    public SequenceVisitor(Scope scope) {
        // The scope goes to Visitor. Both nested visitors below are built from the inherited
        // _scope rather than from this parameter directly, so they share whatever scope this
        // visitor works in.
        super(scope);
    	// Null means no sequence has been seen yet. No callback other than visitSequenceType
    	// assigns _defn, so visiting a node that never reaches visitSequenceType leaves the result
    	// null.
    	_defn = null;
    }

    /** 
     * Visitor callback routine.
     */

    public void visitAddExpr(AddExpr obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitAndExpr(AndExpr obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitAnyType(AnyType obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitArrayDeclarator(ArrayDeclarator obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitAttrDcl(AttrDcl obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitBaseTypeSpec(BaseTypeSpec obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitBooleanLiteral(BooleanLiteral obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitBooleanType(BooleanType obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitCaseLabel(CaseLabel obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitCasex(Casex obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitCharType(CharType obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitCharacterLiteral(CharacterLiteral obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitComplexDeclarator(ComplexDeclarator obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitConstDcl(ConstDcl obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitConstExp(ConstExp obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitConstType(ConstType obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitConstrTypeSpec(ConstrTypeSpec obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitContextExpr(ContextExpr obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitDeclarator(Declarator obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitDeclarators(Declarators obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitDefinition(Definition obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitElementSpec(ElementSpec obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitEnumType(EnumType obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitEnumerator(Enumerator obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitExceptDcl(ExceptDcl obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitExport(Export obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitFixedArraySize(FixedArraySize obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitFixedPtConstType(FixedPtConstType obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitFixedPtLiteral(FixedPtLiteral obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitFixedPtType(FixedPtType obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitFloatingPtLiteral(FloatingPtLiteral obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitFloatingPtType(FloatingPtType obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitForwardDcl(ForwardDcl obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitIdentifier(Identifier obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitInheritanceSpec(InheritanceSpec obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitInitDcl(InitDcl obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitInitParamAttribute(InitParamAttribute obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitInitParamDecl(InitParamDecl obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitInitParamDecls(InitParamDecls obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitIntegerLiteral(IntegerLiteral obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitIntegerType(IntegerType obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitInterfaceBody(InterfaceBody obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitInterfaceDcl(InterfaceDcl obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitInterfaceHeader(InterfaceHeader obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitInterfaceName(InterfaceName obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitInterfacex(Interfacex obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitLiteral(Literal obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitMember(Member obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitMemberList(MemberList obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitModule(Module obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitMultExpr(MultExpr obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitObjectType(ObjectType obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitOctetType(OctetType obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitOpAttribute(OpAttribute obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitOpDcl(OpDcl obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitOpTypeSpec(OpTypeSpec obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitOrExpr(OrExpr obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitParamAttribute(ParamAttribute obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitParamDcl(ParamDcl obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitParamTypeSpec(ParamTypeSpec obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitParameterDcl(ParameterDcl obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitParameterDcls(ParameterDcls obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitPositiveIntConst(PositiveIntConst obj) throws VisitorException {
	// A fresh ConstVisitor is made on each call with this visitor's scope, so no state from an
	// earlier constant can carry over into this one.
	ConstVisitor cv = new ConstVisitor(_scope);
	// The constant node is handed to the ConstVisitor through accept rather than read here. Its
	// value field is read only after accept returns. A VisitorException thrown inside propagates
	// out of this callback and leaves bound unassigned on the SequenceDef.
	obj.accept(cv);
	// The bound is whatever getInteger returns for the ConstVisitor's value. For example, a
	// constant that comes out as 10 sets _defn.bound to 10. If this callback runs more than once
	// for the same SequenceDef, the last constant wins. A sequence that never reaches this
	// callback keeps bound as SequenceDef itself set it.
	_defn.bound = cv.value.getInteger();
    }

    /** 
     * Visitor callback routine.
     */
    public void visitPrimaryExpr(PrimaryExpr obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitRaisesExpr(RaisesExpr obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitScopedName(ScopedName obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitSequenceType(SequenceType obj) throws VisitorException {
	// A new SequenceDef is made on every sequence node, discarding any earlier result this visitor
	// held. It must be assigned before processChildren so that visitSimpleTypeSpec and
	// visitPositiveIntConst, which write its _typeSpec and bound, have an object to fill if they
	// run during the children pass.
	_defn = new SequenceDef();
	// Children are processed with _defn already in place. The sequence node itself contributes
	// nothing else here: its element type and bound reach _defn only through the two callbacks
	// that write those fields.
	processChildren(obj);
    }

    /** 
     * Visitor callback routine.
     */
    public void visitShiftExpr(ShiftExpr obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitSignedInt(SignedInt obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitSignedLongInt(SignedLongInt obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitSignedLongLongInt(SignedLongLongInt obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitSignedShortInt(SignedShortInt obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitSimpleDeclarator(SimpleDeclarator obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitSimpleTypeSpec(SimpleTypeSpec obj) throws VisitorException {
	// This class does not interpret the type node itself. A fresh TypeSpecVisitor sharing _scope
	// does, and a new one on each call keeps results from different type specs apart.
	TypeSpecVisitor tsv = new TypeSpecVisitor(_scope);
	// accept must complete before tsv.defn is read, since that field holds the TypeSpecVisitor's
	// result. If accept throws a VisitorException, this line's assignment below never runs and
	// _typeSpec keeps its previous value.
	obj.accept(tsv);
	// Stores the element type on the SequenceDef under construction. It throws
	// NullPointerException if visitSequenceType has not set _defn first. A second simple type spec
	// reaching this callback for the same SequenceDef overwrites the first.
	_defn._typeSpec = tsv.defn;
    }

    /** 
     * Visitor callback routine.
     */
    public void visitSpecification(Specification obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitStateMember(StateMember obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitStringLiteral(StringLiteral obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitStringType(StringType obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitStructType(StructType obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitSwitchBody(SwitchBody obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitSwitchTypeSpec(SwitchTypeSpec obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitTemplateTypeSpec(TemplateTypeSpec obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitTypeDcl(TypeDcl obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitTypeDeclarator(TypeDeclarator obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitTypeSpec(TypeSpec obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitUnaryExpr(UnaryExpr obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitUnaryOperator(UnaryOperator obj) throws VisitorException {	
    }

    /** 
     * Visitor callback routine.
     */
    public void visitUnionType(UnionType obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitUnsignedInt(UnsignedInt obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitUnsignedLongInt(UnsignedLongInt obj) throws VisitorException {	
    }

    /** 
     * Visitor callback routine.
     */
    public void visitUnsignedLongLongInt(UnsignedLongLongInt obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitUnsignedShortInt(UnsignedShortInt obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitValue(Value obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitValueAbsDcl(ValueAbsDcl obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitValueBaseType(ValueBaseType obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitValueBoxDcl(ValueBoxDcl obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitValueDcl(ValueDcl obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitValueElement(ValueElement obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitValueForwardDcl(ValueForwardDcl obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitValueHeader(ValueHeader obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitValueInheritanceSpec(ValueInheritanceSpec obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitValueInheritanceSpecInherit(ValueInheritanceSpecInherit obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitValueInheritanceSpecValue(ValueInheritanceSpecValue obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitValueName(ValueName obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitWideCharType(WideCharType obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitWideCharacterLiteral(WideCharacterLiteral obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitWideStringLiteral(WideStringLiteral obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitWideStringType(WideStringType obj) throws VisitorException {
    }

    /** 
     * Visitor callback routine.
     */
    public void visitXorExpr(XorExpr obj) throws VisitorException {
    }
}
