package com.jalmedex.capeconnect.application.statestore;

/**
 * A key/value store whose entries carry a timeout and are removed once expired.
 */
public interface ExpirableStore
{
    /**
     * A convenient place for performing extra arrangement, e.g initialize timer   
     */
    void init(long theReaperInterval);
    
    /**
     * @return the associated value or null
     */
    Object getById(Object aLookupKey);
    
    /**
     * The timeout is in milliseconds.
     */
    void put(Object aLookupKey, Object aTarget, long aTimeoutMillis);
    
    /**
     * Remove object from the store
     * @return the removed object or null
     */
    Object remove(Object aLookupKey);
   
    /**
     * @return entry count
     */
    int size();
    
    /**
     * A convenient place for performing cleanup, e.g destroy timer
     */
    void dispose();
}
