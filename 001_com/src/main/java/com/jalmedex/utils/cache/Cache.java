package com.jalmedex.utils.cache;

import com.jalmedex.utils.api.IDisposable;

import java.util.LinkedList;

/**
 * A general class for Caching objects in memory. This
 * can be used to save working objects for later fast
 * retrieval. The objects can be Soft Referenced (to allow
 * the GC to take the underlying elements) by using the SoftRefCache
 * class.
 */
public class Cache implements IDisposable {

	/**
	 * Holds wrapped entries with the most recently released at the front, so lease always reuses
	 * the newest one first.
	 */
	private LinkedList cache = new LinkedList();
	private CacheStats stats;
	private CacheHelper helper;
	private int maxSize;
	
	/**
	 * Constructor.
	 * 
	 * @param aName the name of this cache, only for debugging purposes
	 * @param aHelper the helper class responsible for creating new instances, or reseting ones that are reused from the cache.
	 */
	public Cache(String aName,CacheHelper aHelper) {
		this(aName,aHelper,0);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param aName the name of this cache, only for debugging purposes
	 * @param aHelper the helper class responsible for creating new instances, or reseting ones that are reused from the cache.
	 * @param aMaxSize the maximum number of objects that the cache will ever hold. When the cache is full, new
	 * objects returned to the cache via 'release(...)' will be automatically disposed of. 
	 */
	public Cache(String aName,CacheHelper aHelper,int aMaxSize) {
		this.stats = new CacheStats(aName);
		this.helper = aHelper;
		this.maxSize = aMaxSize;
	}

	
	/**
	 * request a new instance from the cache
	 * @return a new (or reused) "cached" instance
	 */
	public Object lease() {
		synchronized(this.cache) {
			// Entries that unwrap to null are dropped and the next is tried, so a miss is counted
			// only once the list is empty.
			while(this.cache.size()>0) {
				Object e = this.unwrapObject(this.cache.removeFirst());
				if(e!=null) {
					// found element
					this.helper.reset(e);
					this.stats.cacheHit();
					return e;
				}
			} 
			this.stats.cacheMiss();
		}
		// no hot cached elements, make a new one
		return this.helper.create();
	}

	/**
	 * release an instance to the cache for later retrieval.
	 * @param o the object to release
	 */
	public void release(Object o) {
		if(o==null) {
			return;
		}
		synchronized(this.cache) {
			// A maxSize of zero or less means no limit. For example, with maxSize 2 and two
			// entries held, a third release goes to the helper's dispose instead.
			if(this.maxSize <= 0 || this.cache.size() < this.maxSize) {
				this.stats.cacheReturn();
				this.cache.addFirst( this.wrapObject(o) );
				return;
			}
		}
		// we have reached our maximum cache size.
		// dont return any more objects to the cache,
		// just dispose of them instead.
		this.helper.dispose(o);
	}

	/**
	 * get the current size of the cache
	 * @return number of elements the this cache is holding
	 */
	public int size() {
		// Counts wrapped entries, which can include soft references whose object has already been
		// cleared.
		return this.cache.size();
	}
	
	/**
	 * get the name of this cache
	 * @return the name of the cache, used only for debugging
	 */
	public String getName() {
		return this.stats.name;
	}
	
	/**
	 * get a string representation of this cache
	 * @return the current stats for this cache. 
	 */
	public String dumpCacheStats() {
		return this.stats.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.jalmedex.utils.api.IDisposable#dispose()
	 */
	public void dispose() {
		synchronized(this.cache) {
			while(this.cache.size()>0) {
				// Entries that unwrap to null are discarded without being passed to the helper.
				Object o = this.unwrapObject(this.cache.removeFirst());
				if(o!=null) {
					this.helper.dispose( o );
				}
			} // while
		}
	}
	
	/**
	 * Wrap the given object to make it appear in the cache.
	 * By default this method simply inserts the given object
	 * in the cache without wrapping it.
	 * @param aObject the object to wrap
	 * @return the same object as passed in
	 */
	protected Object wrapObject(Object aObject) {
		return aObject;
	}
	
	/**
	 * Unwrap the given object to make using it. This is used
	 * when objects are leased from the cache. Returning null
	 * from this function forces the leasing of the next object
	 * from the cache. By default items are inserted directly into
	 * the cache, so we simply return here.
	 * @param aObject the object to be unwrapped
	 * @return the unwrapped object or null.
	 */
	protected Object unwrapObject(Object aObject) {
		return aObject;
	}
	
}
