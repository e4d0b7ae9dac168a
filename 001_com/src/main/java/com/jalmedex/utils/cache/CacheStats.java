package com.jalmedex.utils.cache;

import java.io.Serializable;

/*package*/ class CacheStats implements Serializable {
	/**
	 * Cache updates these counters only inside its list lock. size counts instances created on
	 * misses, and maxSize is its high-water mark, never lowered here.
	 */
	String name;
	int hits;
	int misses;
	int size;
	int maxSize;
	int onLease;
	int inCache;
	
	/**
	 * no arg constructor.
	 */
	public CacheStats() {
	}
	
	/**
	 * constructor
	 * @param aName set the name / id associated with this cache
	 */
	public CacheStats(String aName) {
		this.name = aName;
	}
	
	public int getHits() {
		return hits;
	}
	public int getMisses() {
		return misses;
	}
	public int getSize() {
		return size;
	}
	public int getMaxSize() {
		return maxSize;
	}
	public int getOnLease() {
		return onLease;
	}
	public int getInCache() {
		return inCache;
	}
 
	/**
	 * the cache was hit, an item was leased from the cache
	 */
	public void cacheHit() {
		this.hits++;
		this.onLease++;
		this.inCache--;
	}
	
	/**
	 * the cache was not hit, a new instance was created
	 */
	public void cacheMiss() {
		this.misses++;
		this.size++;
		this.onLease++;
		// Keeps the highest value size has reached.
		if(size > maxSize) {
			maxSize = size;
		}
	}
	
	/**
	 * an item was returned to the cache
	 */
	public void cacheReturn() {
		this.inCache++;
		this.onLease--;
	}

	/**
	 * get a string representation of this state of this cache
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("ParserCacheState:")
			.append(this.name)
			.append(": hits=").append(hits)
			.append(",misses=").append(misses)
			.append(",size=").append(this.size)
			.append(",maxSize=").append(maxSize)
			.append(",onLease=").append(onLease)
			.append(",inCache=").append(inCache);
		return sb.toString();
	}
}
