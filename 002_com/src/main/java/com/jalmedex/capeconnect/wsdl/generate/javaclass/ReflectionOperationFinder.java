package com.jalmedex.capeconnect.wsdl.generate.javaclass;

import com.jalmedex.capeconnect.wsdl.generate.Operation;
import com.jalmedex.capeconnect.wsdl.generate.OperationArgument;
import com.jalmedex.capeconnect.wsdl.generate.OperationFinder;
import com.jalmedex.capeconnect.wsdl.generate.doclets.ArgumentRetriever;
import com.jalmedex.capeconnect.wsdl.generate.impl.MethodOperation;
import com.jalmedex.capeconnect.wsdl.generate.types.DataType;
import com.jalmedex.capeconnect.wsdl.generate.types.DataTypeFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Uses Reflection to create Operation objects for a given class.
 *
 */
public class ReflectionOperationFinder implements OperationFinder {
    
    /**
     * Never null; the constructor rejects null.
     */
    private final Class cls;
    private Operation[] operations;
    private Set allTypes = new HashSet();
    private Set declspecTypes = new HashSet();
    private DataTypeFactory dataFactory;
    private ArgumentRetriever argRetriever;
    
    /**
     * Operations whose keys compare equal are kept once by the TreeSet. The first one added wins:
     * the class's own methods come before its interfaces, and those before its superclass. So the
     * most derived declaration is the one exposed.
     */
    private Comparator comparator = new OperationComparator();
    
    /**
     * Keys are "name" for no-argument methods and "name:type,type" using Class.getName for each
     * parameter. "name:*" matches any parameter list. For example, main(String[]) is
     * "main:[Ljava.lang.String;".
     */
    private static final Set excludedMethods;
    
    static {
        excludedMethods = new HashSet();
        excludedMethods.add("main:[Ljava.lang.String;");
        excludedMethods.add("wait");
        excludedMethods.add("wait:long");
        excludedMethods.add("wait:long,int");
        excludedMethods.add("equals:java.lang.Object");
        excludedMethods.add("hashCode");
        excludedMethods.add("notify");
        excludedMethods.add("notifyAll");
        excludedMethods.add("toString");
        excludedMethods.add("clone");
        excludedMethods.add("finalize");
        excludedMethods.add("getClass");
        // EJB lifecycle methods
        excludedMethods.add("ejbCreate:*");
        excludedMethods.add("ejbActivate");
        excludedMethods.add("ejbPassivate");
        excludedMethods.add("ejbPostCreate:*");
        excludedMethods.add("ejbLoad");
        excludedMethods.add("ejbStore");
    }
    
    public ReflectionOperationFinder(DataTypeFactory factory, Class cls,
                                     ArgumentRetriever argRetriever) {
        
        if (cls == null)
            throw new IllegalArgumentException("cannot find methods on null class");
        this.cls = cls;
        this.dataFactory = factory;
        this.argRetriever = argRetriever;
    }
    
    /**
     * @return the public declared methods of this class, its interfaces
     *  and superclasses.
     */
    public Operation[] getOperations() {
        
        // Built on the first call. Later calls return the same array.
        if (operations == null) {
            Collection opColl = new TreeSet(comparator);
            
            // recurse into the superinterfaces and supers of this class.
            findMethods(cls, opColl);
            
            operations = (Operation[])opColl.toArray(new Operation[opColl.size()]);
        }
        
        return operations;
    }
    
    /**
     * @return all types used in this class.
     */
    public Iterator getTypes() {
        // Called only for its side effect of building the operations first.
        getOperations();
        
        return allTypes.iterator();
    }
    
    /**
     * @return types defined in "declspec" fields.
     */
    public Iterator getDeclSpecTypes() {
        // Called only for its side effect of building the operations first.
        getOperations();
        
        return declspecTypes.iterator();
    }
    
    /** recursive search */
    protected void findMethods(Class cls, Collection operations) {
        
        // have to add additional types first. Note: will have been
        // added to dataFactory by here.
        addAdditionalTypes(cls);
        
        // java.* is defunct.
        if (cls.getName().startsWith("java")) return;
        
        // get all public methods.
        Method[] declared = cls.getDeclaredMethods();
        // getDeclaredMethods also returns non-public methods, hence the public check below.
        // Inherited methods are reached only through the recursion.
        int size = declared == null ? 0 : declared.length;
        for (int i = 0; i < size; i++) {
            Method method = declared[i];
            if (Modifier.isPublic(method.getModifiers())) {
                addMethod(operations, method);
            }
            // check for the additionalTypes method
            else if ("additionalTypes".equals(method.getName())) {
                // The created operation is discarded and never added, so only its constructor's
                // effects matter.
                new MethodOperation(dataFactory, cls.getName(), method, argRetriever);
            }
        }
        
        // recurse into any super-interfaces
        Class[] interfaces = cls.getInterfaces();
        size = interfaces == null ? 0 : interfaces.length;
        for (int i = 0; i < size; i++) {
            findMethods(interfaces[i], operations);
        }
        
        // recurse into the superclasses.
        Class superClass = cls.getSuperclass();
        // Interfaces have no superclass, so recursion along them stops after their own
        // super-interfaces.
        if (superClass != null) {
            findMethods(superClass, operations);
        }
    }
    
    /* Find any additional types using the correct convention
     * (see getStaticTypedField for more info)
     */
    protected void addAdditionalTypes(Class cls) {
        
        // Only a static field of exactly type DataType[] qualifies. The array class is loaded once
        // and cached.
        DataType[] addDataTypes = (DataType[]) getStaticTypedField(cls, "additionalDataTypes",
                                                                   dataTypeArrayClass==null?(dataTypeArrayClass=loadClass("[Lcom.jalmedex.capeconnect.wsdl.generate.types.DataType;")):dataTypeArrayClass, true);
        if (addDataTypes != null) {
            addDataTypesFromArray(addDataTypes);
        }
        
        Class[] addTypes = (Class[]) getStaticTypedField(cls, "additionalTypes",
                                                         classArrayClass==null?(classArrayClass=loadClass("[Ljava.lang.Class;")):classArrayClass, true);
        if (addTypes != null) {
            addTypesFromArray(addTypes);
        }
    }
    
    /** The means by which the convention is enforced.
     * @param cls the java Class being examined.
     * @param fieldName the name of the field, eg. 'additionalTypes'.
     * @param type the exact expected type of the field.
     *
     * @param includeNonPublic if true will  include non-public fields.
     *
     * @return the static property, or null if it has an invalid name, type or is
     *  not static.
     */
    public static Object getStaticTypedField(Class cls, String fieldName,
                                             Class type, boolean includeNonPublic) {
        
        Object result = null;
        try {
            Field field = cls.getDeclaredField(fieldName);
            // The type is compared by identity, so a field declared as a subtype or as Object is
            // ignored. getDeclaredField sees only this class's own fields. Each class in the
            // hierarchy is examined separately by findMethods.
            if (field != null
                && field.getName().equals(fieldName)
                && (type == field.getType())
                && Modifier.isStatic(field.getModifiers())) {
                // non-public fields are allowed, just read their values directly.
                if (includeNonPublic && !Modifier.isPublic(field.getModifiers())) {
                    // If this fails, field.get below throws, the outer catch swallows it, and null
                    // is returned.
                    try { field.setAccessible(true); }
                    catch(Exception ex) { ex.printStackTrace(); }
                }
                // A null instance is valid here because the field is static.
                result = field.get(null);
            }
        }
        catch(Exception ex2) { /* do nothing, field not found */ }
        
        return result;
    }
    
    /**
     * Add data types from the specified array.
     */
    protected void addTypesFromArray(Class[] array) {
        if (array != null) {
            DataTypeFactory factory = getTypeFactory();
            for (int i = 0; i < array.length; i++) {
                Class cls = array[i];
                if (cls != null) {
                    // The return value is ignored. Only the lookup's effect on the factory
                    // matters.
                    factory.getTypeByClass(cls);
                }
            }
        }
    }
    
    /**
     * Add data types from the specified array.
     * <p>
     * Does not overwrite data types already mapped to the same java class.
     * </p>
     */
    protected void addDataTypesFromArray(DataType types[]) {
        if (types != null) {
            DataTypeFactory factory = getTypeFactory();
            String factoryNS = factory.getTargetNamespace();
            
            Map schemaMap = factory.getDataTypeClassMap();
            
            for (int i = 0; i < types.length; i++) {
                DataType type = types[i];
                if (type != null) {
                    String typeNS = type.getTargetNamespace();
                    // Types from other namespaces are skipped, as are types with no namespace.
                    if (factoryNS.equals(typeNS)) {
                        Class javaType = type.getJavaType();
                        if (javaType != null) {
                            // get the mapped data type.
                            DataType existing = (DataType)schemaMap.get(javaType.getName());
                            if (existing == null) {
                                factory.addDataType(type);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Adds an operation for the method to the collection unless the method
     * is excluded.
     */
    protected void addMethod(Collection operations, Method method) {
        if (!isMethodExcluded(method)) {
            Operation op = new MethodOperation(dataFactory,
                                               this.cls.getName(), method, argRetriever);
            operations.add(op);
        }
    }
    
    protected Class getRepresentedClass() {
        return this.cls;
    }
    
    protected ArgumentRetriever getArgumentRetriever() {
        return this.argRetriever;
    }
    
    protected DataTypeFactory getTypeFactory() {
        return this.dataFactory;
    }
    
    /** @return true if the method must not be exposed as an operation. */
    boolean isMethodExcluded(Method method) {
        String methodName = method.getName();
        
        // try the wildcard name first.
        String signature = methodName +":*";
        // The wildcard is checked first, so "ejbCreate:*" excludes ejbCreate whatever its
        // parameters.
        boolean excluded = excludedMethods.contains(signature);
        
        if (!excluded) {
            signature = methodName;
            Class[] params = method.getParameterTypes();
            // With no parameters the key is the bare name, for example "wait". wait(long,int)
            // gives "wait:long,int".
            if (params != null && params.length > 0) {
                StringBuffer buf = new StringBuffer(128);
                buf.append(methodName).append(':');
                String comma = "";
                for (int i=0; i < params.length; i++) {
                    buf.append(comma).append(params[i].getName());
                    comma = ",";
                }
                signature = buf.toString();
            }
            
            // now we can try to locate the real signature.
            excluded = excludedMethods.contains(signature);
        }
        
        return excluded;
    }
    
    static Class dataTypeArrayClass;
    static Class classArrayClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Compares Operations for ordinality. Provides a sequence so that reflection
     * retrieved methods in a pseudo-random sequence come out in a repeatable order.
     * <p>
     * Each Operation is serialised to a String from its name, parameter count
     * and parameter types.
     * The Strings are compared in alpha-numeric ordinal order.
     * </p>
     */
    public static class OperationComparator implements Comparator {
        
        /**
         * Keys are cached per Operation for the life of this comparator, one per finder, so each
         * is built once despite repeated comparisons.
         */
        private Map operationMap = new HashMap();
        
        public OperationComparator() {
        }
        
        /** Obtains the compareable Strings from the Operations and compares them. */
        public int compare(Object o1, Object o2) {
            return getOperationKey((Operation)o1).compareTo(getOperationKey((Operation)o2));
        }
        
        protected String getOperationKey(Operation operation) {
            String result = (String)operationMap.get(operation);
            if (result == null) {
                int paramCount = operation.getArgumentCount();
                // estimate the space needed for the param types.
                String name = operation.getName();
                // This is only an initial capacity: the name, 5 for the count and colon, and 12
                // per parameter. For example, "add" with 2 parameters gives 3+5+24=32, and the
                // buffer grows if needed.
                StringBuffer buf = new StringBuffer(name.length()+5+(12*paramCount));
                // The key orders by name, then count, then parameter types with no separator. For
                // example, add(int,int) gives "add2:intint".
                buf.append(name).append(paramCount).append(':');
                
                for (int i=0; i < paramCount; i++) {
                    OperationArgument arg = operation.getArgument(i);
                    Class argClass = arg.getType().getJavaType();
                    // A parameter with no Java type contributes the text "null", so such
                    // operations still get a stable key.
                    buf.append(argClass == null ? "null" : argClass.getName());
                }
                result = buf.toString();
                
                operationMap.put(operation, result);
                return result;
            }
            return result;
        }
    }
}
