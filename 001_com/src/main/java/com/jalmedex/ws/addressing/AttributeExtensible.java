package com.jalmedex.ws.addressing;

import java.io.Serializable;
import java.util.Iterator;

import javax.xml.namespace.QName;

/**
 * This interface is provided by all of the native AddressingProperties types
 * that can possibly define extension attributes.
 *
 */
public interface AttributeExtensible extends Serializable, Cloneable
{
    /**
     * Extension attributes are keyed by qualified name, so names from different namespaces stay
     * apart.
     */
    String setAttribute(QName name, String value);

    String getAttribute(QName name);

    String removeAttribute(QName name);

    Iterator getAttributeNames();

    int getAttributeCount();
}
