/*
 * Builds one ConstDef from a constant-declaration node of the IDL syntax tree, holding its name,
 * type and value. visitConstDcl creates the definition, takes its name from the node, then hands
 * the node's children back to this visitor through the inherited processChildren. A ConstType
 * child is resolved by a separate TypeSpecVisitor and a ConstExp child by a separate ConstVisitor.
 * Both helpers are built on the same scope, and their results are copied into the shared field
 * defn. Every other handler has an empty body, so this visitor neither records nor descends into
 * any other kind of node.
 */
package com.jalmedex.capeconnect.idlsemantics;

import com.jalmedex.capeconnect.idlcommon.Scope;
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
import com.jalmedex.capeconnect.idltypedefs.ConstDef;

/**
 * Callers construct it with the scope in which the constant is declared, pass a ConstDcl node to
 * it, and then read defn; the result lives only in that public field, not in any return value.
 */
public class ConstDclVisitor extends Visitor {
	
	/**
	 * Stays null until visitConstDcl runs, so a caller that reads it after visiting a node of any
	 * other type gets null. Visiting a second ConstDcl with the same instance replaces the object,
	 * so one instance holds only the most recent declaration.
	 */
	public ConstDef defn = null;
	
	/**
	 * The scope goes to the base class, where it is kept as _scope and passed unchanged to the
	 * helper visitors created in visitConstExp and visitConstType, so names in the type and in the
	 * expression are looked up in the same scope.
	 */
	public ConstDclVisitor(Scope s) {
		super(s);
	}

	/**
	 * This and the other empty handlers make the visitor ignore nodes it has no use for; because
	 * none of them calls processChildren, nothing below such a node is visited. Expression parts
	 * such as AddExpr, literals and operators are handled inside ConstVisitor, not here.
	 */
	public void visitAddExpr(AddExpr n) throws VisitorException {}
	
	public void visitAndExpr(AndExpr n) throws VisitorException {}
	
	public void visitAnyType(AnyType n) throws VisitorException {}
	
	public void visitArrayDeclarator(ArrayDeclarator n) throws VisitorException {}
	
	public void visitAttrDcl(AttrDcl n) throws VisitorException {}
	
	public void visitBaseTypeSpec(BaseTypeSpec n) throws VisitorException {}
	
	public void visitBooleanLiteral(BooleanLiteral n) throws VisitorException {}
	
	public void visitBooleanType(BooleanType n) throws VisitorException {}
	
	public void visitCaseLabel(CaseLabel n) throws VisitorException {}
	
	public void visitCasex(Casex n) throws VisitorException {}
	
	public void visitCharType(CharType n) throws VisitorException {}
	
	public void visitCharacterLiteral(CharacterLiteral n) throws VisitorException {}
	
	public void visitComplexDeclarator(ComplexDeclarator n) throws VisitorException {}
	
	/**
	 * Entry point for the whole build. Example: for a declaration whose name is MAX with type long
	 * and expression 10, defn ends up named MAX, with type set from TypeSpecVisitor's result for
	 * the long type and value set from ConstVisitor's result for 10.
	 */
	public void visitConstDcl(ConstDcl n) throws VisitorException {
		// A fresh ConstDef is created on each call, and it must exist before processChildren,
		// because the ConstType and ConstExp handlers write into defn and would throw
		// NullPointerException if it were still null.
		defn = new ConstDef();
		defn.name(n.name);
		// Children reach the handlers of this class, so only ConstType and ConstExp children
		// change defn; a child of any other type lands in an empty handler.
		processChildren(n);
	}
	
	/**
	 * Can also be reached directly: calling it before any ConstDcl has been visited fails at the
	 * assignment, since defn is still null.
	 */
	public void visitConstExp(ConstExp n) throws VisitorException {
		// A new ConstVisitor is built per expression, so no value carries over from an earlier
		// constant.
		ConstVisitor cv = new ConstVisitor(_scope);
		// The node accepts the helper rather than this visitor, so the sub-expressions below it
		// are evaluated by ConstVisitor's handlers; this class's empty expression handlers never
		// see them.
		n.accept(cv);
		// Whatever the helper left in value is stored as is; no check here ties the value to
		// defn.type.
		defn.value = cv.value;
	}
	
	/**
	 * Resolves the declared type in the same way, with its own visitor instance.
	 */
	public void visitConstType(ConstType n) throws VisitorException {
		TypeSpecVisitor tsv = new TypeSpecVisitor(_scope);
		// Handing the node to TypeSpecVisitor means integer, string, fixed-point and scoped-name
		// types below it are interpreted there; the matching empty handlers in this class are not
		// involved.
		n.accept(tsv);
		// Type and value are set independently, so the order of the two children under the
		// ConstDcl node does not change the result; each child fills only its own field of defn.
		defn.type = tsv.defn;
	}

	public void visitConstrTypeSpec(ConstrTypeSpec n) throws VisitorException {}

	public void visitContextExpr(ContextExpr n) throws VisitorException {}

	public void visitDeclarator(Declarator n) throws VisitorException {}
	
	public void visitDeclarators(Declarators n) throws VisitorException {}

	public void visitDefinition(Definition n) throws VisitorException {}

	public void visitElementSpec(ElementSpec n) throws VisitorException {}
	
	public void visitEnumType(EnumType n) throws VisitorException {}
	
	public void visitEnumerator(Enumerator n) throws VisitorException {}
	
	public void visitExceptDcl(ExceptDcl n) throws VisitorException {}
	
	public void visitExport(Export n) throws VisitorException {}
	
	public void visitFixedArraySize(FixedArraySize n) throws VisitorException {}
	
	public void visitFixedPtConstType(FixedPtConstType n) throws VisitorException {}
	
	public void visitFixedPtLiteral(FixedPtLiteral n) throws VisitorException {}
	
	public void visitFixedPtType(FixedPtType n) throws VisitorException {}
	
	public void visitFloatingPtLiteral(FloatingPtLiteral n) throws VisitorException {}
	
	public void visitFloatingPtType(FloatingPtType n) throws VisitorException {}
	
	public void visitForwardDcl(ForwardDcl n) throws VisitorException {}
	
	/**
	 * Identifier is ignored here; the constant's name comes from the ConstDcl node's name field
	 * rather than from an Identifier child.
	 */
	public void visitIdentifier(Identifier n) throws VisitorException {}
	
	public void visitInheritanceSpec(InheritanceSpec n) throws VisitorException {}
	
	public void visitInitDcl(InitDcl n) throws VisitorException {}
	
	public void visitInitParamAttribute(InitParamAttribute n) throws VisitorException {}
	
	public void visitInitParamDecl(InitParamDecl n) throws VisitorException {}
	
	public void visitInitParamDecls(InitParamDecls n) throws VisitorException {}
	
	/**
	 * Literal values such as integers are produced by ConstVisitor when it walks the ConstExp;
	 * none is read by this visitor.
	 */
	public void visitIntegerLiteral(IntegerLiteral n) throws VisitorException {}
	
	public void visitIntegerType(IntegerType n) throws VisitorException {}
	
	public void visitInterfaceBody(InterfaceBody n) throws VisitorException {}
	
	public void visitInterfaceDcl(InterfaceDcl n) throws VisitorException {}
	
	public void visitInterfaceHeader(InterfaceHeader n) throws VisitorException {}
	
	public void visitInterfaceName(InterfaceName n) throws VisitorException {}
	
	public void visitInterfacex(Interfacex n) throws VisitorException {}
	
	public void visitLiteral(Literal n) throws VisitorException {}
	
	public void visitMember(Member n) throws VisitorException {}
	
	public void visitMemberList(MemberList n) throws VisitorException {}
	
	public void visitModule(Module n) throws VisitorException {}
	
	public void visitMultExpr(MultExpr n) throws VisitorException {}
	
	public void visitObjectType(ObjectType n) throws VisitorException {}
	
	public void visitOctetType(OctetType n) throws VisitorException {}
	
	public void visitOpAttribute(OpAttribute n) throws VisitorException {}
	
	public void visitOpDcl(OpDcl n) throws VisitorException {}
	
	public void visitOpTypeSpec(OpTypeSpec n) throws VisitorException {}
	
	public void visitOrExpr(OrExpr n) throws VisitorException {}
	
	public void visitParamAttribute(ParamAttribute n) throws VisitorException {}
	
	public void visitParamDcl(ParamDcl n) throws VisitorException {}
	
	public void visitParamTypeSpec(ParamTypeSpec n) throws VisitorException {}
	
	public void visitParameterDcl(ParameterDcl n) throws VisitorException {}
	
	public void visitParameterDcls(ParameterDcls n) throws VisitorException {}
	
	public void visitPositiveIntConst(PositiveIntConst n) throws VisitorException {}
	
	public void visitPrimaryExpr(PrimaryExpr n) throws VisitorException {}
	
	public void visitRaisesExpr(RaisesExpr n) throws VisitorException {}
	
	/**
	 * Scoped names inside a type or expression are resolved by the helper visitors; a ScopedName
	 * met directly by this visitor records nothing.
	 */
	public void visitScopedName(ScopedName n) throws VisitorException {}
	
	public void visitSequenceType(SequenceType n) throws VisitorException {}
	
	public void visitShiftExpr(ShiftExpr n) throws VisitorException {}
	
	public void visitSignedInt(SignedInt n) throws VisitorException {}
	
	public void visitSignedLongInt(SignedLongInt n) throws VisitorException {}
	
	public void visitSignedLongLongInt(SignedLongLongInt n) throws VisitorException {}
	
	public void visitSignedShortInt(SignedShortInt n) throws VisitorException {}
	
	public void visitSimpleDeclarator(SimpleDeclarator n) throws VisitorException {}
	
	public void visitSimpleTypeSpec(SimpleTypeSpec n) throws VisitorException {}
	
	public void visitSpecification(Specification n) throws VisitorException {}
	
	public void visitStateMember(StateMember n) throws VisitorException {}
	
	public void visitStringLiteral(StringLiteral n) throws VisitorException {}
	
	public void visitStringType(StringType n) throws VisitorException {}
	
	public void visitStructType(StructType n) throws VisitorException {}
	
	public void visitSwitchBody(SwitchBody n) throws VisitorException {}
	
	public void visitSwitchTypeSpec(SwitchTypeSpec n) throws VisitorException {}
	
	public void visitTemplateTypeSpec(TemplateTypeSpec n) throws VisitorException {}
	
	public void visitTypeDcl(TypeDcl n) throws VisitorException {}
	
	public void visitTypeDeclarator(TypeDeclarator n) throws VisitorException {}
	
	public void visitTypeSpec(TypeSpec n) throws VisitorException {}
	
	public void visitUnaryExpr(UnaryExpr n) throws VisitorException {}
	
	public void visitUnaryOperator(UnaryOperator n) throws VisitorException {}
	
	public void visitUnionType(UnionType n) throws VisitorException {}
	
	public void visitUnsignedInt(UnsignedInt n) throws VisitorException {}
	
	public void visitUnsignedLongInt(UnsignedLongInt n) throws VisitorException {}
	
	public void visitUnsignedLongLongInt(UnsignedLongLongInt n) throws VisitorException {}
	
	public void visitUnsignedShortInt(UnsignedShortInt n) throws VisitorException {}
	
	public void visitValue(Value n) throws VisitorException {}
	
	public void visitValueAbsDcl(ValueAbsDcl n) throws VisitorException {}
	
	public void visitValueBaseType(ValueBaseType n) throws VisitorException {}
	
	public void visitValueBoxDcl(ValueBoxDcl n) throws VisitorException {}
	
	public void visitValueDcl(ValueDcl n) throws VisitorException {}
	
	public void visitValueElement(ValueElement n) throws VisitorException {}
	
	public void visitValueForwardDcl(ValueForwardDcl n) throws VisitorException {}
	
	public void visitValueHeader(ValueHeader n) throws VisitorException {}
	
	public void visitValueInheritanceSpec(ValueInheritanceSpec n) throws VisitorException {}
	
	public void visitValueInheritanceSpecInherit(ValueInheritanceSpecInherit n) throws VisitorException {}
	
	public void visitValueInheritanceSpecValue(ValueInheritanceSpecValue n) throws VisitorException {}

	public void visitValueName(ValueName n) throws VisitorException {}	
	
	public void visitWideCharType(WideCharType n) throws VisitorException {}
	
	public void visitWideCharacterLiteral(WideCharacterLiteral n) throws VisitorException {}
	
	public void visitWideStringLiteral(WideStringLiteral n) throws VisitorException {}
	
	public void visitWideStringType(WideStringType n) throws VisitorException {}
	
	/**
	 * Like the others, a no-op. To let this visitor record something new from a constant
	 * declaration, the handler for that node type must be given a body, and defn must already
	 * exist when it runs.
	 */
	public void visitXorExpr(XorExpr n) throws VisitorException {}

}
