/*
 * Builds a ParamDef for one operation parameter by walking a parameter declaration in the IDL
 * parse tree. A ParamDcl node is the only one that hands its children on, through the inherited
 * processChildren; after that, just three node kinds record anything. The parameter attribute sets
 * the direction, the parameter type spec goes to a separate TypeSpecVisitor whose result is copied
 * in, and the simple declarator supplies the name. Every other visit method has an empty body, so
 * those nodes and anything beneath them are skipped, and the result collects in the public defn
 * field.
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
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.ParamDef;

/**
 * Overrides each of the parser Visitor's methods, most of them with empty bodies. The Scope given
 * to the constructor is passed to the base class, and visitParamTypeSpec reads it back as _scope
 * so the nested type visitor works in the same naming scope as this one.
 */
public class ParamVisitor extends Visitor {
	/**
	 * Holds the parameter being built and is read from this public field. The constructor creates
	 * it once and no method here replaces it, so one instance describes one parameter; walking a
	 * second ParamDcl with the same visitor writes into the same ParamDef object.
	 */
	public ParamDef defn;

	/**
	 * A new ParamDef is made here, before any visit call, so the visit methods below can call its
	 * setters without a null check.
	 */
	public ParamVisitor( Scope s ) {
		super( s );
		defn = new ParamDef();
	}
	
	/**
	 * Empty bodies like this one mean the node is ignored and its children are never walked by
	 * this visitor. Giving any of these a body, for example one that calls processChildren, would
	 * let nodes below it reach the handlers further down and could set the name, direction or type
	 * from a part of the tree this visitor now skips.
	 */
	public void visitAddExpr(AddExpr obj) throws VisitorException {}
	public void visitAndExpr(AndExpr obj) throws VisitorException {}
	public void visitAnyType(AnyType obj) throws VisitorException {}
	public void visitArrayDeclarator(ArrayDeclarator obj) throws VisitorException {}
	public void visitAttrDcl(AttrDcl obj) throws VisitorException {}
	public void visitBaseTypeSpec(BaseTypeSpec obj) throws VisitorException {}
	public void visitBooleanLiteral(BooleanLiteral obj) throws VisitorException {}
	public void visitBooleanType(BooleanType obj) throws VisitorException {}
	public void visitCaseLabel(CaseLabel obj) throws VisitorException {}
	public void visitCasex(Casex obj) throws VisitorException {}
	public void visitCharType(CharType obj) throws VisitorException {}
	public void visitCharacterLiteral(CharacterLiteral obj) throws VisitorException {}
	public void visitComplexDeclarator(ComplexDeclarator obj) throws VisitorException {}
	public void visitConstDcl(ConstDcl obj) throws VisitorException {}
	public void visitConstExp(ConstExp obj) throws VisitorException {}
	public void visitConstType(ConstType obj) throws VisitorException {}
	public void visitConstrTypeSpec(ConstrTypeSpec obj) throws VisitorException {}
	public void visitContextExpr(ContextExpr obj) throws VisitorException {}
	public void visitDeclarator(Declarator obj) throws VisitorException {}
	public void visitDeclarators(Declarators obj) throws VisitorException {}
	public void visitDefinition(Definition obj) throws VisitorException {}
	public void visitElementSpec(ElementSpec obj) throws VisitorException {}
	public void visitEnumType(EnumType obj) throws VisitorException {}
	public void visitEnumerator(Enumerator obj) throws VisitorException {}
	public void visitExceptDcl(ExceptDcl obj) throws VisitorException {}
	public void visitExport(Export obj) throws VisitorException {}
	public void visitFixedArraySize(FixedArraySize obj) throws VisitorException {}
	public void visitFixedPtConstType(FixedPtConstType obj) throws VisitorException {}
	public void visitFixedPtLiteral(FixedPtLiteral obj) throws VisitorException {}
	public void visitFixedPtType(FixedPtType obj) throws VisitorException {}
	public void visitFloatingPtLiteral(FloatingPtLiteral obj) throws VisitorException {}
	public void visitFloatingPtType(FloatingPtType obj) throws VisitorException {}
	public void visitForwardDcl(ForwardDcl obj) throws VisitorException {}
	public void visitIdentifier(Identifier obj) throws VisitorException {}
	public void visitInheritanceSpec(InheritanceSpec obj) throws VisitorException {}
	public void visitInitDcl(InitDcl obj) throws VisitorException {}
	public void visitInitParamAttribute(InitParamAttribute obj) throws VisitorException {}
	public void visitInitParamDecl(InitParamDecl obj) throws VisitorException {}
	public void visitInitParamDecls(InitParamDecls obj) throws VisitorException {}
	public void visitIntegerLiteral(IntegerLiteral obj) throws VisitorException {}
	public void visitIntegerType(IntegerType obj) throws VisitorException {}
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
	public void visitObjectType(ObjectType obj) throws VisitorException {}
	public void visitOctetType(OctetType obj) throws VisitorException {}
	public void visitOpAttribute(OpAttribute obj) throws VisitorException {}
	public void visitOpDcl(OpDcl obj) throws VisitorException {}
	public void visitOpTypeSpec(OpTypeSpec obj) throws VisitorException {}
	public void visitOrExpr(OrExpr obj) throws VisitorException {}
	
	/**
	 * Direction is decided by checking IN first and then OUT, with every other attr value falling
	 * through. For example, attr equal to ParamAttribute.OUT sets ParamDef.OUT, while a value
	 * matching neither constant sets ParamDef.INOUT.
	 */
	public void visitParamAttribute(ParamAttribute obj) throws VisitorException { 
		// map the parameter attribute token to a direction code
		if( obj.attr == ParamAttribute.IN ) {
			defn.direction( ParamDef.IN );
		} else if( obj.attr == ParamAttribute.OUT ) {
			defn.direction( ParamDef.OUT );
		} else {
			// This branch is reached for any attr that is neither IN nor OUT, not only for a value
			// that stands for inout, so a new attribute constant added later would land here as
			// INOUT unless it gets its own test above.
			defn.direction( ParamDef.INOUT );
		}
	}
	
	/**
	 * This is the one handler that descends: it hands the declaration's children to the inherited
	 * processChildren, and the attribute, type spec and declarator handlers in this class then
	 * fill defn from those children. Without this call nothing below a ParamDcl would be recorded
	 * and defn would keep only what its constructor set.
	 */
	public void visitParamDcl(ParamDcl obj) throws VisitorException { 
		processChildren( obj );
	}
	
	/**
	 * The type of the parameter is not worked out here. It is delegated to a TypeSpecVisitor, and
	 * only the definition that visitor produces is kept.
	 */
	public void visitParamTypeSpec(ParamTypeSpec obj) throws VisitorException 
	{ 
		// A new TypeSpecVisitor is made for each call and given the same scope as this visitor, so
		// type names are looked up where the parameter was declared. No state from an earlier type
		// spec carries over into it.
		TypeSpecVisitor tsv = new TypeSpecVisitor( _scope );
		// The type spec node is dispatched to the nested visitor, not to this one. Nodes inside
		// the type spec therefore never reach this class's visitSimpleDeclarator or
		// visitParamAttribute, and they cannot overwrite the parameter's name or direction.
		obj.accept( tsv );
		// The nested visitor's defn is read only after accept returns, so it holds whatever the
		// whole type spec walk put into it. It is then handed to defn as the parameter's type.
		defn.typeSpec( tsv.defn );
	}
	
	/**
	 * Unlike ParamDcl, these two node kinds have empty bodies. This visitor acts only when it is
	 * given a ParamDcl, and walking a ParameterDcls list with it records nothing.
	 */
	public void visitParameterDcl(ParameterDcl obj) throws VisitorException {}
	public void visitParameterDcls(ParameterDcls obj) throws VisitorException {}
	public void visitPositiveIntConst(PositiveIntConst obj) throws VisitorException {}
	public void visitPrimaryExpr(PrimaryExpr obj) throws VisitorException {}
	public void visitRaisesExpr(RaisesExpr obj) throws VisitorException {}
	public void visitScopedName(ScopedName obj) throws VisitorException {}
	public void visitSequenceType(SequenceType obj) throws VisitorException {}
	public void visitShiftExpr(ShiftExpr obj) throws VisitorException {}
	public void visitSignedInt(SignedInt obj) throws VisitorException {}
	public void visitSignedLongInt(SignedLongInt obj) throws VisitorException {}
	public void visitSignedLongLongInt(SignedLongLongInt obj) throws VisitorException {}
	public void visitSignedShortInt(SignedShortInt obj) throws VisitorException {}
	/**
	 * The declarator's name becomes the parameter name. This is reached only through
	 * processChildren on a ParamDcl, because the type spec subtree is walked by the separate
	 * TypeSpecVisitor, so a name found inside the type is never taken for the parameter name.
	 */
	public void visitSimpleDeclarator(SimpleDeclarator obj) throws VisitorException { 
		defn.name( obj.name );
	}
	/**
	 * SimpleTypeSpec and TypeSpec are ignored here even though they describe types, because
	 * parameter type information reaches defn only through visitParamTypeSpec and its nested
	 * visitor.
	 */
	public void visitSimpleTypeSpec(SimpleTypeSpec obj) throws VisitorException {}
	public void visitSpecification(Specification obj) throws VisitorException {}
	public void visitStateMember(StateMember obj) throws VisitorException {}
	public void visitStringLiteral(StringLiteral obj) throws VisitorException {}
	public void visitStringType(StringType obj) throws VisitorException {}
	public void visitStructType(StructType obj) throws VisitorException {}
	public void visitSwitchBody(SwitchBody obj) throws VisitorException {}
	public void visitSwitchTypeSpec(SwitchTypeSpec obj) throws VisitorException {}
	public void visitTemplateTypeSpec(TemplateTypeSpec obj) throws VisitorException {}
	public void visitTypeDcl(TypeDcl obj) throws VisitorException {}
	public void visitTypeDeclarator(TypeDeclarator obj) throws VisitorException {}
	public void visitTypeSpec(TypeSpec obj) throws VisitorException {}
	public void visitUnaryExpr(UnaryExpr obj) throws VisitorException {}
	public void visitUnaryOperator(UnaryOperator obj) throws VisitorException {}
	public void visitUnionType(UnionType obj) throws VisitorException {}
	public void visitUnsignedInt(UnsignedInt obj) throws VisitorException {}
	public void visitUnsignedLongInt(UnsignedLongInt obj) throws VisitorException {}
	public void visitUnsignedLongLongInt(UnsignedLongLongInt obj) throws VisitorException {}
	public void visitUnsignedShortInt(UnsignedShortInt obj) throws VisitorException {}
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
	public void visitWideCharType(WideCharType obj) throws VisitorException {}
	public void visitWideCharacterLiteral(WideCharacterLiteral obj) throws VisitorException {}
	public void visitWideStringLiteral(WideStringLiteral obj) throws VisitorException {}
	public void visitWideStringType(WideStringType obj) throws VisitorException {}
	/**
	 * This last empty handler completes the set of overrides. Every node kind the base Visitor
	 * declares has a method in this class, and all but the four handlers above leave defn
	 * unchanged.
	 */
	public void visitXorExpr(XorExpr obj) throws VisitorException {}
}
