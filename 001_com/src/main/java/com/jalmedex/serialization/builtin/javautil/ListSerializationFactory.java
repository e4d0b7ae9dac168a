package com.jalmedex.serialization.builtin.javautil;

import com.jalmedex.serialization.SerializationConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Serialization factory that handles {@link java.util.List}
 * to/from XML elements, creating an {@link ArrayList} on read
 * unless a concrete list class is asked for.
 */
public class ListSerializationFactory extends CollectionSerializationFactory {

    public ListSerializationFactory() {
        super(List.class, ArrayList.class, SerializationConstants.JALMEDEX_LIST_TYPE);
    }

    public void addItem(Object collection, Object item) {
        ((Collection)collection).add(item);
    }

    public Iterator getIterator(Object value) {
        return ((Collection)value).iterator();
    }
}
