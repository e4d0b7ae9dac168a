/*
 * Adapts either an Enumeration or an Iterator so it can be consumed through both interfaces.
 * Exactly one of the two fields is set, and a null argument to either constructor becomes the
 * shared empty iterator. Each method delegates to whichever field is set.
 */
package com.jalmedex.utils.collections;

import com.jalmedex.utils.TypeUtils;

import java.util.Enumeration;
import java.util.Iterator;

public class EnumerationIterator implements Iterator, Enumeration
{
    private Enumeration enumeration;
    private Iterator iterator;

    public EnumerationIterator(Enumeration anEnumeration)
    {
        if (anEnumeration == null)
            iterator = TypeUtils.EMPTY_ITERATOR;
        else
            enumeration = anEnumeration;
    }

    public EnumerationIterator(Iterator anIterator)
    {
        iterator = anIterator != null ?  anIterator : TypeUtils.EMPTY_ITERATOR;
    }

    public boolean hasNext()
    {
        return (iterator != null)
            ? iterator.hasNext() : enumeration.hasMoreElements();
    }

    public Object next()
    {
        return (iterator != null) ? iterator.next() : enumeration.nextElement();
    }

    public void remove()
    {
        // Removal works only over a wrapped Iterator, since an Enumeration has no way to remove.
        if (iterator != null)
            iterator.remove();
        else
            throw new UnsupportedOperationException("remove");
    }

    public boolean hasMoreElements()
    {
        return (enumeration != null)
            ? enumeration.hasMoreElements() : iterator.hasNext();
    }

    public Object nextElement()
    {
        return (enumeration != null) ? enumeration.nextElement() : iterator.next();
    }
}
