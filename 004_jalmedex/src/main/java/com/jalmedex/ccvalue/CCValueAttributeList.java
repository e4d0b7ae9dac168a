package com.jalmedex.ccvalue;

import java.io.Serializable;
import java.util.Iterator;

/**
 * A CCValueAttributeList is an editable list of key/value pairs
 * accessed through a get/set style interface.
 */
public interface CCValueAttributeList
    extends CCValueProvidable, Serializable
{
    /**
     * Names and values are plain strings, so the list stays serializable.
     */
    public abstract void setAttribute(String name,
                                      String value);

    public abstract String getAttribute(String name);

    /**
     * The raw Iterator yields Object, so callers cast each name themselves.
     */
    public abstract Iterator nameIterator();

    public abstract int size();
}
