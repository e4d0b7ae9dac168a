package com.jalmedex.ws.addressing;

import java.io.Serializable;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * This interface is provided by all of the native AddressingProperties types
 * that can possibly define extension elements.
 *
 */
public interface ElementExtensible extends Serializable, Cloneable
{
    Iterator getElements();

    /**
     * Extension children are held as DOM elements.
     */
    void addElement(Element element);

    boolean removeElement(Element element);

    int getElementCount();

    /**
     * Redeclared so clone is public here, not protected as on Object.
     */
    Object clone();
}
