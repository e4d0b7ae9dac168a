/*
 * Maps a JAX-RPC holder class to the DataType of the Java type held in its public "value" field.
 * mapType first tests whether the class implements the Holder interface and returns null for
 * anything else. For a holder, getValueClass reads the field's type through reflection, the
 * factory looks that type up, and the holder class is recorded on the type it returns.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeIdentifier;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A DataTypeIdentifier for holder classes.
 */
public class HolderDataTypeIdentifier implements DataTypeIdentifier {

    /**
     * A holder with a public int field named value maps to the factory's DataType for int.class,
     * and that DataType then carries the holder class.
     */
    public DataType mapType(String schemaName, DataTypeFactory factory, Class clazz) {
        DataType type = null;

        if (isJavaTypeHolder(clazz)) {
            Class valueClass = getValueClass(clazz);
            type = factory.getTypeByClass(valueClass);
            // The holder is set only when it differs from the one already recorded, so mapping the
            // same holder again leaves the type unchanged.
            if (clazz != type.getJavaTypeHolder())
                type.setJavaTypeHolder(clazz);
        }

        return type;
    }

    private static final Class getValueClass(Class clazz) {
        try {
            // getField finds only public fields, including inherited ones, so a class with no
            // public field named value lands in the catch below.
            Field f = clazz.getField(VALUE_FIELD_NAME);
            int modifiers = f.getModifiers();

            if (!Modifier.isPublic(modifiers)) {
                throw new IllegalArgumentException(
                    "value" +
                    "is not a public field." +
                    clazz.getName() +
                    " is not a valid JAX-RPC holder class.");
            }

            return f.getType();
        } catch (NoSuchFieldException nsfe1) {
            // A holder class without a usable value field is rejected with
            // IllegalArgumentException rather than mapped to null.
            throw new IllegalArgumentException(
                "Can't find " +
                "value." +
                clazz.getName() +
                " is not a valid JAX-RPC holder class.");
        }
    }

    /**
     * Without the JAX-RPC Holder interface on the classpath, every call throws
     * NoClassDefFoundError, even for classes that are not holders.
     */
    public static boolean isJavaTypeHolder(Class clazz) {
        return javax.xml.rpc.holders.Holder.class.isAssignableFrom(clazz);
    }

    private static final String VALUE_FIELD_NAME = "value";

}
