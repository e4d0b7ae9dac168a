/*
 * Describes one operation: a oneway flag, a return type, parameters as ParamDef nodes, and raises
 * and context entries as plain strings. Each list is created on its first add and stays null
 * otherwise. There are no reading methods for the lists, so consumers use the public fields and
 * must check them for null.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

import java.util.LinkedList;

//------------------------------------------------------------------------------
public class OperationDef
    extends Def
//------------------------------------------------------------------------------
{
    public boolean _oneway = false;
    public TypeSpecDef _typeSpec = null;
    /**
     * Kept in the order addParam is called, which is the order parameters appear in the signature.
     */
    public LinkedList _params = null;
    public LinkedList _raises = null;
    public LinkedList _context = null;

    public OperationDef()
    {
        super("<operation>");
    }

    public void isOneway(boolean b)
    {
        _oneway = b;
    }

    public boolean isOneway()
    {
        return _oneway;
    }

    public void typeSpec(TypeSpecDef tsd)
    {
        _typeSpec = tsd;
    }

    public TypeSpecDef typeSpec()
    {
        return _typeSpec;
    }

    public void addParam(ParamDef pd)
    {
        if (_params == null)
        {
             _params = new LinkedList();
        }
        _params.add(pd);
    }

    /**
     * Stores the string as given, with no resolution or duplicate check.
     */
    public void addContext(String s)
    {
        if (_context == null)
        {
             _context = new LinkedList();
        }
        _context.add(s);
    }

    /**
     * Stores an exception name as a plain String, not a link to an ExceptionDef.
     */
    public void addRaises(String s)
    {
        if (_raises == null)
        {
             _raises = new LinkedList();
        }
        _raises.add(s);
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitOperationDef(this);
    }
}
