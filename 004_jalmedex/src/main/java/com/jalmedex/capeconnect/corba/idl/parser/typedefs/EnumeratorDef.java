/*
 * Represents one enumerator as a TypeSpecDef with code ENUMERATOR. EnumDef.addEnumerator does not
 * set the _enum back-reference, so the builder has to assign it.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//------------------------------------------------------------------------------
public class EnumeratorDef
    extends TypeSpecDef
//------------------------------------------------------------------------------
{
    public EnumDef _enum = null;

    public EnumeratorDef()
    {
        super("<enumerator>");
        type = ENUMERATOR;
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitEnumeratorDef(this);
    }
}
