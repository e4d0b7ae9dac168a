package com.jalmedex.serialization.builtin.javautil;

import com.jalmedex.serialization.SerializationConstants;

/**
 * Serialization factory that handles {@link java.util.SortedSet}
 * to/from XML elements.
 * <p>
 * Example XML:
 * <pre>
 * &lt;jalmedex:letters jalmedex:type="ext:JalmeDexSet"&gt;
 * &nbsp;  &lt;jalmedex:item&gt;a&lt;/jalmedex:item&gt;
 * &nbsp;  &lt;jalmedex:item&gt;b&lt;/jalmedex:item&gt;
 * &nbsp;  &lt;jalmedex:item&gt;c&lt;/jalmedex:item&gt;
 * &lt;/jalmedex:letters&gt;
 * </pre>
 *
 */
public class SortedSetSerializationFactory extends SetSerializationFactory {

    /**
     * Classes filled in by loadClass on first use and reused afterwards.
     */
    static Class sortedSetClass;
    static Class treeSetClass;

    /**
     * Construct factory.
     */
    public SortedSetSerializationFactory() {
        // Handles SortedSet, with TreeSet as the implementation class and JALMEDEX_SET_TYPE as
        // the schema type.
        super(sortedSetClass == null ? (sortedSetClass = loadClass("java.util.SortedSet")) : sortedSetClass, treeSetClass == null ? (treeSetClass = loadClass("java.util.TreeSet")) : treeSetClass, SerializationConstants.JALMEDEX_SET_TYPE);
    }

    /**
     * Turns a missing class into an Error, so callers need not handle a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
