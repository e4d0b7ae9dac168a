/*
 * Base visitor for the definition nodes, with one method per node class that does nothing by
 * default. A subclass overrides only the methods it needs, and node.accept(visitor) picks the
 * method for the node's runtime class. The visit methods do not descend into child nodes. An
 * override that needs to walk, say, an InterfaceDef's _operations must call accept on each child
 * itself. Errors propagate as DefVisitorException, which throwException raises.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//------------------------------------------------------------------------------
public class DefVisitor
//------------------------------------------------------------------------------
{
    /**
     * Throws on every call and never returns normally. The message goes into the exception's
     * _reason field, and the exception unwinds through accept to whoever started the visit.
     */
    public void throwException(String msg)
        throws DefVisitorException
    {
        throw new DefVisitorException(msg);
    }

    /**
     * Left empty so that a visitor ignoring a node class needs no override. Unhandled nodes pass
     * through silently rather than failing.
     */
    public void visitArrayDef(ArrayDef obj)
        throws DefVisitorException
    {
    }
    
    public void visitAttributeDef(AttributeDef obj)
        throws DefVisitorException
    {
    }

    public void visitBaseTypeDef(BaseTypeDef obj)
        throws DefVisitorException
    {
    }

    public void visitCaseDef(CaseDef obj)
        throws DefVisitorException
    {
    }

    public void visitCaseLabelDef(CaseLabelDef obj)
        throws DefVisitorException
    {
    }

    public void visitConstDef(ConstDef obj)
        throws DefVisitorException
    {
    }

    public void visitDeclaratorDef(DeclaratorDef obj)
        throws DefVisitorException
    {
    }

    public void visitElementSpecDef(ElementSpecDef obj)
        throws DefVisitorException
    {
    }

    public void visitEnumDef(EnumDef obj)
        throws DefVisitorException
    {
    }
    
    public void visitEnumeratorDef(EnumeratorDef obj)
        throws DefVisitorException
    {
    }

    public void visitExceptionDef(ExceptionDef obj)
        throws DefVisitorException
    {
    }

    public void visitFixedPtDef(FixedPtDef obj)
        throws DefVisitorException
    {
    }

    public void visitForwardDef(ForwardDef obj)
        throws DefVisitorException
    {
    }

    public void visitInterfaceDef(InterfaceDef obj)
        throws DefVisitorException
    {
    }

    public void visitMemberDef(MemberDef obj)
        throws DefVisitorException
    {
    }

    public void visitModuleDef(ModuleDef obj)
        throws DefVisitorException
    {
    }

    public void visitOperationDef(OperationDef obj)
        throws DefVisitorException
    {
    }

    public void visitParamDef(ParamDef obj)
        throws DefVisitorException
    {
    }

    public void visitScopedNameDef(ScopedNameDef obj)
        throws DefVisitorException
    {
    }

    public void visitSequenceDef(SequenceDef obj)
        throws DefVisitorException
    {
    }

    public void visitStringDef(StringDef obj)
        throws DefVisitorException
    {
    }

    public void visitStructDef(StructDef obj)
        throws DefVisitorException
    {
    }

    /**
     * Reached only from TypeDef.accept. It is separate from visitTypeSpecDef even though TypeDef
     * extends TypeSpecDef.
     */
    public void visitTypeDef(TypeDef obj)
        throws DefVisitorException
    {
    }

    /**
     * Reached only for a node whose runtime class is TypeSpecDef itself. Each subclass overrides
     * accept, so an ArrayDef goes to visitArrayDef and never here.
     */
    public void visitTypeSpecDef(TypeSpecDef obj)
        throws DefVisitorException
    {
    }

    public void visitUnionDef(UnionDef obj)
        throws DefVisitorException
    {
    }

    public void visitWStringDef(WStringDef obj)
        throws DefVisitorException
    {
    }
}
