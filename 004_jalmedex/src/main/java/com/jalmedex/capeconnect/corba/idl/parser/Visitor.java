/*
 * Base visitor for the tree nodes in this package. The accept of each node class shown calls back
 * the visit method named for its own class, so a call reaches the right override without any type
 * checks. Every visit method here is empty, so a subclass overrides only the node kinds it needs
 * and the rest are silently skipped. None of the defaults descend into children. An override that
 * wants the subtree must call processChildren itself, which walks the node's child list and calls
 * accept on each child. The Scope passed to the constructor is kept in a public field for
 * subclasses.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

import com.jalmedex.capeconnect.corba.idl.parser.common.Scope;

public class Visitor
{
  /**
   * Set only by the constructor; no code in this class reads it, so its use is left to subclasses.
   */
  public Scope _scope = null;

  /**
   * Stores the reference as given, including null; the scope is not copied.
   */
  public Visitor(Scope s)
  {
    _scope = s;
  }

  /**
   * Visits the direct children of n in list order by calling accept on each, which dispatches to
   * the matching visit method. Grandchildren are reached only if that visit method calls
   * processChildren again. A node whose list is null produces no calls, while a null n throws
   * NullPointerException. If any child's visit throws VisitorException, the loop stops there and
   * the later siblings are not visited. For example, with children A then B, if A's visit throws,
   * B is never visited.
   */
  public void processChildren(Node n) throws VisitorException
  {
    Node.NodeList nl = n.list;
    while (nl != null) {
      nl.node.accept(this);
      // Without this step the loop would visit the same child forever.
      nl=nl.next;
    }
  }

  /**
   * The default for AddExpr does nothing and does not recurse, so a subclass must override it to
   * see anything below an AddExpr; the same holds for each empty method that follows.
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

  /**
   * StringLiteral, WideStringLiteral and WideCharacterLiteral extend Literal, but their accept
   * calls their own visit method and not this one, so an override here does not catch those
   * literals.
   */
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

  public void visitParamAttribute(ParamAttribute obj) throws VisitorException {}

  public void visitParamDcl(ParamDcl obj) throws VisitorException {}

  public void visitParamTypeSpec(ParamTypeSpec obj) throws VisitorException {}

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

  public void visitSimpleDeclarator(SimpleDeclarator obj) throws VisitorException {}

  public void visitSimpleTypeSpec(SimpleTypeSpec obj) throws VisitorException {}

  public void visitSpecification(Specification obj) throws VisitorException {}

  /**
   * StateMember carries its visibility as an int field, which an override compares with
   * StateMember.PRIVATE or PUBLIC.
   */
  public void visitStateMember(StateMember obj) throws VisitorException {}

  public void visitStringLiteral(StringLiteral obj) throws VisitorException {}

  public void visitStringType(StringType obj) throws VisitorException {}

  /**
   * StructType carries its name in obj.name, which stays null unless it is set before the visit;
   * UnionType below works the same way.
   */
  public void visitStructType(StructType obj) throws VisitorException {}

  public void visitSwitchBody(SwitchBody obj) throws VisitorException {}

  public void visitSwitchTypeSpec(SwitchTypeSpec obj) throws VisitorException {}

  public void visitTemplateTypeSpec(TemplateTypeSpec obj) throws VisitorException {}

  public void visitTypeDcl(TypeDcl obj) throws VisitorException {}

  public void visitTypeDeclarator(TypeDeclarator obj) throws VisitorException {}

  public void visitTypeSpec(TypeSpec obj) throws VisitorException {}

  public void visitUnaryExpr(UnaryExpr obj) throws VisitorException {}

  /**
   * The operator kind is in obj.op, to be compared with the PLUS, MINUS and TILDE constants of
   * UnaryOperator; it starts at PLUS.
   */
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

  /**
   * The only data on ValueHeader is its isCustom flag, which is false unless set.
   */
  public void visitValueHeader(ValueHeader obj) throws VisitorException {}

  public void visitValueInheritanceSpec(ValueInheritanceSpec obj) throws VisitorException {}

  public void visitValueInheritanceSpecInherit(ValueInheritanceSpecInherit obj) throws VisitorException {}

  /**
   * ValueInheritanceSpecValue exposes isTruncatable, which is false unless set.
   */
  public void visitValueInheritanceSpecValue(ValueInheritanceSpecValue obj) throws VisitorException {}

  public void visitValueName(ValueName obj) throws VisitorException {}

  public void visitWideCharType(WideCharType obj) throws VisitorException {}

  public void visitWideCharacterLiteral(WideCharacterLiteral obj) throws VisitorException {}

  public void visitWideStringLiteral(WideStringLiteral obj) throws VisitorException {}

  public void visitWideStringType(WideStringType obj) throws VisitorException {}

  /**
   * This is the last of the defaults; a new node class needs a matching method here, because its
   * accept must have something to call.
   */
  public void visitXorExpr(XorExpr obj) throws VisitorException {}

}
