/*
 * Turns one parsed IDL type specification into a TypeSpecDef and leaves it in the public defn
 * field, which the caller reads after the node accepts this visitor. Wrapper nodes pass control to
 * their children through processChildren, so a nested leaf type sets defn. Primitive leaves store
 * a BaseTypeDef with a fixed numeric code, and scoped names are resolved against the shared Scope.
 * Enum, sequence, struct and union types are handed to their own visitors with the same scope.
 * Nodes outside a type specification have empty visits, so the last handled leaf decides the
 * result.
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
import com.jalmedex.capeconnect.idltypedefs.BaseTypeDef;
import com.jalmedex.capeconnect.idltypedefs.ScopedNameDef;
import com.jalmedex.capeconnect.idltypedefs.StringDef;
import com.jalmedex.capeconnect.idltypedefs.TypeSpecDef;
import com.jalmedex.capeconnect.idltypedefs.WStringDef;

public class TypeSpecVisitor extends Visitor {
	/**
	 * Null until a handled leaf is visited. It stays null when no such node is reached (for
	 * example a FixedPtType, whose visit is empty), so callers must allow for a null result.
	 */
	public TypeSpecDef defn = null;
	/**
	 * The scope is passed to super and read back as _scope, both for name resolution and for every
	 * nested visitor created below.
	 */
	public TypeSpecVisitor(Scope s) { super(s); }
	/**
	 * Expression, declaration and literal nodes get empty visits throughout this class, so
	 * reaching them never changes defn.
	 */
	public void visitAddExpr(AddExpr obj) throws VisitorException {}
	public void visitAndExpr(AndExpr obj) throws VisitorException {}
	/**
	 * Each primitive leaf replaces any earlier defn with a fresh BaseTypeDef carrying the code
	 * written here. It does not merge with what was there before.
	 */
	public void visitAnyType(AnyType obj) throws VisitorException {
		defn = new BaseTypeDef(15);
	}
	public void visitArrayDeclarator(ArrayDeclarator obj) throws VisitorException {}
	public void visitAttrDcl(AttrDcl obj) throws VisitorException {}
	/**
	 * Pass-through node: nothing of its own is read, and only its children can set defn.
	 */
	public void visitBaseTypeSpec(BaseTypeSpec obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitBooleanLiteral(BooleanLiteral obj) throws VisitorException {}
	public void visitBooleanType(BooleanType obj) throws VisitorException {
		defn = new BaseTypeDef(16);
	}
	public void visitCaseLabel(CaseLabel obj) throws VisitorException {}
	public void visitCasex(Casex obj) throws VisitorException {}
	public void visitCharType(CharType obj) throws VisitorException {
		// A char leaf may arrive when defn is already set. In that case the existing object is
		// kept and only its baseType becomes 7. This requires the existing defn to be a
		// BaseTypeDef, otherwise the cast throws ClassCastException.
		if (defn == null) {
			defn = new BaseTypeDef(7);
		} else {
			((BaseTypeDef)defn).baseType = 7;
		}
	}
	public void visitCharacterLiteral(CharacterLiteral obj) throws VisitorException {}
	public void visitComplexDeclarator(ComplexDeclarator obj) throws VisitorException {}
	/**
	 * Constant declarations and their const types forward to their children, so a type node nested
	 * under them sets defn. ConstExp has an empty visit and contributes nothing.
	 */
	public void visitConstDcl(ConstDcl obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitConstExp(ConstExp obj) throws VisitorException {}
	public void visitConstType(ConstType obj) throws VisitorException {
		processChildren(obj);
	}
	/**
	 * Constructed type specs forward to their children; the struct, union and enum visits below
	 * then delegate to dedicated visitors.
	 */
	public void visitConstrTypeSpec(ConstrTypeSpec obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitContextExpr(ContextExpr obj) throws VisitorException {}
	public void visitDeclarator(Declarator obj) throws VisitorException {}
	public void visitDeclarators(Declarators obj) throws VisitorException {}
	/**
	 * Definition, Module, Interfacex and similar containers are not descended into. Starting this
	 * visitor at such a node produces no result.
	 */
	public void visitDefinition(Definition obj) throws VisitorException {}
	public void visitElementSpec(ElementSpec obj) throws VisitorException {}
	public void visitEnumType(EnumType obj) throws VisitorException {
		// EnumVisitor walks the same node with the same scope. Whatever it leaves in its defn,
		// including null, becomes this visitor's result.
		EnumVisitor ev = new EnumVisitor(_scope);
		obj.accept(ev);
		defn = ev.defn;
	}
	public void visitEnumerator(Enumerator obj) throws VisitorException {}
	public void visitExcept_dcl(ExceptDcl obj) throws VisitorException {}
	public void visitExport(Export obj) throws VisitorException {}
	public void visitFixedArraySize(FixedArraySize obj) throws VisitorException {}
	public void visitFixedPtConstType(FixedPtConstType obj) throws VisitorException {}
	public void visitFixedPtLiteral(FixedPtLiteral obj) throws VisitorException {}
	public void visitFixedPtType(FixedPtType obj) throws VisitorException {}
	public void visitFloatingPtLiteral(FloatingPtLiteral obj) throws VisitorException {}
	public void visitFloatingPtType(FloatingPtType obj) throws VisitorException {
		// obj.type picks one of three codes: 0 gives 11, 1 gives 12 and 2 gives 13. Any other
		// value matches no case and leaves defn as it was, possibly null.
		switch (obj.type) {
			case 0:
				defn = new BaseTypeDef(11);
				break;
			case 1:
				defn = new BaseTypeDef(12);
				break;
			case 2:
				defn = new BaseTypeDef(13);
				break;
		}
	}
	public void visitForwardDcl(ForwardDcl obj) throws VisitorException {}
	public void visitIdentifier(Identifier obj) throws VisitorException {}
	public void visitInheritanceSpec(InheritanceSpec obj) throws VisitorException {}
	public void visitInitDcl(InitDcl obj) throws VisitorException {}
	public void visitInitParamAttribute(InitParamAttribute obj) throws VisitorException {}
	public void visitInitParamDecl(InitParamDecl obj) throws VisitorException {}
	public void visitInitParamDecls(InitParamDecls obj) throws VisitorException {}
	public void visitIntegerLiteral(IntegerLiteral obj) throws VisitorException {}
	/**
	 * IntegerType, SignedInt and UnsignedInt only forward to their children. The leaves give codes
	 * 1, 2 and 3 for signed short, long and long long, and 4, 5 and 6 for the unsigned forms.
	 */
	public void visitIntegerType(IntegerType obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitInterfaceBody(InterfaceBody obj) throws VisitorException {}
	public void visitInterfaceDcl(InterfaceDcl obj) throws VisitorException {}
	public void visitInterfaceHeader(InterfaceHeader obj) throws VisitorException {}
	public void visitInterfaceName(InterfaceName obj) throws VisitorException {}
	public void visitInterfacex(Interfacex obj) throws VisitorException {}
	public void visitLiteral(Literal obj) throws VisitorException {}
	public void visitMember(Member obj) throws VisitorException {}
	public void visitMemberList(MemberList obj) throws VisitorException {}
	public void visitModule(Module obj) throws VisitorException {}
	public void visitMultExpr(MultExpr obj) throws VisitorException {}
	public void visitObjectType(ObjectType obj) throws VisitorException {
		defn = new BaseTypeDef(17);
	}
	public void visitOctetType(OctetType obj) throws VisitorException {
		defn = new BaseTypeDef(14);
	}
	public void visitOpAttribute(OpAttribute obj) throws VisitorException {}
	public void visitOpDcl(OpDcl obj) throws VisitorException {}
	/**
	 * Operation and parameter type specs forward to their children exactly as TypeSpec does, so
	 * the same leaf visits produce their defn.
	 */
	public void visitOpTypeSpec(OpTypeSpec obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitOrExpr(OrExpr obj) throws VisitorException {}
	public void visitParamAttribute(ParamAttribute obj) throws VisitorException {}
	public void visitParamDcl(ParamDcl obj) throws VisitorException {}
	public void visitParamTypeSpec(ParamTypeSpec obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitParameterDcl(ParameterDcl obj) throws VisitorException {}
	public void visitParameterDcls(ParameterDcls obj) throws VisitorException {}
	public void visitPositiveIntConst(PositiveIntConst obj) throws VisitorException {}
	public void visitPrimaryExpr(PrimaryExpr obj) throws VisitorException {}
	public void visitRaisesExpr(RaisesExpr obj) throws VisitorException {}
	public void visitScopedName(ScopedName obj) throws VisitorException {
		// The written name is resolved through the shared scope, and a null answer is treated as
		// undefined. The walk then aborts with a VisitorException naming the node and the
		// unresolved text. On success the stored def carries the resolved fully qualified form,
		// not the name as written.
		String name = _scope.fullyQualifiedName(obj.name);
		if (name == null) {
			throw new VisitorException(obj, "Scoped name: '"+obj.name+"' undefined");
		}
		defn = new ScopedNameDef(name);
	}
	public void visitSequenceType(SequenceType obj) throws VisitorException {
		// SequenceVisitor exposes its result as _defn, not defn as on EnumVisitor and
		// UnionVisitor, and that value is copied here unchanged.
		SequenceVisitor sv = new SequenceVisitor(_scope);
		obj.accept(sv);
		defn = sv._defn;
	}
	public void visitShiftExpr(ShiftExpr obj) throws VisitorException {}
	public void visitSignedInt(SignedInt obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitSignedLongInt(SignedLongInt obj) throws VisitorException {
		defn = new BaseTypeDef(2);
	}
	public void visitSignedLongLongInt(SignedLongLongInt obj) throws VisitorException {
		defn = new BaseTypeDef(3);
	}
	public void visitSignedShortInt(SignedShortInt obj) throws VisitorException {
		defn = new BaseTypeDef(1);
	}
	public void visitSimpleDeclarator(SimpleDeclarator obj) throws VisitorException {}
	public void visitSimpleTypeSpec(SimpleTypeSpec obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitSpecification(Specification obj) throws VisitorException {}
	public void visitStateMember(StateMember obj) throws VisitorException {}
	public void visitStringLiteral(StringLiteral obj) throws VisitorException {}
	public void visitStringType(StringType obj) throws VisitorException {
		// The string stays unbounded unless the node has children. With at least one child, the
		// first entry of obj.list is taken as the bound expression, evaluated by a ConstVisitor in
		// the current scope, and stored as an integer. Without children, bound keeps whatever
		// StringDef sets by default.
		defn = new StringDef();
		if (obj.numChildren > 0) {
			ConstVisitor cv = new ConstVisitor(_scope);
			obj.list.node.accept(cv);
			((StringDef)defn).bound = cv.value.getInteger();
		}
	}
	public void visitStructType(StructType obj) throws VisitorException {
		// Structs follow the same delegation pattern as sequences, reading StructVisitor's _defn.
		StructVisitor sv = new StructVisitor(_scope);
		obj.accept(sv);
		defn = sv._defn;
	}
	public void visitSwitchBody(SwitchBody obj) throws VisitorException {}
	/**
	 * A switch type spec forwards to its children, so a type nested under it resolves to defn
	 * through the same leaf visits.
	 */
	public void visitSwitchTypeSpec(SwitchTypeSpec obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitTemplateTypeSpec(TemplateTypeSpec obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitTypeDcl(TypeDcl obj) throws VisitorException {}
	public void visitTypeDeclarator(TypeDeclarator obj) throws VisitorException {}
	public void visitTypeSpec(TypeSpec obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitUnaryExpr(UnaryExpr obj) throws VisitorException {}
	public void visitUnaryOperator(UnaryOperator obj) throws VisitorException {}
	public void visitUnionType(UnionType obj) throws VisitorException {
		// UnionVisitor's defn, including null if it set none, becomes this visitor's result.
		UnionVisitor uv = new UnionVisitor(_scope);
		obj.accept(uv);
		defn = uv.defn;
	}
	public void visitUnsignedInt(UnsignedInt obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitUnsignedLongInt(UnsignedLongInt obj) throws VisitorException {
		defn = new BaseTypeDef(5);
	}
	public void visitUnsignedLongLongInt(UnsignedLongLongInt obj) throws VisitorException {
		defn = new BaseTypeDef(6);
	}
	public void visitUnsignedShortInt(UnsignedShortInt obj) throws VisitorException {
		defn = new BaseTypeDef(4);
	}
	public void visitValue(Value obj) throws VisitorException {}
	public void visitValueAbsDcl(ValueAbsDcl obj) throws VisitorException {}
	public void visitValueBaseType(ValueBaseType obj) throws VisitorException {}
	public void visitValueBoxDcl(ValueBoxDcl obj) throws VisitorException {}
	public void visitValueDcl(ValueDcl obj) throws VisitorException {}
	public void visitValueElement(ValueElement obj) throws VisitorException {}
	public void visitValueForwardDcl(ValueForwardDcl obj) throws VisitorException {}
	public void visitValueHeader(ValueHeader obj) throws VisitorException {}
	public void visitValueInheritanceSpec(ValueInheritanceSpec obj) throws VisitorException {}
	public void visitValueInheritanceSpecInherit(ValueInheritanceSpecInherit obj) throws VisitorException {}
	public void visitValueInheritanceSpecValue(ValueInheritanceSpecValue obj) throws VisitorException {}
	public void visitValueName(ValueName obj) throws VisitorException {}
	public void visitWideCharType(WideCharType obj) throws VisitorException {
		defn = new BaseTypeDef(9);
	}
	public void visitWideCharacterLiteral(WideCharacterLiteral obj) throws VisitorException {}
	public void visitWideStringLiteral(WideStringLiteral obj) throws VisitorException {}
	public void visitWideStringType(WideStringType obj) throws VisitorException {
		// Built like visitStringType but as a WStringDef. A bound is present only when the node
		// has children, and then comes from the first child evaluated by ConstVisitor.
		defn = new WStringDef();
		if (obj.numChildren > 0) {
			ConstVisitor cv = new ConstVisitor(_scope);
			obj.list.node.accept(cv);
			((WStringDef)defn).bound = cv.value.getInteger();
		}
	}
	/**
	 * Like the other expression visits this does nothing, so constant expressions are only
	 * evaluated here as string or wide-string bounds.
	 */
	public void visitXorExpr(XorExpr obj) throws VisitorException {}
}
