package com.jalmedex.capeconnect.application.statestore.impl;

import com.jalmedex.capeconnect.application.statestore.ExpirableStore;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.rpc.server.ServiceLifecycle;

/**
 * Simple store used by CapeConnect Runtime to hold live
 * objects in memory.
 * <p>
 * Simple implementation uses a single lock on the java.util.Map
 * mutex when it is accessed by various client threads, and to
 * reap live objects once they have timed out.
 * The store will start a Reaper that loops at a configurable
 * interval and remove timed-out objects from the store.
 * <p>
 * Example, the CapeConnect runtime constructs an InMemoryStore
 * specifying a 30 second reaper interval. The caller can call
 * put with a timeout of 0 or less to keep the object alive until
 * it is removed or the store is disposed. Every access to an
 * object in the store restarts its timeout.
 */
public class InMemoryStore implements ExpirableStore
{
    private static final Logger logger = LogControl.getLogger(InMemoryStore.class);

    private static final I18NHelper resources = I18NHelper.getInstance(InMemoryStore.class);

    /** Prime initial capacity of the map. */
    private static final int PRIME_CAPACITY = 347;

    public static final long DEFAULT_REAPER_INTERVAL_MILLIS = 30000;

    /** Fast mutex lookup. */
    private Map synchronizedMap = Collections.synchronizedMap(CollectionsFactory.createMap(PRIME_CAPACITY));
    /** Scheduler for Reapers. Deamon threads. */
    private Timer timer = new Timer(true);
    /** Flag to denote exception in reaping. */
    volatile Exception exceptionWhileReaping;


    /**
     * Initialize the statestore.
     * NOTE: this just starts the reaping process; a negative interval
     * selects the default interval.
     */
    public void init(long anIntervalMillis)
    {
        // A negative interval falls back to 30000 ms. Zero passes through, and Timer.schedule
        // rejects a period of 0 with IllegalArgumentException.
        long _reaperIntervalMillis = (anIntervalMillis < 0) ? DEFAULT_REAPER_INTERVAL_MILLIS : anIntervalMillis;
        // The first reap comes one interval after init, then repeats at that period on the daemon
        // timer thread, which does not keep the JVM alive.
        timer.schedule(new Reaper(this), _reaperIntervalMillis, _reaperIntervalMillis);
    }

    /**
     * Get an object from the store. Returns null if the object is not available in this store.
     */
    public Object getById(Object aLookupKey)
    {
        // A hit touches the entry, restarting its timeout.
        Object _result = synchronizedMap.get(aLookupKey);
        return getTargetFromEntry(_result);
    }

    /**
     * Puts a object into this store, specifying how long to store it for. A
     * timeout of 0 or less means the object is kept in this store until it
     * is removed or the store is disposed.
     */
    public void put(Object aLookupKey, Object aTarget, long aTimeOutMillis)
    {
        // This replaces any entry under the same key without destroying the old target.
        synchronizedMap.put(aLookupKey, new ExpirableEntry(aTarget, aLookupKey, aTimeOutMillis));
    }

    /**
     * Remove the associated object with aLookupKey from the store.
     */
    public Object remove(Object aLookupKey)
    {
        // Destroys a ServiceLifecycle target before returning it; returns null if the key is
        // absent.
        Object _result = synchronizedMap.remove(aLookupKey);
        destroyEntry(_result);
        return getTargetFromEntry(_result);
    }

    public void dispose()
    {
        // Stops further reaps from being scheduled before teardown.
        timer.cancel();
        // Holding the map's own lock blocks other client calls during teardown; remove re-enters
        // this lock, which Java monitors allow.
        synchronized (synchronizedMap)
        {
            // Copy the keys because remove changes the map during the loop.
            ArrayList _list = new ArrayList(synchronizedMap.keySet());
            for (int i=0; i < _list.size();i++)
            {
                remove(_list.get(i));
            }
        }
        synchronizedMap.clear();
    }

    /**
     * Reclaim resources associated with an object held in the store.
     * If the object is a ServiceLifecycle, notify it to destroy itself.
     */
    private void destroyEntry(Object anExpirableEntry)
    {
        Object _obj = getTargetFromEntry(anExpirableEntry);
        if(_obj instanceof ServiceLifecycle)
        {
            ServiceLifecycle _slc = (ServiceLifecycle) _obj;
            try
            {
                // Ask the object to reclaim its resources, and dispose.
                _slc.destroy();
            }
            catch(Exception e)
            {
                // Failures from destroy are logged and swallowed, so one bad target cannot stop a
                // remove, reap or dispose.
                logger.warning(resources.msg("inmemstore.warning.destroy.service"));
            }   // end try/catch block
        }
    }

    /**
     * Returns the object held by the given ExpirableEntry, or null
     * if there is no entry.
     */
    private Object getTargetFromEntry(Object aResult)
    {
        if (aResult != null)
        {
            // This touches the entry, so remove and destroy also refresh its access time.
            return ((ExpirableEntry)aResult).getObject();
        }
        return null;
    }

    /**
     * Puts an existing entry into the store under its own key.
     */
    void put(ExpirableEntry anExpirableEntry)
    {
        // Keeps the map key equal to the entry's own key, which the Reaper uses when removing.
        synchronizedMap.put(anExpirableEntry.getStoreKey(),anExpirableEntry);
    }

    /**
     * Periodically removes timed-out entries from a store.
     */
    private static class Reaper extends TimerTask
    {
        private final InMemoryStore store;

        private Reaper(InMemoryStore store)
        {
            this.store = store;
        }

        /**
         * Reap and destroy every live ExpirableEntry
         * thats timed out. We have to make a defensive
         * copy of the hash table (values()) before we
         * iterate across the set.
         */
        public void run()
        {
            try
            {
                List _toBeremoved = null;
                // Copy the values first so client threads changing the map cannot disturb the
                // scan.
                ArrayList _entries = new ArrayList(store.synchronizedMap.values());
                for (int _i = 0; _i < _entries.size(); _i++)
                {
                    ExpirableEntry _storeEntry = (ExpirableEntry) _entries.get(_i);
                    if (_storeEntry != null && _storeEntry.isExpired())
                    {
                        if (_toBeremoved == null)
                        {
                            // Start at half the number of store entries.
                            _toBeremoved = new ArrayList(_entries.size()/2);
                        }   // end if
                        _toBeremoved.add(_storeEntry.getStoreKey());
                    }   // end if
                }   // end for
                if (_toBeremoved != null)
                {
                    for (int _i = 0; _i < _toBeremoved.size(); _i++)
                    {
                        Object _obj = _toBeremoved.get(_i);
                        // Removal is by key, and only if the entry now under that key is still
                        // expired, so an entry re-put or touched after the scan is kept. A removed
                        // ServiceLifecycle target is destroyed.
                        Object _expired = null;
                        synchronized (store.synchronizedMap)
                        {
                            Object _current = store.synchronizedMap.get(_obj);
                            if (_current != null && ((ExpirableEntry) _current).isExpired())
                            {
                                _expired = store.synchronizedMap.remove(_obj);
                            }   // end if
                        }
                        store.destroyEntry(_expired);
                    }   // end for
                }   // end if
            }
            catch (RuntimeException e)
            {
                // Only RuntimeException is caught. The last one is kept in exceptionWhileReaping
                // and the timer keeps running, because an exception escaping run would cancel the
                // Timer.
                logger.warning(resources.msg("inmemstore.warning.reaping", e.getMessage()), e);
                store.exceptionWhileReaping = e;
            }   // end catch
        }   // end run()
    }   // end class Reaper
}   // end class InMemoryStore
