/*
 * String type with a single long bound, set to 0 at construction, and the STRING code.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//------------------------------------------------------------------------------
public class StringDef
    extends TypeSpecDef
//------------------------------------------------------------------------------
{
    public long bound;

    public StringDef()
    {
        super("<string>");
        type = STRING;
        bound = 0;
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitStringDef(this);
    }
}
