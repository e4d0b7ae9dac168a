package com.jalmedex.capeconnect.wsdl.generator.model.impl;

import com.jalmedex.capeconnect.wsdl.generator.args.ArgumentRetriever;
import com.jalmedex.capeconnect.wsdl.generator.model.Operation;
import com.jalmedex.capeconnect.wsdl.generator.model.PortType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;

import java.lang.reflect.Method;

/**
 * Implementation of the port type system model based on the
 * information from an interface class.
 * 
 */
public class ClassPortTypeImpl extends PortTypeImpl {

    // Instance members.

    /** The associated class. */
    private Class cls;


    /**
     * Creates a port type from a class for both generating classes and
     * interpreting classes.
     * 
     * @param names The name set to use for knowing if the port type name
     * is unique. Also should be used for any contained entities that also
     * need to be subject to duplicate name detection.
     * @param cls The class of the interface.
     * @param messageNames The set of message names to generate message
     * names against.
     * @param methods The set of methods for the operations of the
     * port type or <code>null</code> if an empty port type.
     * @param usePortTypeName If <code>true</code> then the name
     * of the port type should be used in the name of all operations.
     * @param allowDuplicates If <code>true</code> then duplicate names
     * are allowed in the port type operations.
     * @param allowOneways If <code>true</code> then one-way operations
     * are allowed.
     * @param typefactory The type pool to use for ensuring uniqueness
     * of data types in a definition and for the centralization of the
     * serialization mechanism.
     * @param argRetriever The argument retriever for getting parameter
     * names for call operations.
     */
    public ClassPortTypeImpl(NamesSet names, Class cls, NamesSet messageNames,
                             Method[] methods, boolean usePortTypeName,
                             boolean allowDuplicates, boolean allowOneways,
                             DataTypeFactory typefactory, 
                             ArgumentRetriever argRetriever) {

        // A null name makes the port type name come from the class name.
        this(names, null, cls, messageNames, methods, usePortTypeName,
             allowDuplicates, allowOneways, typefactory, argRetriever);

    } // constructor


    /**
     * Creates a port type from a class for both generating classes and
     * interpreting classes.
     * 
     * @param names The name set to use for knowing if the port type name
     * is unique. Also should be used for any contained entities that also
     * need to be subject to duplicate name detection.
     * @param name The name of the port type or <code>null</code> to
     * create based on the class name.
     * @param cls The class of the interface.
     * @param messageNames The set of message names to generate message
     * names against.
     * @param methods The set of methods for the operations of the
     * port type or <code>null</code> if an empty port type.
     * @param usePortTypeName If <code>true</code> then the name
     * of the port type should be used in the name of all operations.
     * @param allowDuplicates If <code>true</code> then duplicate names
     * are allowed in the port type operations.
     * @param allowOneways If <code>true</code> then one-way operations
     * are allowed.
     * @param typefactory The type pool to use for ensuring uniqueness
     * of data types in a definition and for the centralization of the
     * serialization mechanism.
     * @param argRetriever The argument retriever for getting parameter
     * names for call operations.
     */
    public ClassPortTypeImpl(NamesSet names, String name,
                             Class cls, NamesSet messageNames, 
                             Method[] methods, boolean usePortTypeName,
                             boolean allowDuplicates, boolean allowOneways,
                             DataTypeFactory typefactory, 
                             ArgumentRetriever argRetriever) {

        // Get the name of the port type and super class.

        super(names, name == null ? getName(cls) : name, cls.getName());

        // The class is stored before the operations are built, so it is already set when this port
        // type is handed to each operation.
        setComponentClass(cls);

        // Null methods give null operations, not an empty array.
        setOperations(
            createOperations(
                methods, messageNames,
                usePortTypeName, allowDuplicates, allowOneways,
                typefactory, argRetriever)
        );
        
    } // ClassPortTypeImpl


    /**
     * Sets the component class.
     * 
     * @param cls The component class implementing this port type.
     */
    protected void setComponentClass(Class cls) {
        this.cls = cls;
    } // setComponentClass
    

    /**
     * Returns the component class implementing this port type.
     *
     * @return The component class.
     */
    public Class getComponentClass() {
        return this.cls;
    } // getComponentClass


    // Static methods.
    
    /**
     * Gets the name of the port type based on the given class.
     * 
     * @param cls The interface class to determine the name of.
     * 
     * @return The name of the interface represented by the class.
     */
    protected static String getName(Class cls) {

        // Strips the package and then every '$'. For example, "com.x.Outer$Inner" becomes
        // "OuterInner".
        String name = cls.getName();

        int lastdot = name.lastIndexOf('.');
        // A class in the default package has no dot and keeps its whole name.
        if( lastdot != -1 ) {
            name = name.substring(lastdot + 1);
        }

        // If we have inner classes in the name then the doller signs
        // need to be removed.
        name = removeInnerClassDollers(name); 

        return name;

    } // getName
    

    // Private static methods.
    
    /**
     * Removes all doller signs for an inner class.
     * <p>
     * a$b$c becomes abc
     *
     * @param name the name to process.
     *
     * @return The class name with all doller signs removed.
     */
    private static String removeInnerClassDollers(String name) {

        // Copies the text between successive '$' signs. For "a$b$c" the loop appends "a" and "b",
        // and the final append adds "c".
        int lastdoller = 0;
        int nextdoller = name.indexOf('$');
        if( nextdoller == -1 ) {
            // Returns the same string when there is nothing to remove.
            return name;
        }

        // The original length is enough capacity, because characters are only removed.
        StringBuffer buf = new StringBuffer(name.length());
        do {
            buf.append(name.substring(lastdoller, nextdoller));
            lastdoller = nextdoller + 1;
            nextdoller = name.indexOf('$', lastdoller);
        } while( nextdoller != -1 );
        // Adds the text after the last '$'. This is empty when the name ends in '$'.
        buf.append(name.substring(lastdoller));

        return buf.toString();

    } // removeInnerClassDollers


    /**
     * Creates the operations for the port type given the set of methods.
     * The set of methods need to be available for the lifetime of
     * the port type as the port type uses them in creating its operations.
     * 
     * @param methods The set of methods for the operations or
     * <code>null</code> if an empty port type.
     * @param messageNames The set of message names to generate message
     * names against.
     * @param usePortTypeName If <code>true</code> then the name
     * of the port type should be used in the name of all operations.
     * @param allowDuplicates If <code>true</code> then duplicate names
     * are allowed in the port type operations.
     * @param allowOneways If <code>true</code> then one-way operations
     * are allowed.
     * @param typefactory The type pool to use for ensuring uniqueness
     * of data types in a definition and for the centralization of the
     * serialization mechanism.
     * @param argRetriever The argument retriever for getting parameter
     * names for call operations.
     * 
     * @return The operations for the port type.
     */
    protected Operation[] createOperations(Method[] methods,
                                           NamesSet messageNames,
                                           boolean usePortTypeName,
                                           boolean allowDuplicates,
                                           boolean allowOneways,
                                           DataTypeFactory typefactory, 
                                           ArgumentRetriever argRetriever) {

        // A null method set gives null rather than an empty array.
        if( methods == null ) {
            return null;
        }

        // Passing this port type makes its name part of each operation's naming. Null leaves the
        // operation name alone.
        PortType porttype = usePortTypeName ? this : null;
        // One names set is shared by all operations of this port type, so names are unique only
        // within it. Null turns off duplicate detection.
        NamesSet names = allowDuplicates ? null : new NamesSet(methods.length);

        Operation[] operations = new Operation[methods.length];

        // Operations keep the order of the given methods.
        for( int i = 0; i < operations.length; i++ ) {
            operations[i] = createOperation(methods[i], names, messageNames, 
                                        allowOneways, porttype, typefactory, 
                                        argRetriever);
        }

        return operations;

    } // createOperations


    /**
     * Creates an operation from the given method.
     * 
     * @param method The method that encapsulates the operation.
     * @param names The name set for ensuring unique operations names or
     * null if duplicates are allowed.
     * @param messageNames The name set for ensuring unique message names.
     * @param allowOneways If <code>true</code> then one-way operations
     * are allowed.
     * @param porttype The port type if we are to use the port type name
     * in the operation name or <code>null</code> for just the operation
     * name only.
     * @param factory The type pool to use for ensuring uniqueness
     * of data types in a definition and for the centralization of the
     * serialization mechanism.
     * @param argRetriever The argument retriever for getting parameter
     * names for call operations.
     * 
     * @return The operation representing the method.
     */
    protected Operation createOperation(Method method, NamesSet names,
                                        NamesSet messageNames,
                                        boolean allowOneways,
                                        PortType porttype,
                                        DataTypeFactory factory, 
                                        ArgumentRetriever argRetriever) {

        // messageNames is shared with the other port types built from the same component, so
        // message names stay unique across all of them.
        return new MethodOperationImpl(
            names, porttype, messageNames,  method, factory, argRetriever,
            allowOneways
        );

    }

} // class ClassPortTypeImpl
