/*
 * Collects attribute declarations from the parse tree into a list of AttributeDef objects. When an
 * AttrDcl node is visited, its read-only flag is recorded and its children are processed. A
 * ParamTypeSpec child is turned into a TypeSpecDef by a fresh TypeSpecVisitor and stored. Each
 * SimpleDeclarator child then yields one AttributeDef that combines its name with the stored type
 * spec and flag. The two private fields are the state shared between these steps, so the type spec
 * must be visited before the declarators that use it, and every other node type has an empty
 * handler.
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
import com.jalmedex.capeconnect.idltypedefs.AttributeDef;
import com.jalmedex.capeconnect.idltypedefs.TypeSpecDef;

import java.util.LinkedList;

/**
 * One instance can be used for several AttrDcl nodes: results pile up in defnList across all of
 * them in visit order and are never cleared here, while _readonly and _typeSpec are overwritten
 * for each attribute as its nodes are reached.
 */
public class AttributeVisitor extends Visitor
{
   // build my list of attribute definitions
   public LinkedList 
   defnList = new LinkedList();

   // attribute options I'm currently collecting
   private boolean _readonly;

   /**
    * Set only by visitParamTypeSpec and read by visitSimpleDeclarator; it is null until the first
    * ParamTypeSpec is visited, and visitAttrDcl does not reset it, so it keeps the previous
    * attribute's value until a new ParamTypeSpec replaces it.
    */
   private TypeSpecDef _typeSpec;

   /**
    * The scope is kept by the superclass as _scope and is handed on to every TypeSpecVisitor
    * created in visitParamTypeSpec, so nested type spec building works within the same scope as
    * this visitor.
    */
   public AttributeVisitor (Scope scope) {
      super (scope);
   }

   /**
    * Empty handlers like this one do nothing and do not call processChildren, so a node of this
    * type and its whole subtree are skipped; only AttrDcl, ParamTypeSpec and SimpleDeclarator
    * nodes have any effect on defnList.
    */
   public void visitAddExpr(AddExpr obj) throws VisitorException { }
   
   public void visitAndExpr(AndExpr obj) throws VisitorException { }
   
   public void visitAnyType(AnyType obj) throws VisitorException { }
   
   /**
    * Array and complex declarators are ignored, so an attribute name reached only through one of
    * them adds no entry to defnList; only SimpleDeclarator produces an AttributeDef.
    */
   public void visitArrayDeclarator(ArrayDeclarator obj) throws VisitorException { }
   
   /**
    * The flag has to be set before processChildren, because the declarators reached inside that
    * call read it when each AttributeDef is built. Example: for "readonly attribute long a, b"
    * both a and b get true; a following plain attribute sets the flag back to false before its own
    * declarators are reached. The ParamTypeSpec and SimpleDeclarator handlers below are only
    * reached through this traversal.
    */
   public void visitAttrDcl(AttrDcl obj) throws VisitorException {
      // setup my current attribute options
      _readonly = obj.isReadonly;

      // facilitate the attribute traversal
      processChildren (obj);
   }
   
   /**
    * Type nodes such as this one are ignored when reached directly; type information enters this
    * visitor only through visitParamTypeSpec, which hands the subtree to a TypeSpecVisitor.
    */
   public void visitBaseTypeSpec(BaseTypeSpec obj) throws VisitorException { }
   
   public void visitBooleanLiteral(BooleanLiteral obj) throws VisitorException { }
   
   public void visitBooleanType(BooleanType obj) throws VisitorException { }
   
   public void visitCaseLabel(CaseLabel obj) throws VisitorException { }
   
   public void visitCasex(Casex obj) throws VisitorException { }
   
   public void visitCharType(CharType obj) throws VisitorException { }
   
   public void visitCharacterLiteral(CharacterLiteral obj) throws VisitorException { }
   
   public void visitComplexDeclarator(ComplexDeclarator obj) throws VisitorException { }
   
   public void visitConstDcl(ConstDcl obj) throws VisitorException { }
   
   public void visitConstExp(ConstExp obj) throws VisitorException { }
   
   public void visitConstType(ConstType obj) throws VisitorException { }
   
   public void visitConstrTypeSpec(ConstrTypeSpec obj) throws VisitorException { }
   
   public void visitContextExpr(ContextExpr obj) throws VisitorException { }
   
   public void visitDeclarator(Declarator obj) throws VisitorException { }
   
   public void visitDeclarators(Declarators obj) throws VisitorException { }
   
   public void visitDefinition(Definition obj) throws VisitorException { }
   
   public void visitElementSpec(ElementSpec obj) throws VisitorException { }
   
   public void visitEnumType(EnumType obj) throws VisitorException { }
   
   public void visitEnumerator(Enumerator obj) throws VisitorException { }
   
   public void visitExceptDcl(ExceptDcl obj) throws VisitorException { }
   
   public void visitExport(Export obj) throws VisitorException { }
   
   public void visitFixedArraySize(FixedArraySize obj) throws VisitorException { }
   
   public void visitFixedPtConstType(FixedPtConstType obj) throws VisitorException { }
   
   public void visitFixedPtLiteral(FixedPtLiteral obj) throws VisitorException { }
   
   public void visitFixedPtType(FixedPtType obj) throws VisitorException { }
   
   public void visitFloatingPtLiteral(FloatingPtLiteral obj) throws VisitorException { }
   
   public void visitFloatingPtType(FloatingPtType obj) throws VisitorException { }
   
   public void visitForwardDcl(ForwardDcl obj) throws VisitorException { }
   
   /**
    * Identifiers are ignored; the attribute name is read from the SimpleDeclarator node itself in
    * visitSimpleDeclarator.
    */
   public void visitIdentifier(Identifier obj) throws VisitorException { }
   
   public void visitInheritanceSpec(InheritanceSpec obj) throws VisitorException { }
   
   public void visitInitDcl(InitDcl obj) throws VisitorException { }
   
   public void visitInitParamAttribute(InitParamAttribute obj) throws VisitorException { }
   
   public void visitInitParamDecl(InitParamDecl obj) throws VisitorException { }
   
   public void visitInitParamDecls(InitParamDecls obj) throws VisitorException { }
   
   public void visitIntegerLiteral(IntegerLiteral obj) throws VisitorException { }
   
   public void visitIntegerType(IntegerType obj) throws VisitorException { }
   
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
   
   public void visitObjectType(ObjectType obj) throws VisitorException { }
   
   public void visitOctetType(OctetType obj) throws VisitorException { }
   
   public void visitOpAttribute(OpAttribute obj) throws VisitorException { }
   
   public void visitOpDcl(OpDcl obj) throws VisitorException { }

   public void visitOpTypeSpec(OpTypeSpec obj) throws VisitorException { }
   
   public void visitOrExpr(OrExpr obj) throws VisitorException { }
   
   public void visitParamAttribute(ParamAttribute obj) throws VisitorException { }
   
   public void visitParamDcl(ParamDcl obj) throws VisitorException { }

   /**
    * This handler does not descend into the type's children itself; the whole subtree goes to a
    * TypeSpecVisitor, which builds the TypeSpecDef. A new visitor per call means no state from one
    * attribute's type carries into the next.
    */
   public void visitParamTypeSpec(ParamTypeSpec obj) throws VisitorException { 
      // morph this child into a type spec definition
      TypeSpecVisitor tsv = new TypeSpecVisitor (_scope);
      // accept dispatches this node back into tsv rather than into this class, so the type is
      // built by tsv's handlers; passing this instead would land back in this method.
      obj.accept (tsv);
      // Whatever tsv left in defn, null included, replaces the previous value, and every
      // SimpleDeclarator visited after this point in the same attribute takes this reference.
      _typeSpec = tsv.defn;
   }
   
   public void visitParameterDcl(ParameterDcl obj) throws VisitorException { }
   
   public void visitParameterDcls(ParameterDcls obj) throws VisitorException { }
   
   public void visitPositiveIntConst(PositiveIntConst obj) throws VisitorException { }
   
   public void visitPrimaryExpr(PrimaryExpr obj) throws VisitorException { }
   
   public void visitRaisesExpr(RaisesExpr obj) throws VisitorException { }
   
   public void visitScopedName(ScopedName obj) throws VisitorException { }
   
   public void visitSequenceType(SequenceType obj) throws VisitorException { }
   
   public void visitShiftExpr(ShiftExpr obj) throws VisitorException { }
   
   public void visitSignedInt(SignedInt obj) throws VisitorException { }
   
   public void visitSignedLongInt(SignedLongInt obj) throws VisitorException { }
   
   public void visitSignedLongLongInt(SignedLongLongInt obj) throws VisitorException { }
   
   public void visitSignedShortInt(SignedShortInt obj) throws VisitorException { }
   
   /**
    * Relies on visitAttrDcl and visitParamTypeSpec having already run for the current attribute;
    * otherwise the entry gets a null or stale type spec. Each call appends exactly one
    * AttributeDef, so "attribute short x, y, z" adds three entries in visit order, all given the
    * same TypeSpecDef reference and flag. Names are not checked for duplicates here, so a repeated
    * name yields a second entry.
    */
   public void visitSimpleDeclarator(SimpleDeclarator obj) throws VisitorException { 
      // now that I have a name and other definition parts, create an 
      // AttributeDef for this instance
      AttributeDef ad = new AttributeDef ();
      ad.name (obj.name);
      ad.typeSpec (_typeSpec);
      // _readonly is a primitive, so each AttributeDef receives the value current at this moment;
      // later changes made by another visitAttrDcl do not reach entries already built.
      ad.readonly (_readonly);

      // add this definition into the linked list
      defnList.add (ad);
   }
   
   /**
    * Simple type specs reached outside a ParamTypeSpec are ignored, so they can never set
    * _typeSpec.
    */
   public void visitSimpleTypeSpec(SimpleTypeSpec obj) throws VisitorException { }
   
   public void visitSpecification(Specification obj) throws VisitorException { }
   
   public void visitStateMember(StateMember obj) throws VisitorException { }
   
   public void visitStringLiteral(StringLiteral obj) throws VisitorException { }
   
   public void visitStringType(StringType obj) throws VisitorException { }
   
   public void visitStructType(StructType obj) throws VisitorException { }
   
   public void visitSwitchBody(SwitchBody obj) throws VisitorException { }
   
   public void visitSwitchTypeSpec(SwitchTypeSpec obj) throws VisitorException { }
   
   public void visitTemplateTypeSpec(TemplateTypeSpec obj) throws VisitorException { }
   
   /**
    * Type declarations nested in the visited tree are ignored and add nothing to defnList.
    */
   public void visitType_dcl(TypeDcl obj) throws VisitorException { }
   
   public void visitTypeDeclarator(TypeDeclarator obj) throws VisitorException { }
   
   public void visitTypeSpec(TypeSpec obj) throws VisitorException { }
   
   public void visitUnaryExpr(UnaryExpr obj) throws VisitorException { }
   
   public void visitUnaryOperator(UnaryOperator obj) throws VisitorException { }
   
   public void visitUnionType(UnionType obj) throws VisitorException { }
   
   public void visitUnsignedInt(UnsignedInt obj) throws VisitorException { }
   
   public void visitUnsignedLongInt(UnsignedLongInt obj) throws VisitorException { }
   
   public void visitUnsignedLongLongInt(UnsignedLongLongInt obj) throws VisitorException { }
   
   public void visitUnsignedShortInt(UnsignedShortInt obj) throws VisitorException { }

   /**
    * Value type nodes and their members are ignored by this visitor, so attributes inside them are
    * only collected if the AttrDcl node is handed to this visitor directly.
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
   
   public void visitWideCharType(WideCharType obj) throws VisitorException { }
   
   public void visitWideCharacterLiteral(WideCharacterLiteral obj) throws VisitorException { }
   
   public void visitWideStringLiteral(WideStringLiteral obj) throws VisitorException { }
   
   public void visitWideStringType(WideStringType obj) throws VisitorException { }
   
   /**
    * Like the other expression handlers (AddExpr, MultExpr, ShiftExpr and so on), this one is
    * empty, so no constant expression is evaluated while attributes are collected.
    */
   public void visitXorExpr(XorExpr obj) throws VisitorException { }

}
