/*
 * Sequence type holding an element type and a long bound. The constructor sets the element type to
 * null and the bound to 0 until the builder assigns them.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//------------------------------------------------------------------------------
public class SequenceDef
    extends TypeSpecDef
//------------------------------------------------------------------------------
{
    public TypeSpecDef _typeSpec;
    public long bound;

    public SequenceDef()
    {
        super("<sequence>");
        type = SEQUENCE;
        _typeSpec = null;
        bound = 0;
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitSequenceDef(this);
    }
}
