/*
 * Marker for a fixed-point type: it stores only the FIXEDPT code and a placeholder name, with no
 * digits or scale.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//------------------------------------------------------------------------------
public class FixedPtDef
    extends TypeSpecDef
//------------------------------------------------------------------------------
{
    public FixedPtDef()
    {
        super("<fixedpt>");
        type = FIXEDPT;
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitFixedPtDef(this);
    }
}
