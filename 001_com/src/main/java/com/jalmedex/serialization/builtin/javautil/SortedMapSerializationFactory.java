package com.jalmedex.serialization.builtin.javautil;

import com.jalmedex.serialization.SerializationConstants;

/**
 * Serialization factory that handles {@link java.util.SortedMap} types
 * to/from XML elements.
 * <p>
 * Note that the schema representation for a serialized map is defined by
 * {@link SerializationConstants#JALMEDEX_MAP_TYPE}.
 * <p>
 * Example XML:
 * <pre>
 * &lt;jalmedex:myMap jalmedex:type="ext:JalmeDexMap"&gt;
 * &nbsp;  &lt;jalmedex:keyValuePair&gt;
 * &nbsp;&nbsp;  &lt;key&gt;Blue&lt;/key&gt;
 * &nbsp;&nbsp;  &lt;value&gt;Milk&lt;/value&gt;
 * &nbsp;  &lt;/jalmedex:keyValuePair&gt;
 * &lt;/jalmedex:myMap&gt;
 * </pre>
 *
 */
public class SortedMapSerializationFactory extends MapSerializationFactory {

    /**
     * Classes filled in by loadClass on first use and reused afterwards.
     */
    static Class sortedMapClass;
    static Class treeMapClass;

    /**
     * Construct factory.
     */
    public SortedMapSerializationFactory() {
        // Handles SortedMap, creating a TreeMap when the requested class cannot be used, and keeps
        // the plain map schema type, so the XML matches MapSerializationFactory's.
        super(sortedMapClass == null ? (sortedMapClass = loadClass("java.util.SortedMap")) : sortedMapClass, treeMapClass == null ? (treeMapClass = loadClass("java.util.TreeMap")) : treeMapClass, SerializationConstants.JALMEDEX_MAP_TYPE);
    }

    /**
     * This static copy hides the one in MapSerializationFactory and behaves the same.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
