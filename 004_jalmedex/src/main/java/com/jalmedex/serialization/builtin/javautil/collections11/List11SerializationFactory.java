/*
 * Plugs lists from com.sun.java.util.collections into CollectionSerializationFactory, which drives
 * writing each item and reading them back. The constructor resolves that package's List and
 * ArrayList classes once, caches them in static fields and registers them with the list XML type.
 * addItem appends each read item, and getIterator wraps the list's own iterator so it is returned
 * as a java.util.Iterator.
 */
package com.jalmedex.serialization.builtin.javautil.collections11;

import com.jalmedex.serialization.SerializationConstants;
import com.jalmedex.serialization.builtin.javautil.CollectionSerializationFactory;
import com.sun.java.util.collections.List;

import java.util.Iterator;

/**
 * Serializes lists from the com.sun.java.util.collections package as the JalmeDex list type,
 * creating an ArrayList from that package on read.
 */
public class List11SerializationFactory extends CollectionSerializationFactory {

    public List11SerializationFactory() {
        super((collectionsListClass!=null ? collectionsListClass : (collectionsListClass= classForName("com.sun.java.util.collections.List"))),
              (collectionsArrayListClass!=null ? collectionsArrayListClass : (collectionsArrayListClass= classForName("com.sun.java.util.collections.ArrayList"))),
              SerializationConstants.JALMEDEX_LIST_TYPE);
    }
    static Class collectionsListClass;
    static Class collectionsArrayListClass;

    /**
     * @see com.jalmedex.serialization.builtin.javautil.CollectionSerializationFactory#addItem(java.lang.Object,java.lang.Object)
     */
    public void addItem(Object collection, Object item) {
        // Items are appended in read order, so the list keeps the order they were written in.
        List list = (List)collection;
        list.add(item);
    }

    /**
     * @see com.jalmedex.serialization.builtin.javautil.CollectionSerializationFactory#getIterator(java.lang.Object)
     */
    public Iterator getIterator(Object obj) {
        return new Collections11Iterator(((List)obj).iterator());
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        } // end of try-catch
    }
}
