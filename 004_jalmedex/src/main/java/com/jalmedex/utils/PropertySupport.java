package com.jalmedex.utils;

import java.util.Iterator;

/**
 * A name-keyed store whose values are arbitrary objects. getProperty must return null for a name
 * that was never set. getPropertyNames returns a raw Iterator, so callers cast each name
 * themselves.
 */
public interface PropertySupport
{
	/**
	 * Sets a property on this component. Property values are objects.
	 * 
	 * @param name
	 *            the name of the property whose value is to be set.
	 * @param value
	 *            the new value to set the property to.
	 */
	public void setProperty(String name, Object value);

	/**
	 * Retrieves a property from this node.
	 * 
	 * @param name
	 *            the name of the property whose value is to be retrieved
	 * @return the currently set value for the property. Null if the property
	 *         has not been set.
	 */
	public Object getProperty(String name);

	/**
	 * Removes a property from this node.
	 * 
	 * @param name
	 *            the name of the property to be cleared.
	 */
	public void removeProperty(String name);

	/**
	 * Does the supplied property name exist.
	 * 
	 * @param name
	 *            the name of the property whose existence is to be checked.
	 */
	public boolean containsProperty(String name);

	/**
	 * Removes all properties from this node.
	 */
	public void removeAllProperties();

	/**
	 * Returns an iteration of all the property names current set.
	 * 
	 * @return An iterator containing all the set property names.
	 */
	public Iterator getPropertyNames();
}
