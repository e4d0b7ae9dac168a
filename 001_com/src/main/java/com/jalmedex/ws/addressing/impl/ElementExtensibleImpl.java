package com.jalmedex.ws.addressing.impl;

import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.ElementExtensible;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Holds extension elements in the order they were added.
 */
public class ElementExtensibleImpl
        extends AddressingTypeImpl implements ElementExtensible
{

    // constructor

    public ElementExtensibleImpl(AddressingProvider provider)
    {
        super(provider);
    }

    // implementation of ElementExtensible

    public Iterator getElements()
    {
        return elements.iterator();
    }

    public void addElement(Element element)
    {
        elements.add(element);
    }

    public boolean removeElement(Element element)
    {
        return elements.remove(element);
    }

    public int getElementCount()
    {
        return elements.size();
    }

    // implementation of Cloneable

    public Object clone()
    {
        ElementExtensibleImpl clone = (ElementExtensibleImpl) super.clone();
        // The clone gets its own list; the DOM elements themselves are shared.
        clone.elements = new ArrayList(elements);
        return clone;
    }

    // implementation of Object

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return elements.equals(((ElementExtensibleImpl) o).elements);
    }

    public int hashCode()
    {
        return elements.hashCode();
    }

// instance data

    private List elements = new ArrayList();
}
