/*
 * Records one named IDL declaration: its name, a kind code, the definition object, an optional
 * symbol table for a declaration that opens its own scope, and the table that encloses it. Each
 * typed constructor takes one kind of definition, copies its name and sets the matching kind code.
 * The two scope links stay null until other code assigns them.
 */
package com.jalmedex.capeconnect.corba.idl.parser.common;

import com.jalmedex.capeconnect.corba.idl.parser.typedefs.Def;

public class Symbol
{
    // kinds of symbols
    public final static int UNKNOWN                = 0;
    public final static int CONSTANT               = 1;
    public final static int EXCEPTION              = 2;
    public final static int INTERFACE              = 3;
    public final static int MODULE                 = 4;
    public final static int VALUE                  = 5;
    public final static int TYPEDEF                = 6;
    public final static int STRUCT                 = 7;
    public final static int UNION                  = 8;
    public final static int ENUM                   = 9;
    public final static int NATIVE                 = 10;
    public final static int FORWARD                = 11;
    public final static int ATTRIBUTE              = 12;
    public final static int ENUMERATOR             = 13;

    // the symbol
    public String name = "";

    // the type of symbol (e.g. MODULE)
    public int type = UNKNOWN;

    // the corresponding def object
    public Def defn = null;

    // possible scope
    public SymTab _scope = null;

    // reference to enclosing scope, if any
    public SymTab _enclosing = null;

    /**
     * Leaves an unnamed UNKNOWN symbol with no definition; the fields are public, so callers fill
     * them in directly.
     */
    public Symbol( )
    {
        name = "";
        type = UNKNOWN;
        defn = null;
        _scope = null;
        _enclosing = null;
    }

    /**
     * The typed constructors never touch _scope or _enclosing, which keep their null initial
     * values; cd must be non-null because its name() is read.
     */
    public Symbol( com.jalmedex.capeconnect.corba.idl.parser.typedefs.ConstDef cd )
    {
        type = CONSTANT;
        name = cd.name();
        defn = cd;
    }

    public Symbol( com.jalmedex.capeconnect.corba.idl.parser.typedefs.ExceptionDef ed )
    {
        type = EXCEPTION;
        name = ed.name();
        defn = ed;
    }

    public Symbol( com.jalmedex.capeconnect.corba.idl.parser.typedefs.InterfaceDef id )
    {
        type = INTERFACE;
        name = id.name();
        defn = id;
    }

    public Symbol( com.jalmedex.capeconnect.corba.idl.parser.typedefs.ModuleDef md )
    {
        type = MODULE;
        name = md.name();
        defn = md;
    }

    /**
     * The overload is chosen by the static type of the argument, so a StructDef, UnionDef or
     * EnumDef passed with its own type gets its own code rather than TYPEDEF.
     */
    public Symbol( com.jalmedex.capeconnect.corba.idl.parser.typedefs.TypeDef td )
    {
        type = TYPEDEF;
        name = td.name();
        defn = td;
    }

    public Symbol( com.jalmedex.capeconnect.corba.idl.parser.typedefs.StructDef sd )
    {
        type = STRUCT;
        name = sd.name();
        defn = sd;
    }

    public Symbol( com.jalmedex.capeconnect.corba.idl.parser.typedefs.UnionDef ud )
    {
        type = UNION;
        name = ud.name();
        defn = ud;
    }

    public Symbol( com.jalmedex.capeconnect.corba.idl.parser.typedefs.EnumDef ed )
    {
        type = ENUM;
        name = ed.name();
        defn = ed;
    }

    public Symbol( com.jalmedex.capeconnect.corba.idl.parser.typedefs.EnumeratorDef ed )
    {
        type = ENUMERATOR;
        name = ed.name();
        defn = ed;
    }

    public Symbol( com.jalmedex.capeconnect.corba.idl.parser.typedefs.ForwardDef fd )
    {
        type = FORWARD;
        name = fd.name();
        defn = fd;
    }
}
