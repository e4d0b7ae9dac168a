package com.jalmedex.utils.cache;

import java.lang.ref.SoftReference;

/**
 * A implementation of a Cache that stores all elements
 * via SoftReferences
 */
public class SoftRefCache extends Cache {

	/**
	 * Constructor.
	 * 
	 * @param aName the name of this cache, only for debugging purposes
	 * @param aHelper the helper class responsible for creating new instances, or reseting ones that are reused from the cache.
	 */	
	public SoftRefCache(String aName, CacheHelper aHelper) {
		super(aName, aHelper);
	}

	/**
	 * Constructor.
	 * 
	 * @param aName the name of this cache, only for debugging purposes
	 * @param aHelper the helper class responsible for creating new instances, or reseting ones that are reused from the cache.
	 * @param aMaxSize the maximum number of objects that the cache will ever hold. When the cache is full, new
	 * objects returned to the cache via 'release(...)' will be automatically disposed of. 
	 */	
	public SoftRefCache(String aName, CacheHelper aHelper, int aMaxSize) {
		super(aName, aHelper, aMaxSize);
	}

	/* (non-Javadoc)
	 * @see com.jalmedex.utils.cache.Cache#unwrapObject(java.lang.Object)
	 */
	protected Object unwrapObject(Object aObject) {
		// Every entry was stored by wrapObject, so the cast holds. get returns null once the
		// collector has cleared the referent, which makes Cache skip this entry.
		SoftReference sr = (SoftReference)aObject;
		return sr.get();
	}

	/* (non-Javadoc)
	 * @see com.jalmedex.utils.cache.Cache#wrapObject(java.lang.Object)
	 */
	protected Object wrapObject(Object aObject) {
		// The soft reference lets idle objects be reclaimed under memory pressure, and such
		// objects never reach the helper's dispose.
		return new SoftReference(aObject);
	}

}
