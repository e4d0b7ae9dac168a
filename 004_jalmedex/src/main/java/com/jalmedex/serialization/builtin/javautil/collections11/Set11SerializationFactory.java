/*
 * Plugs sets from com.sun.java.util.collections into CollectionSerializationFactory. It caches
 * that package's Set and HashSet classes and registers them with the set XML type. Items read back
 * are added one by one, and getIterator accepts either a java.util.Collection or a set from that
 * package.
 */
package com.jalmedex.serialization.builtin.javautil.collections11;

import com.jalmedex.serialization.SerializationConstants;
import com.jalmedex.serialization.builtin.javautil.CollectionSerializationFactory;
import com.sun.java.util.collections.Set;

import java.util.Collection;
import java.util.Iterator;

public class Set11SerializationFactory extends CollectionSerializationFactory {

    public Set11SerializationFactory() {
        super((collectionsSetClass!=null ? collectionsSetClass : (collectionsSetClass= classForName("com.sun.java.util.collections.Set"))),
              (collectionsHashSetClass!=null ? collectionsHashSetClass : (collectionsHashSetClass= classForName("com.sun.java.util.collections.HashSet"))),
              SerializationConstants.JALMEDEX_SET_TYPE);
    }
    static Class collectionsSetClass;
    static Class collectionsHashSetClass;

    /**
     * @see com.jalmedex.serialization.builtin.javautil.CollectionSerializationFactory#addItem(java.lang.Object,java.lang.Object)
     */
    public void addItem(Object collection, Object item) {
        // Set semantics drop an item equal to one already added.
        Set set = (Set)collection;
        set.add(item);
    }

    /**
     * @see com.jalmedex.serialization.builtin.javautil.CollectionSerializationFactory#getIterator(java.lang.Object)
     */
    public Iterator getIterator(Object obj) {
        // A java.util.Collection supplies a java.util.Iterator directly. Any other object is cast
        // to this package's Set, and its iterator is wrapped to match the return type.
        if(obj instanceof Collection) {
            return ((Collection)obj).iterator();
        } else {
            return new Collections11Iterator(((Set)obj).iterator());
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        } // end of try-catch
    }
}
