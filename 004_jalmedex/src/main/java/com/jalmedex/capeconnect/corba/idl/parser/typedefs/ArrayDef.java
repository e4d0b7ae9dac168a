/*
 * Models an array type as an element type plus an ordered list of dimension bounds, added one at a
 * time through addBound. dimensions() and bounds() read that list back, and accept passes the node
 * to the visitor's array callback.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

import java.util.LinkedList;

//------------------------------------------------------------------------------
public class ArrayDef
    extends TypeSpecDef
//------------------------------------------------------------------------------
{
    public TypeSpecDef _typeSpec = null;
    public LinkedList _bounds = null;

    public ArrayDef(TypeSpecDef tsd)
    {
        super("<array>");
        type = ARRAY;
        _typeSpec = tsd;
    }

    /**
     * The list is created on the first call, and each bound is boxed as a Long and appended, so
     * bounds() yields them in the order added.
     */
    public void addBound(long bound)
    {
        if (_bounds == null)
        {
            _bounds = new LinkedList();
        }
        _bounds.add(new Long(bound));
    }

    public long dimensions()
    {
        return _bounds == null ? 0 : _bounds.size();
    }

    /**
     * _bounds stays null until addBound runs once, so call this only when dimensions() is above 0.
     */
    public java.util.Iterator bounds()
    {
        return _bounds.iterator();
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitArrayDef(this);
    }
}
