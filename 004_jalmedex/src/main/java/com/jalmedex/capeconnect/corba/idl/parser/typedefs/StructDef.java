/*
 * Struct type whose members go in _memberList. That list is created at construction, so it is
 * empty rather than null. Both constructors set the STRUCT code.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

import java.util.LinkedList;

//------------------------------------------------------------------------------
public class StructDef
    extends TypeSpecDef
//------------------------------------------------------------------------------
{
    public LinkedList _memberList = new LinkedList();

    public StructDef()
    {
        this("<struct>");
    }

    public StructDef(String n)
    {
        super(n);
        type = STRUCT;
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitStructDef(this);
    }
}
