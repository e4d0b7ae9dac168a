/*
 * Abstract base of the definition nodes. It holds a name, two SymTab references and an opaque
 * extension object, each set and read through same-named overloads that do not check their input.
 * Subclasses pass a placeholder name such as "<array>" to the constructor and can rename the node
 * later. accept is the single dispatch hook: each subclass shown forwards it to its own DefVisitor
 * method.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//------------------------------------------------------------------------------
public abstract class Def
//------------------------------------------------------------------------------
{
    // User definable extension object for derived classes of Def.

    private Object _extension = null;
    /**
     * _enclosing and _scope are set separately by enclosedBy(SymTab) and scope(SymTab). Neither is
     * derived from the other, so whoever builds a node must set each one it needs.
     */
    private com.jalmedex.capeconnect.corba.idl.parser.common.SymTab _enclosing = null;
    private com.jalmedex.capeconnect.corba.idl.parser.common.SymTab _scope = null;
    private String _name = null;

    public Def()
    {
        this("<def>");
    }

    public Def(String n)
    {
        _name = n;
    }

    public String name()
    {
        return _name;
    }

    public void name(String n)
    {
        _name = n;
    }

    public com.jalmedex.capeconnect.corba.idl.parser.common.SymTab scope()
    {
        return _scope;
    }

    public void scope(com.jalmedex.capeconnect.corba.idl.parser.common.SymTab s)
    {
        _scope = s;
    }

    public com.jalmedex.capeconnect.corba.idl.parser.common.SymTab enclosedBy()
    {
        return _enclosing;
    }

    public void enclosedBy(com.jalmedex.capeconnect.corba.idl.parser.common.SymTab s)
    {
        _enclosing = s;
    }

    public void extension(Object obj)
    {
        _extension = obj;
    }

    public Object extension()
    {
        return _extension;
    }

    /**
     * Implementations call exactly one visit method with this, which is how a visitor reaches the
     * method for the node's runtime class.
     */
    public abstract void accept(DefVisitor tv)
        throws DefVisitorException;
}
