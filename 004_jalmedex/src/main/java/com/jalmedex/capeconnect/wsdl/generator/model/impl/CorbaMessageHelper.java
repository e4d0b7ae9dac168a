/*
 * Static helpers that map parsed IDL operations and attributes to WSDL message part names and part
 * data types, and convert IDL scoped names to dotted WSDL names. Part names and data types come
 * from parallel methods that add entries in the same order, so index i of one matches index i of
 * the other. Type mapping separates base types, interfaces (mapped to ObjectReference), typedef
 * aliases resolved through the component's symbol table, and other named types. Two static flags
 * record whether any mapped type used certain base types; all callers share them, and this class
 * only ever sets them to true.
 */
package com.jalmedex.capeconnect.wsdl.generator.model.impl;

import com.jalmedex.capeconnect.corba.idl.parser.common.SymTab;
import com.jalmedex.capeconnect.corba.idl.parser.common.Symbol;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.AttributeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.BaseTypeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.Def;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.OperationDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.ParamDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.TypeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.TypeSpecDef;
import com.jalmedex.capeconnect.wsdl.generator.config.CorbaComponent;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.CorbaBaseType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.CorbaDataType;

import java.util.ArrayList;
import java.util.Iterator;

public class CorbaMessageHelper
{
    /**
     * Set when a mapped base type is 15; read through hasAny.
     */
    private static boolean _hasAny = false;
    /**
     * Set when a mapped base type is 7; read through hasChar.
     */
    private static boolean _hasChar = false;
    
    /**
     * Input parts (intypes true) start with target and take the parameters whose _direction is 0
     * or 2; output parts take _direction 1 or 2 and put _return first when hasReturnType holds.
     * For parameters a (0), b (1) and c (2) plus a return value, the input is target a c and the
     * output is _return b c.
     */
    public static String[] getPartNames(OperationDef op, boolean intypes)
    {
        // With no parameter list the input is just target; the output case falls through and holds
        // at most _return.
        if (op._params == null && intypes)
            return new String[] {"target"};

        ArrayList args = new ArrayList();
        ParamDef pDef = null;

        if (op._params != null)
        {
            if (intypes)
                args.add("target");

            for (Iterator it = op._params.iterator(); it.hasNext();)
            {
                pDef = (ParamDef) it.next();

                if (intypes)
                {
                    if ((pDef._direction == 0) || (pDef._direction == 2))
                        args.add(pDef.name());
                } else
                {
                    if ((pDef._direction == 1) || (pDef._direction == 2))
                        args.add(pDef.name());
                }
            }
        }

        if (!intypes && hasReturnType(op._typeSpec))
        {
            // Inserted at index 0 after the loop, so the return part comes before all out
            // parameters.
            args.add(0, "_return");
        }

        int size = args.size();
        String[] names = new String[size];
        for (int i = 0; i < size; i++)
            names[i] = (String) args.get(i);

        return names;
    }

    /**
     * Mirrors getPartNames for the same operation and produces one DataType per part in the same
     * positions: the reference type for target, each kept parameter's type, and the return type at
     * index 0 of the output.
     */
    public static DataType[] getTypeNames(OperationDef op,
            String targetNS,
            boolean intypes,
            CorbaComponent comp)
    {
        if (op._params == null && intypes)
        {
            DataType type = getReferenceDataType(targetNS);
            return new DataType[] {type};
        }

        ArrayList args = new ArrayList();
        ParamDef pDef = null;
        DataType ref = null;

        if (intypes)
        {
            ref = getReferenceDataType(targetNS);
            args.add(ref);
        }

        if (op._params != null)
        {
            for (Iterator it = op._params.iterator(); it.hasNext();)
            {
                pDef = (ParamDef) it.next();

                if (intypes)
                {
                    if ((pDef._direction == 0) || (pDef._direction == 2))
                        args.add(getDataType(pDef, targetNS, comp));
                } else
                {
                    if ((pDef._direction == 1) || (pDef._direction == 2))
                        args.add(getDataType(pDef, targetNS, comp));
                }
            }
        }

        if (!intypes && hasReturnType(op._typeSpec))
        {
            args.add(0, getDataType(op._typeSpec, targetNS, comp));
        }

        int size = args.size();
        DataType[] types = new DataType[size];
        for (int i = 0; i < size; i++)
            types[i] = (DataType) args.get(i);

        return types;
    }

    /**
     * Four cases by (intypes, setter): getter input is target, getter output is _return, setter
     * input is target then value, and setter output is empty.
     */
    public static String[] getPartNames(AttributeDef attr, 
                                        boolean intypes,
                                        boolean setter)
    {
        String[] names = null;
        int size = 0;
        
        if (intypes && !setter)
            return new String[] {"target"};
        
        if (!intypes && setter)
            return new String[0];

        int index = 0;
        if (intypes && setter)
        {
            names = new String[2];
            names[index++] = "target";
        } else
            names = new String[1];

        if (intypes)
            names[index] = "value";
        else
            names[index] = "_return";

        return names;
    }

    /**
     * Parallel to the attribute getPartNames: the reference type stands for target, and the
     * attribute's own type stands for value or _return.
     */
    public static DataType[] getTypeNames(AttributeDef attr,
            String targetNS,
            boolean intypes,
            boolean setter, 
            CorbaComponent comp)
    {
        DataType[] types = null;
        DataType ref = null;
        int size = 0;
        
        if (intypes && !setter)
        {
            ref = getReferenceDataType(targetNS);
            return new DataType[] { ref } ;
        }
        
        if (!intypes && setter)
            return new DataType[0];

        int index = 0;
        if (intypes && setter)
        {
            types = new DataType[2];
            ref = getReferenceDataType(targetNS);
            types[index++] = ref;
        } else
            types = new DataType[1];

        if (intypes)
            types[index] = getDataType(attr.typeSpec(), targetNS, comp);
        else
            types[index] = getDataType(attr.typeSpec(), targetNS, comp);

        return types;
    }

    public static DataType getDataType(ParamDef pDef, String targetNS, CorbaComponent comp)
    {
        return getDataType(pDef.typeSpec(), targetNS, comp);
    }

    /**
     * Types whose type code is 1, 3 or 4 become CorbaBaseType, except base type 17, which becomes
     * an object reference. Any other type is tested first as an interface (object reference), then
     * as a typedef alias, and is otherwise named by its dotted FQN.
     */
    public static DataType getDataType(TypeSpecDef typeSpec, String targetNS, CorbaComponent comp)
    {
        DataType dType = null;

        if ( typeSpec.type == 1 ||
             typeSpec.type == 3 ||
             typeSpec.type == 4)
        {
            if (typeSpec.type == 1)
            {
                int type = ((BaseTypeDef)typeSpec).baseType;
                // The flags change as a side effect of mapping, so hasChar and hasAny reflect
                // every type mapped so far.
                if (type == 7)
                    _hasChar = true;
                else if (type == 15)
                    _hasAny = true;
                else if (type == 17)
                    return new CorbaDataType(targetNS, "ObjectReference", typeSpec, true);
            }

            dType = new CorbaBaseType(typeSpec, targetNS);
        } else 
        {
            // The interface test runs before the typedef test, so a name found as an interface
            // symbol is never treated as an alias.
            if (isInterface(typeSpec, comp))
            {
                return new CorbaDataType(targetNS, "ObjectReference", typeSpec, true);
            }
            
            if (isTypeDefedType(typeSpec, comp.getSymbolTable()))
            {
                return getTypeDefedType(targetNS, typeSpec, comp.getSymbolTable());
            }
            
            dType = new CorbaDataType(targetNS, getFQN(typeSpec), typeSpec, false);
        }

        return dType;
    }

    /**
     * Built fresh on each call with no type spec, and used for the target part.
     */
    public static DataType getReferenceDataType(String targetNS)
    {
        return new CorbaDataType(targetNS, "ObjectReference", null, true);
    }

    /**
     * Returns false only for base type 0; every non-base type counts as having a return. It also
     * updates the same flags as getDataType.
     */
    public static boolean hasReturnType(TypeSpecDef typeSpec)
    {
        if (typeSpec.type == 1)
        {
            int type = ((BaseTypeDef) typeSpec).baseType;
            if (type == 7)
                _hasChar = true;
            if (type == 15)
                _hasAny = true;
            else if (type == 0)
                return false;
        }

        return true;
    }

    public static boolean hasAny()
    {
        return _hasAny;
    }

    public static boolean hasChar()
    {
        return _hasChar;
    }

    /**
     * A definition without an enclosing scope uses its bare name; otherwise the scope qualifies
     * it, and the result is converted by fqnToWsdlFQN.
     */
    public static String getFQN(Def definition)
    {
        String name = null;
        if (definition.enclosedBy() == null)
            name = definition.name();
        else
            name = definition.enclosedBy().fullyQualifiedName(definition.name());

        return fqnToWsdlFQN(name);
    }

    public static String getFQN(SymTab table, String definitionName)
    {
        return fqnToWsdlFQN(table.fullyQualifiedName(definitionName));
    }

    /**
     * For example, /Mod/Iface becomes Mod.Iface; a name without a leading slash only has its
     * slashes replaced.
     */
    public static String fqnToWsdlFQN(String name)
    {
        // strip leading '/', if necessary
        if (name.charAt(0) == '/')
            name = name.substring(1);

        // replace all '/' with '.' to make WSDL style fqn
        return name.replace('/', '.');
    }
    
    public static boolean isTypeDefedType(TypeSpecDef typeSpec, CorbaComponent comp)
    {
        return isTypeDefedType(typeSpec, comp.getSymbolTable());
    }
    
    /**
     * A type spec with type code 6 counts directly. Otherwise the dotted FQN is turned back into a
     * symbol-table key (Mod.T becomes /Mod/T), and the symbol found must have type 6.
     */
    public static boolean isTypeDefedType(TypeSpecDef typeSpec, SymTab table)
    {
        if (typeSpec.type == 6)
            return true;
        
        String fqn = getFQN(typeSpec);
        
        Symbol sym = table.get("/" + fqn.replace('.', '/'));
        if (sym != null)
        {
            if (sym.type == 6)
            {
                return true;
            }
        }
        
        return false;
    }
    
    public static DataType getTypeDefedType(String targetNS, 
                                            TypeSpecDef typeSpec, 
                                            CorbaComponent comp)
    {
        return getTypeDefedType(targetNS, typeSpec, comp.getSymbolTable());
    }
    
    /**
     * Follows an alias chain: if an alias's target is itself an alias, it recurses on that target,
     * so the result is named by the last alias in the chain rather than the final underlying type.
     * With A aliasing B and B aliasing struct S, the result is named B. A symbol that is not type
     * 6 is named by its own FQN, and a missing symbol gives null.
     */
    public static DataType getTypeDefedType(String targetNS,
                                            TypeSpecDef typeSpec, 
                                            SymTab table)
    {
        String fqn = getFQN(typeSpec);
        
        Symbol sym = table.get("/" + fqn.replace('.', '/'));
        if (sym != null)
        {
            if (sym.type == 6)
            {
                TypeDef tDef = (TypeDef)sym.defn;
               
                if (isTypeDefedType(tDef.typeSpec(), table))
                    return getTypeDefedType(targetNS, tDef.typeSpec(), table);
                else
                    return new CorbaDataType(targetNS, fqn, typeSpec, false);
            }
            
            return new CorbaDataType(targetNS, fqn, typeSpec, false);
        }
        
        return null;
    }
    
    public static boolean isInterface(TypeSpecDef typeSpec, CorbaComponent comp)
    {
        return isInterface(typeSpec, comp.getSymbolTable());
    }
    
    /**
     * True when the symbol found under the same slash-form key has type 3.
     */
    public static boolean isInterface(TypeSpecDef typeSpec, SymTab table)
    {
        String fqn = getFQN(typeSpec);
        
        Symbol sym = table.get("/" + fqn.replace('.', '/'));
        if (sym != null)
        {
            if (sym.type == 3)
                return true;
        }
        
        return false;
    }
}
