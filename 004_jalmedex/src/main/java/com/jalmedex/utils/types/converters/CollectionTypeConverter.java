package com.jalmedex.utils.types.converters;

import com.jalmedex.utils.TypeConverter;

import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * This class creates a suitable container for the source object and copies the
 * source elements into it. Abstract types that are not sets get an ArrayList.
 */
public class CollectionTypeConverter implements TypeConverter {

    /**
     * These are loaded lazily on first use. Threads racing here may both load a class, but they
     * get the same Class object.
     */
    static Class sortedSetClass;
    static Class treeSetClass;
    static Class setClass;
    static Class hashSetClass;
    static Class sortedMapClass;
    static Class treeMapClass;
    static Class arrayListClass;

    /**
     * convert from the value (if it is a Collection) to the required type cls
     *
     * @param value any object
     * @param cls the desired type
     *
     * @return an object of type cls. If the value is null or not a Collection,
     * returns null.
     */
    public Object convert(Object value, Class cls) throws IllegalArgumentException {
        if (value == null) return null;
        if (!(value instanceof Collection)) return null;
        Class targetClass = cls;
        if (cls.isInterface() || Modifier.isAbstract(cls.getModifiers())) {
            // choose an implementation class
            // check for SortedSet, Set, SortedMap, otherwise List
            if (((sortedSetClass == null) ? (sortedSetClass = classForName("java.util.SortedSet")) : sortedSetClass).isAssignableFrom(cls)) {
                targetClass = (treeSetClass == null) ? (treeSetClass = classForName("java.util.TreeSet")) : treeSetClass;
            } else if (((setClass == null) ? (setClass = classForName("java.util.Set")) : setClass).isAssignableFrom(cls)) {
                targetClass = (hashSetClass == null) ? (hashSetClass = classForName("java.util.HashSet")) : hashSetClass;
            } else if (((sortedMapClass == null) ? (sortedMapClass = classForName("java.util.SortedMap")) : sortedMapClass) == cls) {
                targetClass = (treeMapClass == null) ? (treeMapClass = classForName("java.util.TreeMap")) : treeMapClass;
            } else {
                // fall through to List
                targetClass = (arrayListClass == null) ? (arrayListClass = classForName("java.util.ArrayList")) : arrayListClass;
            }
        }

        try {
            // A concrete target needs an accessible no-arg constructor. A TreeSet needs mutually
            // comparable elements. Any failure becomes the IllegalArgumentException below, and the
            // cause is dropped.
            Collection result = (Collection) targetClass.newInstance();
            result.addAll(((Collection) value));
            return result;
        } catch (Throwable t) {
            throw new IllegalArgumentException("failed to convert value of type " + value.getClass().getName() +
                    " to type " + cls.getName());
        }
    }

    /**
     * Rethrows as an Error, since only java.util names are passed.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
