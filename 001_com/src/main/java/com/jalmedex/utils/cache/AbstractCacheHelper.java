package com.jalmedex.utils.cache;

/**
 * An abstract implementation of the CacheHelper interface.
 * users need only implement a 'create()' method for a usable
 * instance.
 */
public abstract class AbstractCacheHelper implements CacheHelper {

	/* (non-Javadoc)
	 * @see com.jalmedex.utils.cache.CacheHelper#reset(java.lang.Object)
	 */
	public void reset(Object anObject) {}
	
	/* (non-Javadoc)
	 * @see com.jalmedex.utils.cache.CacheHelper#dispose(java.lang.Object)
	 */
	public void dispose(Object anObject) {}

}
