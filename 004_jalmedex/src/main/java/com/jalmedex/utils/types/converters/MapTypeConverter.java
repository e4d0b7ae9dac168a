package com.jalmedex.utils.types.converters;

import com.jalmedex.utils.TypeConverter;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * This class creates a map of the target type (or a TreeMap / HashMap for abstract
 * types) and copies the source entries into it.
 */
public class MapTypeConverter implements TypeConverter {

    static Class sortedMapClass;

    /**
     * convert from the value (if it is a Map) to the required type cls
     *
     * @throws IllegalArgumentException if the target type cannot be instantiated
     * or filled
     */
    public Object convert(Object value, Class cls) throws IllegalArgumentException {
        if (value == null) return null;
        if (!(value instanceof Map)) return null;
        // A concrete target is built with its no-arg constructor, so its default ordering applies
        // to the copied entries.
        if (!cls.isInterface() && !Modifier.isAbstract(cls.getModifiers())) {
            try {
                Map result = (Map) cls.newInstance();
                result.putAll(((Map) value));
                return result;
            } catch (Throwable t) {
                throw new IllegalArgumentException("failed to convert value of type " + value.getClass().getName() +
                        " to type " + cls.getName());
            }
        } else {
            Map result;
            // SortedMap and its sub-interfaces get a TreeMap (or a ConcurrentSkipListMap for the
            // concurrent one). Keys must be mutually comparable, or the constructor's
            // ClassCastException escapes unwrapped.
            if (((sortedMapClass == null) ? (sortedMapClass = classForName("java.util.SortedMap")) : sortedMapClass).isAssignableFrom(cls)) {
                if (cls.isAssignableFrom(TreeMap.class)) {
                    result = new TreeMap(((Map) value));
                } else {
                    result = new ConcurrentSkipListMap(((Map) value));
                }
            } else if (ConcurrentMap.class.isAssignableFrom(cls)) {
                result = new ConcurrentHashMap(((Map) value));
            } else {
                // fall through to HashMap
                result = new HashMap(((Map) value));
            }
            return result;
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
