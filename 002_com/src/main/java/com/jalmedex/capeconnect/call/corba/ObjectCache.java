package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/** Provides a cache which has a preset limit on number of entries.
 * For each new entry that would make the cache exceed its size limit,
 * the first entry will be removed. Both keys and objects can be of
 * any type.
 *
 **/

public class ObjectCache
{

  /** Internal datastructure for cache
   **/
  protected Map _referenceSet;

  /** Internal datastructure for keeping track of order
   **/
  protected LinkedList _arrivals;

  /** The current number of entries in the cache.
   **/
  protected int _currentSize;

  /** The maximum number of entries allowed in the cache.
   **/
  protected final int _maxSize;

  /** Initialises the cache
   * @param limit The maximum number of entries allowed in this cache.
   **/
  public ObjectCache(int limit)
  {
     if (logger.isDebugEnabled())
        logger.debug("Creating ObjectCache with limit:"+limit);

     _maxSize = limit;
     _currentSize = 0;
     // A negative limit makes this HashMap constructor throw IllegalArgumentException. With a
     // limit of 0, every put is evicted at once and the cache never holds anything.
     _referenceSet = new HashMap(_maxSize);
     _arrivals = new LinkedList();

     return;
  }


  /** Puts a new entry into the cache. If the cache would exceed
   * its size limit, the first entry is removed.
   * @param key The key to identify the object.
   * @param obj The object which will be added to the cache.
   **/
  public synchronized void put(Object key, Object obj)
  {

     if(logger.isDebugEnabled())
        logger.debug("putting new entry: key:"+key+" obj:"+obj.toString());

     // Removing the old entry first keeps each key in _arrivals at most once. It also moves a
     // re-put key to the newest position, so that key is evicted last.
     if (_referenceSet.containsKey(key))
     {
        if(logger.isDebugEnabled())
          logger.debug("entry exists already - removing old entry:");

        remove(key);
     }

     // add to the cache
     _referenceSet.put( key, obj);
     // and store in the list of arrivals
     _arrivals.addLast(key);
     // update size
     _currentSize++;

     if(logger.isDebugEnabled())
        logger.debug("Entry added, current size:"+_currentSize);

     // A put adds at most one entry, so evicting at most one here keeps _currentSize at or below
     // _maxSize. Example: with limit 2, putting A, B and C in order leaves B and C.
     forceLimit();

     return;
   }


  /**
   * Fetches the the object from the cache which is identified by the key.
   *
   * @param key The key to identify the object.
   *
   * @return The the object associated with the key or null,
   * if this object is not in the cache.
   */
  public synchronized Object get(Object key)
  {
    return _referenceSet.get(key);
  }

  /**
   * Removes the object from the cache which is identified by the key.
   *
   * @param key The key to identify the object to be removed.
   * @return The the object associated with the key or null,
   * if there is no such object in the cache.
   */
  public synchronized Object remove(Object key)
  {
    // The count drops only when the key was in _arrivals, so removing an absent key leaves
    // _currentSize unchanged.
    Object obj = null;

    if(logger.isDebugEnabled()){
      logger.debug("removing entry using key:"+key);
    }

    // try and remove from the reference set
    obj = _referenceSet.remove(key);

    // remove from the current list of arrivals and decrement current size
    if (_arrivals.remove(key))
      _currentSize--;

    return obj;
  }

  /**
   * Removes first, oldest entry from the cache if
   * the current size is greater than the maximum size.
   */
  private void forceLimit()
  {
    if(logger.isDebugEnabled()){
       logger.debug("forcing limit with current size:"+_currentSize);
    }

    if (_currentSize > _maxSize )
      {

       if(logger.isDebugEnabled()){
          logger.debug("removing first entry...");
       }

        // remove from the the reference set
       _referenceSet.remove(_arrivals.removeFirst());

       // update the current size
       _currentSize--;
     }

    return;
  }


   /**
   * @see java.lang.Object#toString()
   */
  public String toString(){

  String s = "cache: "+_referenceSet.toString()+" ";

  s= s+"arriv: ";

  Object arr[] = _arrivals.toArray();

  for(int i=0; i < arr.length; i++){
    s = s+arr[i]+",";
  }
  s = s+'\n';

  return s;
  }


  static
  {
    // This assigns the final logger, named after the class's fully qualified name.
    logger = LogControl.getLogger (ObjectCache.class.getName());
  }

  /**
   *Use this for all logging operations
   */
  protected final static  Logger logger ;
}
