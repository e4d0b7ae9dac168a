package com.jalmedex.capeconnect.application.statestore;

/**
 * Simple interface definition for stores that hold temporary CC runtime objects.
 * For example, stateful sessionbeans could be stored in an expirable store, so that
 * they can be timed out if they are not accessed after a period of time.
 */
public interface ExpirableStore
{
    /**
     * Initialize the statestore, with the reaper interval, if it is appropriate
     * or not applicatble for the implementation.
     */
    void init(long anIntervalMillis);

    /**
     * Get an object from the store. Returns null if the object is not available in this store.
     */
    Object getById(Object aLookupKey);
    /**
     * Puts a object into this store, specifying how long to store it for. A
     * timeout of 0 suggests the object should expire as soon as possible.
     * A timeout of -1 means the object should be kept in this store until
     * the CapeConnect Runtime is toast.
     */
    void put(Object aLookupKey, Object anEntry, long aTimeOut);

    /**
     * Remove the associated object with aLookupKey from the store.
     */
    Object remove(Object anId);

    /**
     * Cease this instance of the store. Clear up resources and release any live objects held.
     */
    void dispose();

}   // end interface ExpirableStore
