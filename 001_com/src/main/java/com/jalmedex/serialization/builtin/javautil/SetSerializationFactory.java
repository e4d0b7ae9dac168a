package com.jalmedex.serialization.builtin.javautil;

import com.jalmedex.serialization.SerializationConstants;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Serialization factory that handles {@link java.util.Set}
 * to/from XML elements, creating a {@link HashSet} on read
 * unless a concrete set class is asked for.
 */
public class SetSerializationFactory extends CollectionSerializationFactory {

    public SetSerializationFactory() {
        this(Set.class, HashSet.class, SerializationConstants.JALMEDEX_SET_TYPE);
    }

    public SetSerializationFactory(Class aInterfaceClass, Class aDefaultClass, QName aXmlType) {
        super(aInterfaceClass, aDefaultClass, aXmlType);
    }

    public void addItem(Object collection, Object item) {
        ((Set)collection).add(item);
    }

    public Iterator getIterator(Object value) {
        return ((Set)value).iterator();
    }
}
