/*
 * Keeps objects in memory, each wrapped in an ExpirableEntry with its key and timeout, inside a
 * synchronized map. After init, a daemon Timer runs Reaper at a fixed interval. Reaper finds
 * entries whose isExpired returns true and removes them through remove, which also destroys the
 * stored object. Objects implementing ServiceLifecycle get destroy called; those implementing
 * IDisposable get dispose called. dispose stops the timer and removes every entry the same way, so
 * init must come before dispose and is not usable after it.
 */
package com.jalmedex.capeconnect.application.statestore.impl;

import com.jalmedex.capeconnect.application.statestore.ExpirableStore;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.api.IDisposable;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.rpc.server.ServiceLifecycle;

public class InMemoryStore
    implements ExpirableStore 
{
    private static final Logger logger = LogControl.getLogger(InMemoryStore.class);
    private static final I18NHelper resources = I18NHelper.getInstance(InMemoryStore.class);
    
    private static final int PRIME_CAPACITY = 347;
    public static final long DEFAULT_REAPER_INTERVAL_MILLIS = 30 * 1000; //30 seconds
    
    /**
     * Every value is an ExpirableEntry; getTargetFromEntry and Reaper cast to that type without
     * checking.
     */
    private Map synchronizedMap = Collections.synchronizedMap(CollectionsFactory.createMap(PRIME_CAPACITY));
    /**
     * The daemon thread does not keep the JVM alive if dispose is never called.
     */
    private Timer timer = new Timer(true);

    /**
     * Holds the last RuntimeException thrown by a Reaper run; volatile so other threads read the
     * latest value.
     */
    volatile Exception exceptionWhileReaping;


    /**
     * A convenient place for performing extra arrangement, e.g initialize timer   
     */
    public void init(long theReaperInterval)
    {
        long _reaperIntervalMillis = theReaperInterval;
        // Only negative values fall back to the default: init(-1) runs first after 30000 ms, then
        // every 30000 ms. Zero is kept, and Timer.schedule rejects a non-positive period with
        // IllegalArgumentException.
        if (_reaperIntervalMillis < 0)
        {
            _reaperIntervalMillis = DEFAULT_REAPER_INTERVAL_MILLIS;
        }
        timer.schedule(new Reaper(this), _reaperIntervalMillis, _reaperIntervalMillis);
    }

    /**
     * @return the associated object or null
     */
    public Object getById(Object aLookupKey)
    {
        // Expiry is not checked here, so an expired entry stays readable until the reaper removes
        // it.
        Object _result = synchronizedMap.get(aLookupKey);
        return getTargetFromEntry(_result);
    }


    public void put(Object aLookupKey, Object aTarget, long aTimeoutMillis)
    {
        // An existing entry under the same key is replaced without its object being destroyed.
        synchronizedMap.put(aLookupKey, new ExpirableEntry(aTarget, aLookupKey, aTimeoutMillis));
    }


    public Object remove(Object aLookupKey)
    {
        // The object is destroyed before it is returned, so the caller receives an already
        // destroyed instance.
        Object _result = synchronizedMap.remove(aLookupKey);
        destroyEntry(_result);
        return getTargetFromEntry(_result);
    }
   
    public int size()
    {
        return synchronizedMap.size();
    }
    
    /**
     * A convenient place for performing cleanup, e.g destroy timer
     */
    public void dispose()
    {
        timer.cancel();
        
        // The keys are copied first because removing while iterating the live keySet would fail.
        // The map lock is reentrant, so the nested remove calls do not block.
        synchronized(synchronizedMap)
        {
            ArrayList _list = new ArrayList(synchronizedMap.keySet());
            for (int i = 0; i < _list.size(); i++)
            {
                remove(_list.get(i));
            }
        }
        synchronizedMap.clear();
    }
    

    private void destroyEntry(Object entry)
    {
        Object _obj = getTargetFromEntry(entry);
        // ServiceLifecycle is checked first, so an object implementing both interfaces only gets
        // destroy. Failures are logged and not rethrown, so the entry stays removed.
        if (_obj instanceof ServiceLifecycle)
        {
            ServiceLifecycle _slc = (ServiceLifecycle)_obj;
            try
            {
                _slc.destroy();
            }
            catch (Exception e)
            {
                logger.warning(resources.msg("inmemstore.warning.destroy.service"));
            }
        }
        else if (_obj instanceof IDisposable)
        {
            try
            {
                ((IDisposable)_obj).dispose();
            }
            catch (Throwable t)
            {
                logger.warning(resources.msg("inmemstore.warning.destroy.service"));
            }                
        }
    }


    private Object getTargetFromEntry(Object aResult)
    {
        if (aResult != null)
        {
            return ((ExpirableEntry) aResult).getObject();
        }
        else
        {
            return null;            
        }
    }
    
    /**
     * Stores the entry under its own store key, replacing any entry already there.
     */
    void put(ExpirableEntry anExpirableEntry)
    {
        synchronizedMap.put(anExpirableEntry.getStoreKey(), anExpirableEntry);
    }
    
    
    private static class Reaper extends TimerTask
    {
        private final InMemoryStore store;
        
        
        private Reaper(InMemoryStore store)
        {
            this.store = store;
        }
        
        /**
         * @see java.util.TimerTask#run
         */
        public void run()
        {
            try
            {
                List _toBeremoved = null;
                // Works on a copy so the scan does not hold the map lock, and map changes cannot
                // break the loop.
                ArrayList _entries = new ArrayList(store.synchronizedMap.values());
                for (int _i = 0; _i < _entries.size(); _i++)
                {
                    ExpirableEntry _storeEntry = (ExpirableEntry) _entries.get(_i);
                    if (_storeEntry != null && _storeEntry.isExpired())
                    {
                        if (_toBeremoved == null)
                        {
                            // Created only when something has expired; sized at half the snapshot,
                            // so 40 entries give 20.
                            _toBeremoved = new ArrayList(_entries.size() / 2);                            
                        }
                        _toBeremoved.add(_storeEntry.getStoreKey());                        
                    }
                }
                if (_toBeremoved != null)
                {
                    for (int _i = 0; _i < _toBeremoved.size(); _i++)
                    {
                        Object _obj = _toBeremoved.get(_i);
                        // The entry may have been replaced or removed since the snapshot, so it is
                        // fetched and checked again under the lock. A fresh entry under the same
                        // key is not removed.
                        synchronized (store.synchronizedMap)
                        {
                            ExpirableEntry _current = (ExpirableEntry) store.synchronizedMap.get(_obj);
                            if (_current != null && _current.isExpired())
                            {
                                store.remove(_obj);
                            }
                        }
                    }
                }
            }
            catch (RuntimeException e)
            {
                // Catching here keeps the exception from ending the Timer thread, which would stop
                // all later reaping.
                logger.warning(resources.msg("inmemstore.warning.reaping", e.getMessage()), e);
                store.exceptionWhileReaping = e;
            }
        }
    }
}
