package com.jalmedex.serialization.builtin.javautil;

import com.jalmedex.serialization.SerializationConstants;

import java.util.SortedSet;
import java.util.TreeSet;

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
    private static final long serialVersionUID = -2047798911613178962L;

    /**
     * Construct factory.
     */
    public SortedSetSerializationFactory() {
        // Handles SortedSet, with TreeSet as the implementation class and JALMEDEX_SET_TYPE as
        // the schema type.
        super(SortedSet.class, TreeSet.class, SerializationConstants.JALMEDEX_SET_TYPE);
    }
}
