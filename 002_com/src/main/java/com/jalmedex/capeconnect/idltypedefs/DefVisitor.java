/*
 * Base visitor over the definition tree: each node's accept calls the visit method for its own
 * class, so a subclass overrides only the visits it needs and inherits empty no-op bodies for the
 * rest. No method here walks into child nodes, so a subclass that must reach members, parameters
 * or nested types has to call accept on them itself. Errors are reported by throwing
 * DefVisitorException, which throwException wraps as a shortcut.
 */
package com.jalmedex.capeconnect.idltypedefs;

public class DefVisitor
{
	/**
	 * Always throws, so code after a call to it is never reached; the message ends up in the
	 * exception's _reason field.
	 */
	public void throwException(String msg)
		throws DefVisitorException
	{
		throw new DefVisitorException(msg);
	}

	public void visitArrayDef(ArrayDef obj)
		throws DefVisitorException {}

	public void visitAttributeDef(AttributeDef obj)
		throws DefVisitorException {}

	public void visitBaseTypeDef(BaseTypeDef obj)
		throws DefVisitorException {}

	public void visitCaseDef(CaseDef obj)
		throws DefVisitorException {}

	public void visitCaseLabelDef(CaseLabelDef obj)
		throws DefVisitorException {}

	public void visitConstDef(ConstDef obj)
		throws DefVisitorException {}

	public void visitDeclaratorDef(DeclaratorDef obj)
		throws DefVisitorException {}

	public void visitElementSpecDef(ElementSpecDef obj)
		throws DefVisitorException {}

	public void visitEnumDef(EnumDef obj)
		throws DefVisitorException {}

	public void visitEnumeratorDef(EnumeratorDef obj)
		throws DefVisitorException {}

	public void visitExceptionDef(ExceptionDef obj)
		throws DefVisitorException {}

	public void visitFixedPtDef(FixedPtDef obj)
		throws DefVisitorException {}

	public void visitForwardDef(ForwardDef obj)
		throws DefVisitorException {}

	public void visitInterfaceDef(InterfaceDef obj)
		throws DefVisitorException {}

	public void visitMemberDef(MemberDef obj)
		throws DefVisitorException {}

	public void visitModuleDef(ModuleDef obj)
		throws DefVisitorException {}

	public void visitOperationDef(OperationDef obj)
		throws DefVisitorException {}

	public void visitParamDef(ParamDef obj)
		throws DefVisitorException {}

	public void visitScopedNameDef(ScopedNameDef obj)
		throws DefVisitorException {}

	public void visitSequenceDef(SequenceDef obj)
		throws DefVisitorException {}

	public void visitStringDef(StringDef obj)
		throws DefVisitorException {}

	public void visitStructDef(StructDef obj)
		throws DefVisitorException {}

	public void visitTypeDef(TypeDef obj)
		throws DefVisitorException {}

	/**
	 * Only plain TypeSpecDef instances reach this, since every subclass here overrides accept to
	 * call its own visit method.
	 */
	public void visitTypeSpecDef(TypeSpecDef obj)
		throws DefVisitorException {}

	public void visitUnionDef(UnionDef obj)
		throws DefVisitorException {}

	public void visitWStringDef(WStringDef obj)
		throws DefVisitorException {}

}
