package com.jalmedex.utils.cache;

/**
 * an interface for classes that wish to be called from the Cache.
 * so this helper can create new instances, reset the state
 * of cached instances, or dispose of items that are no longer needed.
 */
public interface CacheHelper {

	/**
	 * create a new instance of the item being cached
	 * @return an instance of the underlying item 
	 */
	public Object create();
	
	/**
	 * Called when a cached item is leased again from the cache
	 * @param o the object to reset for later use
	 */
	public void reset(Object o);
	
	/**
	 * Called when the item is being purged from the cache
	 * @param o the object to dispose
	 */
	public void dispose(Object o);
}
