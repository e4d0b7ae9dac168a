/*
 * Checked exception that carries its message in the public _reason field. The message is not
 * passed to Exception, so getMessage() returns null; read _reason instead.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//------------------------------------------------------------------------------
public class DefVisitorException
    extends Exception
//------------------------------------------------------------------------------
{
    public String _reason;

    public DefVisitorException()
    {
        this(null);
    }

    public DefVisitorException(String r)
    {
        _reason = r;
    }
}
