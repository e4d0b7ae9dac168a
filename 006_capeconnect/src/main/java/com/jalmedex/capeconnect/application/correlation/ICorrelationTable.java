package com.jalmedex.capeconnect.application.correlation;

import java.util.Collection;
import java.util.Map;

/**
 * The <code>ICorrelationTable</code> interface is used to define a map of 
 * asynchronous request ids for a single application. The correlation table 
 * must be thread-safe because asynchronous calls are received and then made
 * by different threads.
 */
public interface ICorrelationTable
{
	/**
	 * Creates an instance of the underlying table structure.
	 * @param name the name of the correlation table.
	 * @param properties the custom properties required to create the table.
	 * @throws Exception if an error occurs.
	 */
	@SuppressWarnings("unchecked")
	public void load(String name, Map properties)
	throws Exception;

	/**
	 * Closes and clears this table from memory.
	 * @throws Exception on error
	 */
	public void drop() throws Exception;

	/**
	 * Returns the name of this correlation table.
	 * @return the table name.
	 */
	public String getName();
	
	/**
	 * Creates an entry in the correlation table.
	 * @param key the unique id used to correlate a CallBack request
	 * with its response.
	 * @param entry an arbitrary object that can be used to retrieve values
	 * stored during an object request. 
	 */
	public void putEntry(Object key, Object entry);
	
	/**
	 * Removes an entry from the correlation table.
	 * @param key the unique id used to correlate a CallBack request
	 * with its response.
	 * @return the previous value associated with the specified key,
	 * or null if there was no mapping for the key.
	 */
	public Object removeEntry(Object key);
	
	/**
	 * Retrieves an entry from the correlation table.
	 * @param key the unique id used to correlate a CallBack request
	 * with its response.
	 * @return the value associated with the specified key, or null
	 * if key is not present.
	 */
	public Object getEntry(Object key);

	/**
	 * Retrieves all the entries contained in this map.
	 * @return a <code>Collection</code> of the values in this map<br>
	 * (an empty collection is returned is the map is empty).
	 */
	@SuppressWarnings("unchecked")
	public Collection getAllEntries();
	
	/**
	 * Returns the number of CallBack records (mappings) identified
	 * by the correlation table.
	 * @return the number of key-value mappings in this map.
	 */
	public int size();
	
	/**
	 * Clears this table.
	 */
	public void clear();
}
