/*
 * Works out the type definition named by an IDL type-spec subtree and leaves it in the public
 * field defn for the caller to read after accept returns. Wrapper nodes such as TypeSpec,
 * SimpleTypeSpec, BaseTypeSpec and IntegerType only forward to their children through
 * processChildren. Leaf type nodes then set defn to a BaseTypeDef, a StringDef or WStringDef with
 * an optional bound, or a ScopedNameDef resolved against the visitor's scope. Enums, sequences,
 * structs and unions are built by their own visitors, made with the same scope, whose result is
 * copied into defn. Every other node kind has an empty method, so the walk stops there.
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
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.BaseTypeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.ScopedNameDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.StringDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.TypeSpecDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.WStringDef;

/**
 * Each visit method does one of three things: recurses into children, assigns defn, or does
 * nothing. Which nodes reach a leaf therefore depends only on which methods call processChildren.
 */
public class TypeSpecVisitor extends Visitor {

	/**
	 * The scope is handed to the Visitor base and kept there as _scope. It is used to resolve
	 * scoped names and is passed unchanged to every nested visitor built below, so nested types
	 * resolve names in the same scope.
	 */
	public TypeSpecVisitor(Scope s) {
		super(s);
	}
	
	/**
	 * Holds the result of the last type leaf reached, and is null until one is visited. No method
	 * resets it, so a reused instance still holds its previous result, and a walk that reaches no
	 * type leaf leaves whatever was there before. For example, TypeSpec -> SimpleTypeSpec ->
	 * BaseTypeSpec -> IntegerType -> UnsignedInt -> UnsignedShortInt ends with defn set to an
	 * UNSIGNEDSHORT BaseTypeDef.
	 */
	public TypeSpecDef defn = null;
	
	/**
	 * Expression nodes are ignored by this visitor. Constant expressions that matter here, the
	 * string and wstring bounds, are evaluated separately by ConstVisitor.
	 */
	public void visitAddExpr(AddExpr obj) throws VisitorException { }
	public void visitAndExpr(AndExpr obj) throws VisitorException { }
	
	public void visitAnyType(AnyType obj) throws VisitorException {
		defn = new BaseTypeDef(BaseTypeDef.ANY);
	}
	
	/**
	 * Declarators name the thing being typed rather than the type itself, so they are skipped,
	 * including array dimensions.
	 */
	public void visitArrayDeclarator(ArrayDeclarator obj) throws VisitorException { }
	
	public void visitAttrDcl(AttrDcl obj) throws VisitorException { }
	/**
	 * Forwards to the single base-type child, whose own visit method assigns defn.
	 */
	public void visitBaseTypeSpec(BaseTypeSpec obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitBooleanLiteral(BooleanLiteral obj) throws VisitorException { }
	public void visitBooleanType(BooleanType obj) throws VisitorException {
		defn = new BaseTypeDef(BaseTypeDef.BOOLEAN);
	}
	public void visitCaseLabel(CaseLabel obj) throws VisitorException { }
	public void visitCasex(Casex obj) throws VisitorException { }
	/**
	 * Unlike the other base types, char does not replace an existing result. It overwrites
	 * baseType on the object already in defn. This requires any earlier defn to be a BaseTypeDef,
	 * because the cast would fail for a StringDef, ScopedNameDef or any nested visitor's result.
	 */
	public void visitCharType(CharType obj) throws VisitorException {
		if (defn == null) {
			defn = new BaseTypeDef(BaseTypeDef.CHAR);
		} else {
			((BaseTypeDef)defn).baseType = BaseTypeDef.CHAR;
		}
	}
	public void visitCharacterLiteral(CharacterLiteral obj) throws VisitorException { }
	public void visitComplexDeclarator(ComplexDeclarator obj) throws VisitorException { }
	/**
	 * A constant declaration is walked so that its declared type reaches defn. The value
	 * expression under it is not evaluated, because visitConstExp is empty.
	 */
	public void visitConstDcl(ConstDcl obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitConstExp(ConstExp obj) throws VisitorException { }
	/**
	 * ConstType forwards to the type it wraps, for example an integer, char, string or scoped
	 * name, which then sets defn.
	 */
	public void visitConstType(ConstType obj) throws VisitorException {
		processChildren(obj);
	}
	/**
	 * Constructed types forward here to visitStructType, visitUnionType or visitEnumType,
	 * depending on the child node.
	 */
	public void visitConstrTypeSpec(ConstrTypeSpec obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitContextExpr(ContextExpr obj) throws VisitorException { }
	public void visitDeclarator(Declarator obj) throws VisitorException { }
	public void visitDeclarators(Declarators obj) throws VisitorException { }
	public void visitDefinition(Definition obj) throws VisitorException { }
	public void visitElementSpec(ElementSpec obj) throws VisitorException { }
	
	/**
	 * The enum is handed to an EnumVisitor with the current scope, and its result replaces defn.
	 * Any definition built before is discarded.
	 */
	public void visitEnumType(EnumType obj) throws VisitorException {
		EnumVisitor ev = new EnumVisitor(_scope);
		obj.accept(ev);
		defn = ev.defn;
	}
	
	public void visitEnumerator(Enumerator obj) throws VisitorException { }
	public void visitExcept_dcl(ExceptDcl obj) throws VisitorException { }
	public void visitExport(Export obj) throws VisitorException { }
	public void visitFixedArraySize(FixedArraySize obj) throws VisitorException { }
	public void visitFixedPtConstType(FixedPtConstType obj) throws VisitorException { }
	public void visitFixedPtLiteral(FixedPtLiteral obj) throws VisitorException { }
	public void visitFixedPtType(FixedPtType obj) throws VisitorException { }
	public void visitFloatingPtLiteral(FloatingPtLiteral obj) throws VisitorException { }
	public void visitFloatingPtType(FloatingPtType obj) throws VisitorException {
		// Only the FLOAT, DOUBLE and LDOUBLE types produce a definition. Any other value leaves
		// defn as it was, possibly null.
		switch(obj.type) {
			case FloatingPtType.FLOAT:
				defn = new BaseTypeDef(BaseTypeDef.FLOAT);
				break;
			case FloatingPtType.DOUBLE:
				defn = new BaseTypeDef(BaseTypeDef.DOUBLE);
				break;
			case FloatingPtType.LDOUBLE:
				defn = new BaseTypeDef(BaseTypeDef.LONGDOUBLE);
				break;
		}
	}
	
	public void visitForwardDcl(ForwardDcl obj) throws VisitorException { }
	public void visitIdentifier(Identifier obj) throws VisitorException { }
	public void visitInheritanceSpec(InheritanceSpec obj) throws VisitorException { }
	public void visitInitDcl(InitDcl obj) throws VisitorException { }
	public void visitInitParamAttribute(InitParamAttribute obj) throws VisitorException { }
	public void visitInitParamDecl(InitParamDecl obj) throws VisitorException { }
	public void visitInitParamDecls(InitParamDecls obj) throws VisitorException { }
	public void visitIntegerLiteral(IntegerLiteral obj) throws VisitorException { }
	/**
	 * Integer types carry no value of their own. They forward to SignedInt or UnsignedInt, which
	 * forward again to the sized leaf that assigns defn.
	 */
	public void visitIntegerType(IntegerType obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitInterfaceBody(InterfaceBody obj) throws VisitorException { }
	public void visitInterfaceDcl(InterfaceDcl obj) throws VisitorException { }
	public void visitInterfaceHeader(InterfaceHeader obj) throws VisitorException { }
	public void visitInterfaceName(InterfaceName obj) throws VisitorException { }
	public void visitInterfacex(Interfacex obj) throws VisitorException { }
	public void visitLiteral(Literal obj) throws VisitorException { }
	public void visitMember(Member obj) throws VisitorException { }
	public void visitMemberList(MemberList obj) throws VisitorException { }
	public void visitModule(Module obj) throws VisitorException { }
	public void visitMultExpr(MultExpr obj) throws VisitorException { }
	
	/**
	 * The IDL Object reference type becomes a base type, not a scoped name.
	 */
	public void visitObjectType(ObjectType obj) throws VisitorException {
		defn = new BaseTypeDef(BaseTypeDef.OBJECT);
	}
	
	public void visitOctetType(OctetType obj) throws VisitorException {
		defn = new BaseTypeDef(BaseTypeDef.OCTET);
	}
	
	public void visitOpAttribute(OpAttribute obj) throws VisitorException { }
	public void visitOpDcl(OpDcl obj) throws VisitorException { }
	/**
	 * The return type of an operation goes through the same forwarding as any other type spec.
	 */
	public void visitOpTypeSpec(OpTypeSpec obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitOrExpr(OrExpr obj) throws VisitorException { }
	public void visitParamAttribute(ParamAttribute obj) throws VisitorException { }
	public void visitParamDcl(ParamDcl obj) throws VisitorException { }
	/**
	 * Parameter types are resolved the same way as operation return types, by forwarding to the
	 * wrapped type node.
	 */
	public void visitParamTypeSpec(ParamTypeSpec obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitParameterDcl(ParameterDcl obj) throws VisitorException { }
	public void visitParameterDcls(ParameterDcls obj) throws VisitorException { }
	public void visitPositiveIntConst(PositiveIntConst obj) throws VisitorException { }
	public void visitPrimaryExpr(PrimaryExpr obj) throws VisitorException { }
	public void visitRaisesExpr(RaisesExpr obj) throws VisitorException { }
	
	/**
	 * The name is looked up relative to _scope. A null result means it is not defined there, and
	 * the method throws a VisitorException that quotes the name as written. Otherwise defn stores
	 * the fully qualified form returned by the scope, not the spelling found in the source.
	 */
	public void visitScopedName(ScopedName obj) throws VisitorException {
		String name = _scope.fullyQualifiedName(obj.name);
		if (name == null) {
			throw new VisitorException(obj, "Scoped name: '" + obj.name + "' undefined");
		}
		defn = new ScopedNameDef(name);
	}
	
	/**
	 * The sequence is handed to a SequenceVisitor, whose result is read from its _defn field
	 * rather than defn, and it replaces the current defn.
	 */
	public void visitSequenceType(SequenceType obj) throws VisitorException {
		SequenceVisitor sv = new SequenceVisitor(_scope);
		obj.accept(sv);
		defn = sv._defn;
	}
	
	public void visitShiftExpr(ShiftExpr obj) throws VisitorException { }
	
	/**
	 * Forwards to the short, long or long long leaf, each of which builds a new BaseTypeDef.
	 */
	public void visitSignedInt(SignedInt obj) throws VisitorException {
		processChildren(obj);
	}
	
	public void visitSignedLongInt(SignedLongInt obj) throws VisitorException {
		defn = new BaseTypeDef(BaseTypeDef.SIGNEDLONG);
	}
	
	public void visitSignedLongLongInt(SignedLongLongInt obj) throws VisitorException {
		defn = new BaseTypeDef(BaseTypeDef.SIGNEDLONGLONG);
	}
	
	public void visitSignedShortInt(SignedShortInt obj) throws VisitorException {
		defn = new BaseTypeDef(BaseTypeDef.SIGNEDSHORT);
	}
	
	public void visitSimpleDeclarator(SimpleDeclarator obj) throws VisitorException { }
	/**
	 * SimpleTypeSpec can hold a base, template or scoped-name child. Whichever is present sets
	 * defn.
	 */
	public void visitSimpleTypeSpec(SimpleTypeSpec obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitSpecification(Specification obj) throws VisitorException { }
	public void visitStateMember(StateMember obj) throws VisitorException { }
	public void visitStringLiteral(StringLiteral obj) throws VisitorException { }
	
	/**
	 * A new StringDef always replaces defn. Only when the node has a child is the bound evaluated:
	 * ConstVisitor walks the first child, obj.list.node, and the result is read with getInteger.
	 * For example, string<10> gives bound 10. A plain string leaves bound at whatever StringDef
	 * sets by default.
	 */
	public void visitStringType(StringType obj) throws VisitorException {
		defn = new StringDef();
		if (obj.numChildren>0) {
			ConstVisitor cv = new ConstVisitor(_scope);
			obj.list.node.accept(cv);
			((StringDef)defn).bound = cv.value.getInteger();
		}
	}
	
	/**
	 * The struct is built by a StructVisitor with the same scope, and its _defn becomes this
	 * visitor's result.
	 */
	public void visitStructType(StructType obj) throws VisitorException {
		StructVisitor sv = new StructVisitor(_scope);
		obj.accept(sv);
		defn = sv._defn;
	}
	
	public void visitSwitchBody(SwitchBody obj) throws VisitorException { }
	/**
	 * Used for a union discriminator: forwards to the integer, char, boolean, enum or scoped-name
	 * child, which sets defn.
	 */
	public void visitSwitchTypeSpec(SwitchTypeSpec obj) throws VisitorException {
		processChildren(obj);
	}
	/**
	 * Template types, which are sequence, string, wstring and fixed, are forwarded here. Because
	 * visitFixedPtType is empty, a fixed type leaves defn unchanged.
	 */
	public void visitTemplateTypeSpec(TemplateTypeSpec obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitTypeDcl(TypeDcl obj) throws VisitorException { }
	public void visitTypeDeclarator(TypeDeclarator obj) throws VisitorException { }
	/**
	 * The usual entry point when a caller asks for the type of a declaration. It only forwards, so
	 * the leaf reached decides defn.
	 */
	public void visitTypeSpec(TypeSpec obj) throws VisitorException {
		processChildren(obj);
	}
	public void visitUnaryExpr(UnaryExpr obj) throws VisitorException { }
	public void visitUnaryOperator(UnaryOperator obj) throws VisitorException { }
	
	/**
	 * The union is built by a UnionVisitor with the current scope, and its defn field replaces
	 * this one.
	 */
	public void visitUnionType(UnionType obj) throws VisitorException {
		UnionVisitor uv = new UnionVisitor(_scope);
		obj.accept(uv);
		defn = uv.defn;
	}
	
	/**
	 * Forwards to the unsigned short, long or long long leaf below.
	 */
	public void visitUnsignedInt(UnsignedInt obj) throws VisitorException {
		processChildren(obj);
	}
	
	public void visitUnsignedLongInt(UnsignedLongInt obj) throws VisitorException {
		defn = new BaseTypeDef(BaseTypeDef.UNSIGNEDLONG);
	}
	
	public void visitUnsignedLongLongInt(UnsignedLongLongInt obj) throws VisitorException {
		defn = new BaseTypeDef(BaseTypeDef.UNSIGNEDLONGLONG);
	}
	
	public void visitUnsignedShortInt(UnsignedShortInt obj) throws VisitorException {
		defn = new BaseTypeDef(BaseTypeDef.UNSIGNEDSHORT);
	}
	
	/**
	 * Value-type declarations produce no definition here. ValueBaseType is skipped as well, so it
	 * leaves defn unchanged.
	 */
	public void visitValue(Value obj) throws VisitorException { }
	public void visitValueAbsDcl(ValueAbsDcl obj) throws VisitorException { }
	public void visitValueBaseType(ValueBaseType obj) throws VisitorException { }
	public void visitValueBoxDcl(ValueBoxDcl obj) throws VisitorException { }
	public void visitValueDcl(ValueDcl obj) throws VisitorException { }
	public void visitValueElement(ValueElement obj) throws VisitorException { }
	public void visitValueForwardDcl(ValueForwardDcl obj) throws VisitorException { }
	public void visitValueHeader(ValueHeader obj) throws VisitorException { }
	public void visitValueInheritanceSpec(ValueInheritanceSpec obj) throws VisitorException { }
	public void visitValueInheritanceSpecInherit(ValueInheritanceSpecInherit obj) throws VisitorException { }
	public void visitValueInheritanceSpecValue(ValueInheritanceSpecValue obj) throws VisitorException { }
	public void visitValueName(ValueName obj) throws VisitorException { }
	/**
	 * Wide char always builds a new BaseTypeDef. It does not reuse an existing defn the way
	 * visitCharType does.
	 */
	public void visitWideCharType(WideCharType obj) throws VisitorException {
		defn = new BaseTypeDef(BaseTypeDef.WCHAR);
	}
	public void visitWideCharacterLiteral(WideCharacterLiteral obj) throws VisitorException { }
	public void visitWideStringLiteral(WideStringLiteral obj) throws VisitorException { }
	
	/**
	 * Same pattern as visitStringType, but builds a WStringDef. If a child exists, its constant
	 * expression is evaluated by ConstVisitor and stored as the integer bound. With no child,
	 * bound keeps the WStringDef default.
	 */
	public void visitWideStringType(WideStringType obj) throws VisitorException {
		defn = new WStringDef();
		if (obj.numChildren>0) {
			ConstVisitor cv = new ConstVisitor(_scope);
			obj.list.node.accept(cv);
			((WStringDef)defn).bound = cv.value.getInteger();
		}
	}
	
	/**
	 * Last of the expression nodes, which this visitor ignores like the others.
	 */
	public void visitXorExpr(XorExpr obj) throws VisitorException { }
}
