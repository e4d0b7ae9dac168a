package com.jalmedex.capeconnect.wsdl.generator.model.impl;

import com.jalmedex.capeconnect.wsdl.generator.args.ArgumentRetriever;
import com.jalmedex.capeconnect.wsdl.generator.model.Message;
import com.jalmedex.capeconnect.wsdl.generator.model.Operation;
import com.jalmedex.capeconnect.wsdl.generator.model.PortType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Base message system model implementation.
 * A message system model is a named collection of parts. Each part 
 * is an name and a data type.
 * 
 */
public class AbstractMessageImpl implements Message {

    /** The default name for a part. */
    protected static final String ARG_NAME_DEFAULT = "arg";


    // Instance members.
    
    /** The cached hashcode or -1. */
    private int hashcode = -1;

    /** The name. */
    private String name;

    /** The part names. */
    private String[] partnames;

    /** The part data types. */
    private DataType[] datatypes;

    /** The mapping between part name and data type. */
    private Map types;
    

    /**
     * Creates a message with no parts.
     * 
     * @param name The message name.
     * @param names The names to apply part name uniqueness to.
     */
    public AbstractMessageImpl(String name, NamesSet names) {

        // The stored name can differ from the requested one; see setName.
        setName(name, names);

    } // constructor


    /**
     * Creates a message with a set of parts.
     * 
     * @param name The message name.
     * @param names The names to apply part name uniqueness to.
     * @param partnames The part names.
     * @param datatypes The data types that the part names should
     * be associated with;
     */
    public AbstractMessageImpl(String name, NamesSet names, String[] partnames,
                               DataType[] datatypes) {

        setName(name, names);
        setTypes(partnames, datatypes);

    } // constructor


    /**
     * Sets the name of this message.
     * 
     * @param name The message name.
     * @param names The names to apply part name uniqueness to.
     */
    protected void setName(String name, NamesSet names) {

        // A names set may hand back a different name than the one requested, so callers should
        // read getName rather than keep the argument. A null set keeps the name unchanged.
        this.name = names == null ? name : names.getName(name);

    } // setName


    /**
     * Sets the part names and types.
     * 
     * @param partnames The part names.
     * @param datatypes The data types that the part names should
     * be associated with;
     */
    protected void setTypes(String[] partnames, DataType[] datatypes) {

        // A null types array means no parts, so both arrays are non-null after this call.
        this.datatypes = datatypes == null ? new DataType[0] : datatypes;

        if( partnames == null ) {
            // With no part names given, each part takes its type's schema name. Two parts of the
            // same type then share a name.
            this.partnames = new String[this.datatypes.length];
            for( int i = 0; i < this.partnames.length; i++) {
                this.partnames[i] = this.datatypes[i].getSchemaName();
            }
        } else {
            // The caller's array is kept as is, not copied.
            this.partnames = partnames;
        }

        // This runs after the null defaults, so a null name array always passes. The fields above
        // are already assigned when this throws.
        if( this.partnames.length != this.datatypes.length ) {
            throw new IllegalArgumentException(
                "The number of part names [" + this.partnames.length +
                "] has to match the number of data types [" + 
                this.datatypes.length + "].");
        }

        // The existing map is reused where possible. It is sized to the part count.
        this.types = clearMap(this.types, this.partnames.length);

        // With a duplicate part name, the later put replaces the earlier, so getPartType returns
        // the last type given for that name.
        for( int i = 0; i < this.partnames.length; i++ ) {
            this.types.put(this.partnames[i], this.datatypes[i]);
        }

    } // setTypes


    // Implements Message.
    
    /** @see Message#getName */
    public String getName() {
        return name;
    } // getName


    /** @see Message#getPartCount */
    public int getPartCount() {
        // The single-name constructor leaves datatypes unset, which counts as no parts.
        return datatypes == null ? 0 : datatypes.length;
    } // getPartCount


    /** @see Message#getPartNames */
    public String[] getPartNames() {
        // Returns the internal array, so callers share it with this message.
        return partnames;
    } // getPartNames


    /** @see Message#getDataTypes */
    public DataType[] getDataTypes() {
        return datatypes;
    } // getDataTypes


    /** 
     * Returns the type of the given part.
     * 
     * @param partname The part name.
     * 
     * @return The data type of the given part name or <code>null</code>
     * if none.
     */
    public DataType getPartType(String partname) {
        // Requires setTypes to have run, since types is only created there.
        return (DataType) types.get(partname);
    } // getPartType


    // Helper methods.
    

    /**
     * Returns the name for a method.
     * 
     * @param porttype The containing port type or <code>null</code> 
     * to just use the operation name.
     * @param operation The containing operation or <code>null</code> 
     * to just use the method name.
     * @param method The method for the operation.
     * 
     * @return The name of the message.
     */
    protected static String getName(PortType porttype,
                                    Operation operation, Method method) {

        String name = null;
        
        // A port type needs a non-null operation. The names are joined with no separator, e.g.
        // "Calc" and "add" give "Calcadd". The method name is used only when both are null.
        if( porttype == null ) {
            if( operation == null ) {
                name = method.getName();
            } else {
                name = operation.getName();
            }
        } else {
            name = porttype.getName() +
                   operation.getName();
        }

        return name;
        
    } // getName
    

    /**
     * Returns the names for the parameters of the method.
     *
     * @param method The method.
     * @param argRetriever The retriever for getting argument names.
     */
    protected static String[] getNames(Method method,
                                       ArgumentRetriever argRetriever) {

        Class[] parameters = method.getParameterTypes();

        // Names from the retriever are used as given. Their count is not checked against the
        // parameter count.
        String[] names = argRetriever.getArgumentNames(method);
        if( names == null ) {
            // Default names follow parameter position: three parameters give arg0, arg1 and arg2.
            names = new String[parameters.length];
            for( int i = 0; i < parameters.length; i++ ) {
                names[i] = new String(ARG_NAME_DEFAULT + i);
            }
        }

        return names;

    } // getNames


    /**
     * Creates the data types for the parameters of a method of the
     * given names. The ordering of the list will match that
     * of the parameters of the method.
     *
     * @param types The array of classes to create data types for.
     * @param factory The factory for creating data types.
     * 
     * @return The data types of the method.
     */
    protected static DataType[] getTypes(Class[] types,
                                         DataTypeFactory factory) {

        // The result keeps the order and length of the given classes. The factory is called once
        // per entry, repeats included.
        DataType[] datatypes = new DataType[types.length];
        for( int i = 0; i < types.length; i++ ) {
            datatypes[i] = factory.getTypeByClass(types[i]);
        }
        return datatypes;

    } // getTypes


    // Comparable/Object support methods.

    /**
     * Indicates whether some other object is "equal to" this one.
     * Two messages are equal if they have the same name and each of
     * the values of equals.
     *
     * @param obj The reference object with which to compare.
     *
     * @return <code>true</code> if this object is the same as the
     * passed object; <code>false</code> otherwise.
     */
    public boolean equals(Object obj) {

        // Only AbstractMessageImpl is checked, so messages of different subclasses can compare
        // equal.
        if( !(obj instanceof AbstractMessageImpl) ) {
            return false;
        }
        AbstractMessageImpl other = (AbstractMessageImpl) obj;

        if( !getName().equals(other.getName()) ) {
            return false;
        }

        String[] otherNames = other.getPartNames();
        // The same array reference, including both null, skips the element checks.
        if( this.partnames != otherNames) {
           if( this.partnames == null || otherNames == null ) {
                return false;
            }
            if( this.partnames.length != otherNames.length ) {
                return false;
            }
            for( int i = 0; i < this.partnames.length; i++ ) {
                if( !this.partnames[i].equals(otherNames[i]) ) {
                    return false;
                }
            }
        }

        DataType[] otherTypes = other.getDataTypes();
        if( this.datatypes != otherTypes) {
           if( this.datatypes == null ) {
                return false;
            }
            if( this.datatypes.length != otherTypes.length ) {
                return false;
            }
            // Data types count as equal when their schema names match. The type objects themselves
            // are not compared.
            for( int i = 0; i < this.partnames.length; i++ ) {
                String thisType = this.datatypes[i].getSchemaName();
                String otherType = otherTypes[i].getSchemaName();
                if( !thisType.equals(otherType) ) {
                    return false;
                }
            }
        }

        return true;

    } // equals


    /** 
     * Returns a hash code value for the object.
     *
     * @return The hash code value for the object.
     */
    public int hashCode() {

        // The hash is computed once and cached. A hash that really comes out as -1 is recomputed
        // on each call.
        if( this.hashcode == -1 ) {
            this.hashcode = this.name.hashCode();
            for( int i = 0; this.partnames != null && i < this.partnames.length; i++ ) {
                // XOR ignores order, so messages whose parts differ only in order hash alike. This
                // still agrees with equals, which is stricter.
                this.hashcode ^= this.partnames[i].hashCode();
            }
            for( int i = 0; this.datatypes != null && i < this.datatypes.length; i++ ) {
                this.hashcode ^= this.datatypes[i].getSchemaName().hashCode();
            }
        }

        return this.hashcode;

    } // hashCode


    /**
     * Compares this message with another message by name.
     *
     * @param o The message to compare with.
     *
     * @return The result of comparing the message names.
     */
    public int compareTo(Object o) {
        // Orders by name only, so two messages that equals treats as different can compare as 0. A
        // non-Message argument throws ClassCastException.
        return getName().compareTo(((Message) o).getName());
    } // compareTo


    // Additional methods.
    

    /**
     * Clears the given map if not <code>null</code>, else
     * returns a new hash map.
     * 
     * @param map The map to clear.
     * 
     * @return The given, cleared map or a new hash map if the
     * given map is <code>null</code>.
     */
    private Map clearMap(Map map) {
        // A capacity of -1 means the default HashMap capacity.
        return clearMap(map, -1);
    } // clearMap

    /**
     * Clears the given map if not <code>null</code>, else
     * returns a new hash map.
     * 
     * @param map The map to clear.
     * @param capacity The optional initial capacity of the hash map.
     * 
     * @return The given, cleared map or a new hash map if the
     * given map is <code>null</code>.
     */
    private Map clearMap(Map map, int capacity) {
        if( map == null ) {
            map = capacity == -1 ? new HashMap() : new HashMap(capacity);
        } else {
            try {
                // Some maps, such as unmodifiable ones, reject clear. A fresh HashMap then takes
                // the place of the given map.
                map.clear();
            } catch( UnsupportedOperationException e ) {
                // not all maps are created equal
                map = capacity == -1 ? new HashMap() : new HashMap(capacity);
            }
        }
        return map;
    } // clearMap

} // class AbstractMessageImpl
