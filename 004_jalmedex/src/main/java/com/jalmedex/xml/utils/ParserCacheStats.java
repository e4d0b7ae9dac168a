/*
 * Counters for a parser pool, changed by DOMUtils and SAXUtils while they hold their cache locks;
 * DOMUtils counts its validating and non-validating caches in one shared instance.
 */
package com.jalmedex.xml.utils;

import java.io.Serializable;

/**
 * Stores information about a cache of DocumentBuilders or SAXParsers.
 */
class ParserCacheStats implements Serializable {
  String name;
  int hits;
  int misses;
  int size;
  int maxSize;
  int onLease;
  int inCache;

  public ParserCacheStats() {
  }

  public ParserCacheStats(String name) {
    this.name = name;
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
   * A lease served from the pool moves one parser from inCache to onLease; miss, return, then hit
   * leaves misses=1, hits=1, size=1, onLease=1, inCache=0.
   */
  public void cacheHit() {
    hits++;
    onLease++;
    inCache--;
  }

  public void cacheMiss() {
    misses++;
    size++;
    onLease++;
    if (size > maxSize) {
      maxSize = size;
    }
  }

  public void cacheReturn() {
    inCache++;
    onLease--;
  }

  public String toString() {

    return "ParserCacheState:" + name +
          ": hits=" + hits +
          ",misses=" + misses +
          ",size=" + size +
          ",maxSize=" + maxSize +
          ",onLease=" + onLease +
          ",inCache=" + inCache;
  }

}
