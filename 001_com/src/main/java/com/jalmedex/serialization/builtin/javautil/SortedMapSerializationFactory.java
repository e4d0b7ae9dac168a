package com.jalmedex.serialization.builtin.javautil;

import com.jalmedex.serialization.SerializationConstants;

import java.util.SortedMap;
import java.util.TreeMap;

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
    private static final long serialVersionUID = 8558581612263915335L;

    /**
     * Construct factory.
     */
    public SortedMapSerializationFactory() {
        // Handles SortedMap, creating a TreeMap when the requested class cannot be used, and keeps
        // the plain map schema type, so the XML matches MapSerializationFactory's.
        super(SortedMap.class, TreeMap.class, SerializationConstants.JALMEDEX_MAP_TYPE);
    }
}
