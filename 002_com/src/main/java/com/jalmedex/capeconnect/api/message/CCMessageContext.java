package com.jalmedex.capeconnect.api.message;

import java.util.Iterator;

/**
 * CCMessageContext is a lightweight container for named properties
 * associated with a message.
 */
public interface CCMessageContext {

	/**
	 * Get a named property from the context.
	 */
	public Object get(String name);

	/**
	 * Set a named property, overwriting existing values.
	 */
	public void set(String name, Object value);

	/**
	 * Remove a named property and return the old value.
	 */
	public Object remove(String name);

	/**
	 * Creates a new context instance.
	 */
	public CCMessageContext newInstance();

	/**
	 * Create an iterator through all property names.
	 */
	public Iterator nameIterator();
}
