/*
 * Holds one attribute's type and read-only flag, each set by the one-argument accessor and read by
 * the no-argument one of the same name; accept routes the node to visitAttributeDef.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//------------------------------------------------------------------------------
public class AttributeDef
    extends Def
//------------------------------------------------------------------------------
{
    public boolean _readonly = false;
    public TypeSpecDef _typeSpec = null;

    public AttributeDef()
    {
        super("<attribute>");
    }

    public void typeSpec(TypeSpecDef tsd)
    {
        _typeSpec = tsd;
    }

    public TypeSpecDef typeSpec()
    {
        return _typeSpec;
    }

    public void readonly(boolean b)
    {
        _readonly = b;
    }

    public boolean readonly()
    {
        return _readonly;
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitAttributeDef(this);
    }
}
