/*
 * Collects items one at a time into a growable array of a given array class's component type, then
 * returns an array sized to the number of items added. Storage goes through
 * java.lang.reflect.Array so that primitive component types work as well.
 */
package com.jalmedex.serialization.types.impl;

import com.jalmedex.serialization.types.ArrayBuilder;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.utils.I18NHelper;

import java.lang.reflect.Array;

public class ArrayBuilderImpl implements ArrayBuilder {

    static Class javaTypeFactoryClass;

    /**
     * Messages are looked up through the JavaTypeFactory class, which is loaded once by name and
     * kept in the static field.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(
            (javaTypeFactoryClass == null ? (javaTypeFactoryClass = loadClass("com.jalmedex.serialization.types.JavaTypeFactory")) : javaTypeFactoryClass));

    private Object array; // cannot be declared Object[] else primitive arrays can't be created
    private int size;
    private int capacity;
    private Class compClass;
    
    public ArrayBuilderImpl(Class targetArray, int capacity,
            boolean strillyUseCapacity) throws TypesException {
        if (targetArray == null || !targetArray.isArray())
            throw new TypesException(resources.msg(
                    "serialization.types.impl.array.class", targetArray == null ? "null"
                            : targetArray.getName()));
        compClass = targetArray.getComponentType();
        // Unless strict use is asked for, a capacity outside 0 to 49 becomes 50. A request of 200
        // or -1 gives 50, while 10 stays 10.
        this.capacity = (strillyUseCapacity || (capacity >= 0 && capacity < 50)) ? capacity
                : 50;
        array = Array.newInstance(compClass, this.capacity);
    }

    public int addItem(Object item) throws TypesException {
        if (size == capacity) {
            // a zero capacity would never grow by doubling
            capacity = Math.max(1, capacity << 1);
            Object temp = Array.newInstance(compClass, capacity);
            System.arraycopy(array, 0, temp, 0, size);
            array = temp;
        }
        // Array.set unwraps a wrapper object into a primitive slot, for example an Integer into an
        // int array.
        Array.set(array, size++, item);
        return size;
    }

    public Object getValue() throws TypesException {
        // When the buffer is exactly full it is returned as it is. Otherwise, for example with 3
        // items in a capacity of 50, a new array of length 3 is copied out.
        if (size == capacity) {
            return array;
        }
        Object temp = Array.newInstance(compClass, size);
        System.arraycopy(array, 0, temp, 0, size);
        return temp;
    }

    static Class loadClass(String clsName){
        try{return Class.forName(clsName);}
        catch(ClassNotFoundException e){throw new NoClassDefFoundError(e.getMessage());}
    }

}
