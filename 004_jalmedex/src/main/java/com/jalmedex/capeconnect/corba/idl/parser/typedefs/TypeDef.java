/*
 * Binds a type spec to a declarator as a TypeSpecDef with code TYPEDEF. It overrides both name
 * accessors to delegate to the declarator, so the "<typedef>" given to super is not what name()
 * returns.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//------------------------------------------------------------------------------
public class TypeDef
    extends TypeSpecDef
//------------------------------------------------------------------------------
{
    /**
     * These fields are package-private, unlike most node fields here, so code outside this package
     * must use the accessors.
     */
    TypeSpecDef _typeSpec;
    DeclaratorDef _decl;

    public TypeDef()
    {
        this(null, null);
    }

    public TypeDef(TypeSpecDef tsd, DeclaratorDef dd)
    {
        super("<typedef>");
        _decl = dd;
        _typeSpec = tsd;
        type = TYPEDEF;
    }

    public void typeSpec(TypeSpecDef tsd)
    {
        _typeSpec = tsd;
    }

    public TypeSpecDef typeSpec()
    {
        return _typeSpec;
    }

    public void declarator(DeclaratorDef dd)
    {
        _decl = dd;
    }

    public DeclaratorDef declarator()
    {
        return _decl;
    }

    /**
     * Renames the declarator itself, so the change is visible to every holder of that
     * DeclaratorDef. The declarator must be set first, because the no-argument constructor leaves
     * _decl null.
     */
    public void name(String s)
    {
        _decl.name(s);
    }

    public String name()
    {
        return _decl.name();
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitTypeDef(this);
    }
}
