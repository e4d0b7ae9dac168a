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

/**
 * A helper class for getting parts and datatypes from CORBA operations and
 * attributes.
 */

public class CorbaMessageHelper {

    /**
     * Set as a side effect of getDataType and hasReturnType, and never reset by this class, so
     * once true they stay true for every later operation handled in the same class loader.
     */
    private static boolean _hasAny = false;
    private static boolean _hasChar = false;
    
    /**
     * Returns part names in the same order and with the same filtering as getTypeNames, so both
     * arrays line up index by index. Example: params a (IN), b (OUT), c (INOUT) with a non-void
     * return give [target, a, c] for input and [_return, b, c] for output.
     */
    public static String[] getPartNames(OperationDef op, boolean intypes) {
        
        //If no parameters return default name and at least
        //one message is needed "target".
        if (op._params == null && intypes) {
            // Without parameters, an output message still gets "_return" if there is a return
            // type; otherwise it is an empty array.
            return new String[] { "target" };
        }

        //If the operation does have parameters...
        ArrayList args = new ArrayList(); 

        if (op._params != null) {
        
            //Add default if "intypes" requested.
            if (intypes) args.add("target");
            
            for (Iterator it = op._params.iterator(); it.hasNext();) {
                ParamDef pDef = (ParamDef) it.next();
                
                //If "intypes" requested add "IN" and "INOUT" params.
                if (intypes) {                
                    if (pDef._direction == 0
                        || pDef._direction == 2) {
                        
                        args.add(pDef.name());
                    }
                } else {
                    
                    //Otherwise, if "out types" get parts for "OUT" and "INOUT".
                    if (pDef._direction == 1
                        || pDef._direction == 2) {
                                                
                        args.add(pDef.name());
                    }
                }
                
            }
        }
        
        //If looking for "outtypes", then return parts for return type.
        if (!intypes && hasReturnType(op._typeSpec)) 
            args.add(0,"_return");

        int size = args.size();
        String[] names = new String[size];
        
        for (int i = 0; i < size; i++) {
            names[i] = (String)args.get(i);
        }
        return names;
    }

    /**
     * Must mirror getPartNames(OperationDef, boolean) exactly, since callers pair the two arrays
     * by position.
     */
    public static DataType[] getTypeNames(OperationDef op,
                                         String targetNS,
                                         boolean intypes,
                                         CorbaComponent comp) {

        //If no parameters return default reference type and at least
        //one message is needed "target".
        if (op._params == null && intypes) {
            // The "target" part is always typed as an object reference with no type spec.
            return new DataType[] { getReferenceDataType(targetNS) };
        }

        //If the operation does have parameters.
        ArrayList args = new ArrayList(); 

        //Add default if "intypes" requested.
        if (intypes) args.add(getReferenceDataType(targetNS));    

        if (op._params != null) {                
            for (Iterator it = op._params.iterator(); it.hasNext();) {
                ParamDef pDef = (ParamDef) it.next();
                
                //If "intypes" requested then add "IN" or "INOUT" params.
                if (intypes) {                
                    if (pDef._direction == 0
                        || pDef._direction == 2) {                        
                        args.add(getDataType(pDef, targetNS, comp));
                    }
                } else {
                    
                    //Otherwise, if "out types", add "OUT" and "INOUT".
                    if (pDef._direction == 1
                        || pDef._direction == 2) {
                                                
                        args.add(getDataType(pDef, targetNS, comp));
                    }
                }
                
            }
        }
        
        //If looking for "outtypes", then return parts for return type.
        if (!intypes && hasReturnType(op._typeSpec)) {  
                // Inserted at index 0 to match "_return" in getPartNames.
                args.add(0, getDataType(op._typeSpec, targetNS, comp));
        }
        
        int size = args.size();
        DataType[] types = new DataType[size];
        
        for (int i = 0; i < size; i++) {
            types[i] = (DataType)args.get(i);
        }
        return types;
    }
    
    /**
     * Utility helper to get the names for the MessageParts for the
     * attributes.
     *     
     * @param attr  The AttributeDef to get parts from.
     * @param intypes  If this is an input message.
     * @param setter  If this is a setter
     */
    public static String[] getPartNames(AttributeDef attr,
                                         boolean intypes,
                                         boolean setter) {

        // Four cases: input getter [target], output setter [], input setter [target, value],
        // output getter [_return].
        String[] names = null;
        int size = 0;
        
        //If an input message and getter then return default
        if (intypes && !setter) {
           return new String[] { "target" };
        }
        
        if (!intypes && setter) {
            return new String[0];
        }
        
        int index = 0;
        
        // input message with setter
        if (intypes && setter){
            names = new String[2];
            names[0] = "target";
            index = 1;
            
        }
        // default case 
        else {
            names = new String[1];
        }

        //If input then set value, otherwise return this.
        if (intypes) {
            names[index] = "value";
        } else {
            names[index] = "_return";           
        }

        return names;
    }
        

  /**
   * Utility helper to get the DataTypes for the MessageParts for the
   * attributes.
   * 
   * @param attr  The AttributedDef to get parts from.
   * @param targetNS  The namespace to go inside of the DataType
   * @param intypes  If this is an input message.
   * @param setter  If this is a setter
   */
  public static DataType[] getTypeNames(AttributeDef attr, 
                                        String targetNS, 
                                        boolean intypes, 
                                        boolean setter,
                                        CorbaComponent comp) {
    // Follows the same four cases and array sizes as getPartNames(AttributeDef, boolean, boolean),
    // so names and types pair by index.
    DataType[] types = null;
    int size = 0;

    // Input message and not setter should take the reference parameter
    if (intypes && !setter) {
      return new DataType[] { getReferenceDataType(targetNS) };
    }
    // An output message with a setter should be empty
    if (!intypes && setter) {
      return new DataType[0];
    }

    int index = 0;

    // Input message with setter
    if (intypes && setter) {
      types = new DataType[2];
      types[0] = getReferenceDataType(targetNS);
      index = 1;
    }
    // Any other case
    else {
      types = new DataType[1];   
    }

    if (intypes) {
      types[index] = getDataType(attr.typeSpec(), targetNS, comp);
    }
    else {
      types[index] = getDataType(attr.typeSpec(), targetNS, comp);
    }

    return types;
  }
        
     
     

  /**
   * Helper method to get the DataType for the ParamDef given that it
   * exists in the targetNS and that the DataType is defined in the
   * CorbaComponent.
   * 
   * @param pDef  The ParamDef to generate the DataType from.
   * @param targetNS  The targetNS in which this DataType exists.
   */
  public static DataType getDataType(ParamDef pDef, 
                                     String targetNS, 
                                     CorbaComponent comp){
    return getDataType(pDef.typeSpec(), targetNS, comp);
  }

  /**
   * Helper method to get the DataType for the TypeSpecDef given that it
   * exists in the targetNS and that the DataType is defined in the
   * CorbaComponent.
   * 
   * @param typeSpec  The TypeSpecDef to generate the DataType from.
   * @param targetNS  The targetNS in which this DataType exists.
   */
  public static DataType getDataType(TypeSpecDef typeSpec, 
                                     String targetNS, 
                                     CorbaComponent comp){
    // The name is worked out here and only used if the type falls through to the generic
    // CorbaDataType at the end.
    String fqn = getFQN(typeSpec);
    return getDataType(typeSpec, targetNS, comp, fqn);
  }
  
  /**
   * Helper method to get the DataType for the TypeSpecDef given that it
   * exists in the targetNS, that the DataType is defined in the
   * CorbaComponent, and that the fully qualified name of the
   * TypeSpecDef is provided (which sometimes has to by passed as it is
   * dependent on other options).
   * 
   * @param typeSpec  The TypeSpecDef to generate the DataType from.
   * @param targetNS  The targetNS in which this DataType exists.
   * @param comp  The CorbaComponent to look for locally defined types.
   * @param fqn  The fully qualified name of the TypeSpecDef that this
   *             method is to create the DataType for.
   */
  public static DataType getDataType(TypeSpecDef typeSpec,
                                     String targetNS,
                                     CorbaComponent comp,
                                     String fqn) {
        
    // Check for basic types and return using the CorbaBaseType.
    if (typeSpec.type == TypeSpecDef.BASETYPE ||
        typeSpec.type == TypeSpecDef.STRING ||
        typeSpec.type == TypeSpecDef.WSTRING) {

        //Check if type "char" or "AnyType" has been used. 
        if (typeSpec.type == TypeSpecDef.BASETYPE) {
            // Only this type-code branch is cast to BaseTypeDef; for codes 3 and 4 no base type is
            // read.
            int type = ((BaseTypeDef) typeSpec).baseType;
            if  (type == BaseTypeDef.CHAR) {
                _hasChar = true;
            } else if (type == BaseTypeDef.ANY) {
                _hasAny = true;
            } else if (type == BaseTypeDef.OBJECT) {
            	// This base type is mapped to an object reference instead of a CorbaBaseType.
            	return new CorbaDataType(targetNS, "ObjectReference", typeSpec, true);
            }
        }
        return new CorbaBaseType(typeSpec, targetNS);
        
    } else if (isInterface(typeSpec, comp)) {
        
        //If the TypeSpecDef is an Interface, then 
        //return a reference to an interface.              
        return new CorbaDataType(targetNS,"ObjectReference",typeSpec,true);

    } else if(isTypeDefedType(typeSpec, comp.getSymbolTable())){
        
        // For a TypeDef, recursively call to find the base-type.
		return getTypeDefedType(targetNS, typeSpec, comp);
    } 
      
    else {
        return new CorbaDataType(targetNS,fqn,typeSpec,false);
    }
  }

  /**
   * No type spec is attached, unlike references built from an interface TypeSpecDef.
   */
  public static DataType getReferenceDataType(String targetNS) {
    return new CorbaDataType(targetNS,"ObjectReference",null,true);
  }
  

  
  /**
   * Returns false only for base type 0; every other type, including non-base ones, counts as
   * having a return value. Also records char and any use as a side effect.
   */
  public static boolean hasReturnType(TypeSpecDef typeSpec) {
       
        if (typeSpec.type == TypeSpecDef.BASETYPE) {
            int type = ((BaseTypeDef)typeSpec).baseType;
            
            if  (type == BaseTypeDef.CHAR) {
                _hasChar = true;
            } 
            
            if (type == BaseTypeDef.ANY) {
                _hasAny = true;
            } else if (type == BaseTypeDef.VOID) {
                return false;
            }
        }
        
        return true;       
    }

    public static boolean hasAny() {
        return _hasAny;
    }
    
    public static boolean hasChar() {
        return _hasChar;
    }
    
    /**
     * Get fully qualified name of a definition
     *
     * @param definition - definition to get FQN
     */
    public static String getFQN(Def definition) {
        String name = null;

        if (definition.enclosedBy() == null) {
            name = definition.name();
        } else {
            name = definition.enclosedBy().fullyQualifiedName(definition.name());
        }

        // Example: "/Bank/Account" becomes "Bank.Account".
        return fqnToWsdlFQN(name);
    }

    public static String getFQN(SymTab table, String definitionName) {
        return fqnToWsdlFQN(table.fullyQualifiedName(definitionName));
    }

    public static String fqnToWsdlFQN(String name) {

        // Requires a non-empty name, since charAt(0) throws on an empty string. Only one leading
        // slash is removed.
        if (name.charAt(0) == '/') {
            name = name.substring(1);
        }


        return name.replace('/', '.');
    }

    public static boolean isTypeDefedType(TypeSpecDef typeSpec, CorbaComponent comp) {
        return isTypeDefedType(typeSpec, comp.getSymbolTable());
    }
    
    /**
     * Check if a TypeSpecDef is, or names, a typedef.
     *
     * @param typeSpec - TypeSpecDef to check
     */
    public static boolean isTypeDefedType(TypeSpecDef typeSpec, SymTab table) {

        if (typeSpec.type == TypeSpecDef.SCOPEDNAME)
            return true;

        String fqn = getFQN(typeSpec);
        // Rebuilds the slash form the symbol table is keyed by: "Bank.Account" is looked up as
        // "/Bank/Account".
        Symbol sym = table.get("/" + fqn.replace('.', '/'));
        
        if ((sym != null) && (sym.type == Symbol.TYPEDEF)){
            return true;
        }        
        
        return false;
    }
        
    /**
     * Looks for types that are defined locally as a TypeDef.  If the base type is a TypeDef
     * then this method will search that TypeDef till a non-Typedef type is found, and the
     * DataType of that underlying type is returned.  Returns null if the type is not in the
     * symbol table.
     */

    public static DataType getTypeDefedType(String targetNS, TypeSpecDef typeSpec, CorbaComponent comp){
        // Follows a chain of typedefs by recursion until the target is no longer a typedef.
        SymTab table = comp.getSymbolTable();
        String fqn = getFQN(typeSpec);
        Symbol sym = table.get("/" + fqn.replace('.', '/'));                  
        if (sym != null) { 
            if(sym.type == Symbol.TYPEDEF) {
                        TypeDef tDef = (TypeDef)sym.defn;    
                        if(isTypeDefedType(tDef.typeSpec(), table)){
                            return getTypeDefedType(targetNS, tDef.typeSpec(), comp);
                        }
                        else{                        
                            // these kinds keep the typedef's name, others take the underlying name
                            if (tDef.typeSpec().type != TypeSpecDef.ARRAY && tDef.typeSpec().type != TypeSpecDef.SEQUENCE){
                                fqn = getFQN(tDef.typeSpec());
                            }                                                   
                            return getDataType(tDef.typeSpec(), targetNS, comp, fqn); 
                        }
                    }        
            // A symbol that exists but is not a typedef keeps the name of the spec passed in.
            return new CorbaDataType(targetNS,fqn,typeSpec,false);
        }
        return null;
    }
        
            

    /**
     * Check if a TypeSpecDef names an interface.
     *
     * @param typeSpec - TypeSpecDef to check
     */
    public static boolean isInterface(TypeSpecDef typeSpec, CorbaComponent comp) {

        return isInterface(typeSpec, comp.getSymbolTable());
    }

    public static boolean isInterface(TypeSpecDef typeSpec, SymTab table) {

        String fqn = getFQN(typeSpec);
        Symbol sym = table.get("/" + fqn.replace('.', '/'));
        
        if ((sym != null) && (sym.type == Symbol.INTERFACE)){
            return true;
        }
        
        return false;
    }  


    
}
