/*
 * Stores named properties in a map that stays null until the first setProperty, so every reader
 * treats a null map as holding no properties.
 */
package com.jalmedex.utils;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base implementation of {@link PropertySupport}: named properties kept in a
 * map that is created on the first <code>setProperty</code>.
 */
public class DefaultPropertySupport implements PropertySupport, Serializable
{
	private Map properties;

	public DefaultPropertySupport()
	{
	}

	public void setProperty(String name, Object value)
	{
		// The map is created lazily with a small initial capacity, and a later put with the same
		// name replaces the old value.
		if (properties == null)
			properties = new HashMap(7);
		properties.put(name, value);
	}

	public Object getProperty(String name)
	{
		return properties == null ? null : properties.get(name);
	}

	public void removeProperty(String name)
	{
		if (properties != null)
			properties.remove(name);
	}

	public boolean containsProperty(String name)
	{
		return properties != null && properties.containsKey(name);
	}

	public void removeAllProperties()
	{
		if (properties != null)
			properties.clear();
	}

	public Iterator getPropertyNames()
	{
		// The iterator runs over the live key set, so changing properties while iterating fails
		// fast with ConcurrentModificationException.
		return properties == null ? Collections.EMPTY_SET.iterator() : properties.keySet().iterator();
	}
}
