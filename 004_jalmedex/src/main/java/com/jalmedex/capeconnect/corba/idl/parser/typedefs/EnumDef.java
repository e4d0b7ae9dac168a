/*
 * Collects enumerator nodes in insertion order in a list that is created lazily. The public field
 * and the method both use the name enumerators, which Java allows.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

import java.util.LinkedList;

//------------------------------------------------------------------------------
public class EnumDef
    extends TypeSpecDef
//------------------------------------------------------------------------------
{
    public LinkedList enumerators = null;

    public EnumDef()
    {
        super("<enum>");
        type = ENUM;
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitEnumDef(this);
    }

    public void addEnumerator(EnumeratorDef ed)
    {
        if (enumerators == null)
        {
            enumerators = new LinkedList();
        }
        enumerators.add(ed);
    }

    /**
     * Returns null when nothing was added, while size() returns 0 in the same case, so check
     * size() before iterating.
     */
    public java.util.Iterator enumerators()
    {
        return enumerators == null ? null : enumerators.iterator();
    }

    public int size()
    {
        return enumerators == null ? 0 : enumerators.size();
    }
}
