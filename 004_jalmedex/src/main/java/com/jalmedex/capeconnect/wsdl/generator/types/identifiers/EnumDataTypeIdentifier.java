package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.BuiltInDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.EnumDataType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Enumeration Java classes are identified, and can then be mapped to
 * an appropriate DataType instance. The class must define a single,
 * protected or private constructor that takes the base type of the
 * enumeration. The class must also define getValue, fromValue and
 * fromString conversion methods to and from the values allowed in
 * the enumeration.
 */
public class EnumDataTypeIdentifier extends AbstractDataTypeIdentifier
{
    /**
     * Set of invalid type names which cannot be used as enumeration's
     * base types.
     */
    private static final Set INVALID_TYPES;
    
    /**
     * Array defining the signature for a method with a String as the
     * only parameter.
     */
    private static final Class[] STRING_PARAM;

    static {
      // Entries are compared against the schema name of the root built-in type, not the type found
      // directly for the constructor parameter.
      Set _temp = new HashSet(5);
      
      _temp.add("boolean");
      _temp.add("dateTime");
      _temp.add("QName");
      _temp.add("base64Binary");
      _temp.add("hexBinary");
      
      INVALID_TYPES = Collections.unmodifiableSet(_temp);
    }

    /**
     * Determine if the given class is a JAX-RPC enum, and if so, return the
     * corresponding DataType instance.
     * 
     * @param schemaName
     * @param factory
     * @param cls
     * @return corresponding DataType, or null if it was not recognized
     *         as a JAX-RPC enum.
     */
    public DataType mapType(String schemaName, DataTypeFactory factory, Class cls) {
        // Null means the class is not a JAX-RPC enumeration. IllegalArgumentException means it is
        // one, but its base type is not allowed.
        DataType result = null;
        
        if(isJaxRpcEnum(cls)) {
            result = new EnumDataType(
                factory.getTargetNamespace(),
                schemaName, cls, getEnumType(cls, factory),
                false
            );
        }
        
        return result;
    }
    
    /**
     * Determine if the given Java class represents a valid JAX-RPC
     * enumeration. The class must define a single protected or private
     * constructor that must take one parameter of the enumeration's base
     * type, and it must define from/to methods to convert between the
     * base type and the java object instance.
     * 
     * @param cls
     * @return true if the class is defined as a JAX-RPC enumeration.
     */
    private boolean isJaxRpcEnum(Class cls) {
        // Interfaces, arrays and primitives cannot carry the required constructor and conversion
        // methods.
        if(cls.isInterface() || cls.isArray() || cls.isPrimitive()) return false;
        
        Constructor[] constructors = cls.getDeclaredConstructors();
        // Exactly one declared constructor is required. Any overload disqualifies the class.
        if(constructors == null || constructors.length != 1) return false;
        
        Constructor constructor = constructors[0];
        int access = constructor.getModifiers();
        // Public and package-private constructors are rejected.
        if(!Modifier.isProtected(access) && !Modifier.isPrivate(access)) return false;
        
        Class[] params = constructor.getParameterTypes();
        // The single constructor parameter defines the base type that all the conversion methods
        // are checked against.
        if(params == null || params.length != 1) return false;
    
        Class baseType = params[0];
        // A null parameter array makes getMethod look up a no-argument method.
        if(!hasMethod(cls, "getValue", null, baseType))     return false;
        // fromValue must take exactly the base type and return exactly the class under test.
        if(!hasMethod(cls, "fromValue", new Class[] {baseType}, cls)) return false;
        if(!hasMethod(cls, "fromString", STRING_PARAM, cls)) return false;
        
        return true;
    }
    
    /**
     * Determine if the given class has a method with the matching name
     * and signature, as well as a return value that exactly matches the
     * desired return type.
     * 
     * @param cls
     * @param name
     * @param params
     * @param returnType
     * @return true if the class defines a method with the required name
     *         params and return type.
     */
    private boolean hasMethod(Class cls, String name, Class[] params, Class returnType) {
        try {
            // getMethod finds only public methods, inherited ones included. A private or protected
            // converter fails the check.
            Method method = cls.getMethod(name, params);
            // The check uses identity, not assignability. A return type that is a subclass or
            // supertype of the one required does not match.
            return method.getReturnType() == returnType;
        }
        catch(NoSuchMethodException e) {
            return false;
        }
    }
    
    /**
     * Get the DataType instance for the JAX-RPC enumeration Java class
     * describing it's base type, based on the parameter of the class's
     * single declared constructor.
     * 
     * @param cls
     * @param factory
     * @return the base type of the enumeration
     */
    private DataType getEnumType(Class cls, DataTypeFactory factory) {
        // Indexing [0] is only valid after isJaxRpcEnum has confirmed exactly one constructor with
        // one parameter.
        Constructor constructor = cls.getDeclaredConstructors()[0];
        Class type = constructor.getParameterTypes()[0];

        DataType datatype = factory.getTypeByClass(type);
        // A base type that is not built-in, or whose root is listed in INVALID_TYPES, is rejected
        // here instead of being mapped.
        if(!isValidEnumType(datatype)) {
            throw new IllegalArgumentException (
                "Illegal JAX-RPC enumeration base type class: " + type.getName()
            );
        }
        return datatype;
    }

    /**
     * Determine if the given DataType represents a valid base type
     * for an enumeration. Only built-in types whose base type is not
     * listed in INVALID_TYPES are valid base types.
     * 
     * @param type
     * @return true if the type is a valid base type for an enumeration.
     */
    private boolean isValidEnumType(DataType type) {
        BuiltInDataType basetype = getBaseType(type);
        return basetype != null && !INVALID_TYPES.contains(basetype.getSchemaName());
    }
    
    /**
     * Get the built-in super type of the given type.
     * 
     * @param type
     * @return the BuiltInDataType found at the end of the super type hierarchy.
     *         Returns null if the type has a non-builtin super type.
     */
    private BuiltInDataType getBaseType(DataType type) {
        if(type == null) return null;
        // Stops the walk before anySimpleType, so anySimpleType is never returned as a base type.
        if(type == DataTypeFactory.anySimpleType) return null;
        if(type.isBuiltIn()) {
            // Recurses up the super types and keeps the highest built-in reached. For example,
            // with built-in B whose super is built-in X whose super is anySimpleType, the result
            // is X.
            BuiltInDataType builtin = getBaseType(type.getSuperType());
            return builtin == null ? (BuiltInDataType) type : builtin;
        }
        // A non-built-in type anywhere in the chain ends the walk with null.
        return null;
    }
    
    static { 
        // Any use of STRING_PARAM depends on this block having run.
        STRING_PARAM = new Class[] {
            String.class
        };
    }

}
