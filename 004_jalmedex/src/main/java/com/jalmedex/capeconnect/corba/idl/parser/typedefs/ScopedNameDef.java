/*
 * Refers to a type by name only. The name passed to the string constructor is its whole payload,
 * and the node has the SCOPEDNAME code.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//------------------------------------------------------------------------------
public class ScopedNameDef
    extends TypeSpecDef
//------------------------------------------------------------------------------
{
    public ScopedNameDef()
    {
        this("<scopedname>");
    }

    public ScopedNameDef(String n)
    {
        super(n);
        type = SCOPEDNAME;
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitScopedNameDef(this);
    }
}
