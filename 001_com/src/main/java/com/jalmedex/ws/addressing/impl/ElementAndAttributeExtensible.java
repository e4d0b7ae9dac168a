/*
 * Adds element extensibility to the attribute handling of AttributeExtensibleImpl by delegating to
 * an ElementExtensibleImpl. The delegate is created, with this object's provider, only when the
 * first element is added. Until then, getElements, getElementCount and removeElement return an
 * empty iterator, zero and false without creating it. clone, equals and hashCode combine the
 * inherited attribute behaviour with the delegate's.
 */
package com.jalmedex.ws.addressing.impl;

import com.jalmedex.utils.TypeUtils;
import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.ElementExtensible;

import java.util.Iterator;

import org.w3c.dom.Element;

public class ElementAndAttributeExtensible
        extends AttributeExtensibleImpl implements ElementExtensible
{

    // constructor

    public ElementAndAttributeExtensible(AddressingProvider provider)
    {
        super(provider);
    }

    // implementation of ElementExtensible

    public Iterator getElements()
    {
        return elementExtensible ==null?
                TypeUtils.EMPTY_ITERATOR : elementExtensible.getElements();
    }

    public void addElement(Element element)
    {
        ensureElementExtensible();
        elementExtensible.addElement(element);
    }

    public boolean removeElement(Element element)
    {
        return (elementExtensible!=null) &&
                elementExtensible.removeElement(element);
    }

    public int getElementCount()
    {
        return elementExtensible ==null? 0: elementExtensible.getElementCount();
    }

    // implementation of Cloneable

    public Object clone()
    {
        ElementAndAttributeExtensible clone =
                (ElementAndAttributeExtensible) super.clone();
        if (elementExtensible !=null)
        {
            // The delegate is cloned so that the copy's element store is separate from this
            // object's store.
            clone.elementExtensible =
                    (ElementExtensible) elementExtensible.clone();
        }
        return clone;
    }

    // utils

    private void ensureElementExtensible()
    {
        if (elementExtensible ==null)
        {
            // Using getProvider ties the delegate to the same provider as this object.
            elementExtensible = new ElementExtensibleImpl(getProvider());
        }
    }

    // implementation of Object

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ElementAndAttributeExtensible that = (ElementAndAttributeExtensible) o;

        if (elementExtensible != null ?
                !elementExtensible.equals(that.elementExtensible) :
                that.elementExtensible != null)
            return false;

        return true;
    }

    public int hashCode()
    {
        int result = super.hashCode();
        // Multiplies the attribute hash by 29 before adding the delegate's hash; for example, an
        // attribute hash of 2 and a delegate hash of 5 give 63.
        result = 29 * result +
                (elementExtensible != null ? elementExtensible.hashCode() : 0);
        return result;
    }

    // instance data

    private ElementExtensible elementExtensible;
}
