/*
 * Exception type whose members go in _memberList. That list is created at construction, so it is
 * empty rather than null. Both constructors set the EXCEPTION code.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

import java.util.LinkedList;

//------------------------------------------------------------------------------
public class ExceptionDef
    extends TypeSpecDef
//------------------------------------------------------------------------------
{
    public LinkedList _memberList = new LinkedList();

    public ExceptionDef()
    {
        this("<exception>");
    }

    public ExceptionDef(String n)
    {
        super(n);
        type = EXCEPTION;
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitExceptionDef(this);
    }
}
