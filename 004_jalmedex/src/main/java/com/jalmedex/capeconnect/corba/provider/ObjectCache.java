package com.jalmedex.capeconnect.corba.provider;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * ObjectCache object to store and cache real objects for future lookup. This
 * caches references to any Object under a key. Objects are removed on a FIFO
 * basis for future performance gain, and hence only a certain amount remain
 * in the cache.
 *
 */
public class ObjectCache
{
    /**
     * logger
     */
    private static final Logger logger =
    LogControl.getLogger(ObjectCache.class);
    /**
     * I18N resource helper
     */
    private static final I18NHelper resources =
    I18NHelper.getInstance(ObjectCache.class);

    /*
     * Implementation notes: This uses a hashmap with linked list to act as FIFO queue
     */


    /**
     * hashmap to store the reference objects on a key
     */
    protected Map        _referenceSet;
    /**
     * Linked list to keep track of arrivals for pushing onto hashmap
     */
    protected LinkedList _arrivals;
    /**
     * current size of cache
     */
    protected int        _currentSize;
    /**
     * maximum size of cache
     */
    protected final int  _maxSize;

    /**
     * Creates a new ObjectCache object
     *
     * @param limit the maximum size for the Object Cache
     */
    public ObjectCache ( int limit )
    {
        if (logger.isDebugEnabled())
            logger.debug("Creating ObjectCache with limit:" + limit);
        _maxSize      = limit;
        _currentSize  = 0;
        // The map starts with capacity limit; a negative limit makes HashMap throw
        // IllegalArgumentException.
        _referenceSet = (Map) new HashMap(_maxSize);
        _arrivals     = new LinkedList();
    }

    /**
     * put a new reference into the store using the key
     *
     * @param key the key to use for retieval
     * @param obj the object
     */
    synchronized public void put ( Object key, Object obj )
    {
        if (logger.isDebugEnabled())
            logger.debug("putting new entry: key:"+key+" obj:"+obj.toString());

        // check in case object just changed on an existing key
        if (_referenceSet.containsKey(key))
        {
            if (logger.isDebugEnabled())
                logger.debug("entry exists already - removing old entry:");

            // Removing first drops the key's old place in the arrival queue, so a re-put key
            // counts as newest and the size stays correct.
            remove( key );
        }

        // put object and push key on linked list queue for future removal
        _referenceSet.put(key,obj);
        _arrivals.addLast(key);
        // _currentSize always equals the number of keys in _arrivals and in the map.
        _currentSize++;

        if (logger.isDebugEnabled())
            logger.debug("Entry added, current size:"+_currentSize);

        // Runs after the new entry is in, so with limit 0 the entry just added is evicted at once
        // and the cache stays empty.
        forceLimit();
    }

    /**
     * Get the object from store for the key
     *
     * @param key the key to retrieve using
     *
     * @return the Object from the cache
     */
    synchronized public Object get ( Object key )
    {
        return _referenceSet.get(key);
    }

    /**
     * remove the object from the cache
     *
     * @param key the key to remove the object with
     *
     * @return the removed object
     */
    synchronized public Object remove ( Object key )
    {
        if (logger.isDebugEnabled())
            logger.debug("removing entry using key:"+key);

        Object obj = null;

        // remove entry from the map and the linked list
        obj = _referenceSet.remove(key);
        // indexOf is linear in the number of entries. The size is lowered only when the key was
        // queued, keeping it equal to the queue length.
        int index = _arrivals.indexOf(key);
        if (index >= 0)
        {
            _arrivals.remove( index );
            _currentSize--;
        }

        return obj;
    }

    /**
     * empty the whole cache
     */
    synchronized public void clear ()
    {
        // dont just create a new hashmap here, the old one might be referenced elsewhere...
        Set keySet     = _referenceSet.keySet();
        // iterate over a copy, as remove() changes the key set
        Iterator iter  = new ArrayList(keySet).iterator();

        // remove all entries and let go of the referenced objects
        while ( iter.hasNext() )
        {
            remove(iter.next());
        }
    }

    /**
     * Removes the first entry if we have exceeded the max size.
     * This is based on a FIFO cache basis, such as contructed objects may
     * no longer be valid or no longer referenced in the service if earlier
     * than this point in the queue
     */
    private void forceLimit()
    {
        if (logger.isDebugEnabled())
            logger.debug("forcing limit with current size:"+_currentSize);

        // At most one entry is evicted, which is enough because each put adds at most one. For
        // example, with limit 2, putting a, b and c evicts a and leaves b and c.
        if (_currentSize > _maxSize)
        {
            if (logger.isDebugEnabled())
                logger.debug("removing first entry...");

            // removes the first entry
            _referenceSet.remove(_arrivals.removeFirst());
            _currentSize--;
        }
    }

    /**
     * toString of ObjectCache, this prints current hashmap and linked
     * list queue for debugging.
     *
     * @return the string value of cache
     */
    public String toString()
    {
        String s = "cache: " + _referenceSet.toString()+ " ";
        s+="arriv: ";

        Object[] keys = _arrivals.toArray();
        for (int i=0;i<keys.length;i++)
        {
            s+=keys[i]+",";
        }
        s+="\n";
        return s;
    }
}
