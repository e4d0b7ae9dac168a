/*
 * Describes one branch of a case list: its ConstValue labels, a default flag, and the type and
 * declarator of the branch's element. Labels go into a list that is created lazily. Because the
 * default flag is separate, one branch can have labels, the default flag, or both.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

import com.jalmedex.capeconnect.corba.idl.parser.common.ConstValue;

import java.util.LinkedList;

//------------------------------------------------------------------------------
public class CaseDef
    extends Def
//------------------------------------------------------------------------------
{
    /**
     * Stays null until addLabel runs once.
     */
    public LinkedList _labelList = null;
    private TypeSpecDef _typeSpec = null;
    private DeclaratorDef _declarator = null;
    private boolean _isDefault = false;

    public CaseDef()
    {
        super("<case>");
    }

    public void addDefault()
    {
        _isDefault = true;
    }

    public boolean isDefault()
    {
        return _isDefault;
    }

    /**
     * Labels are kept in the order they are added. Duplicates are not rejected.
     */
    public void addLabel(ConstValue c)
    {
        if (_labelList == null)
        {
            _labelList = new LinkedList();
        }
        _labelList.add(c);
    }

    /**
     * Returns null, not an empty iterator, when no label was added, as in a branch marked only by
     * addDefault. Callers must test for null before iterating.
     */
    public java.util.Iterator labelIterator()
    {
        if (_labelList == null)
        {
            return null;
        }
        else
        {
            return _labelList.iterator();
        }
    }

    public void declarator(DeclaratorDef dd)
    {
        _declarator = dd;
    }

    public DeclaratorDef declarator()
    {
        return _declarator;
    }

    public void typeSpec(TypeSpecDef tsd)
    {
        _typeSpec = tsd;
    }

    public TypeSpecDef typeSpec()
    {
        return _typeSpec;
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitCaseDef(this);
    }
}
