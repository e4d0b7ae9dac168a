/*
 * Named scope node whose only extra state is _isApplication. That flag is false by default and is
 * read or set through the overloaded isApplication methods. The string constructor names the node
 * directly instead of using "<module>".
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//------------------------------------------------------------------------------
public class ModuleDef
    extends Def
//------------------------------------------------------------------------------
{
    public boolean _isApplication = false;

    public ModuleDef()
    {
        this("<module>");
    }

    public ModuleDef(String s)
    {
        super(s);
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitModuleDef(this);
    }

    public boolean isApplication()
    {
        return _isApplication;
    }

    public void isApplication(boolean b)
    {
        _isApplication = b;
    }
}
