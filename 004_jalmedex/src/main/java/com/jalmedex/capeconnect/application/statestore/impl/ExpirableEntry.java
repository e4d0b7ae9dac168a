package com.jalmedex.capeconnect.application.statestore.impl;

import java.io.Serializable;

/**
 * Encapsulate object with their timestamps etc.
 */
class ExpirableEntry implements Serializable
{
    /** Object we store. */
    private final Object object;
    /** Object we use for lookups. */
    private final Object storeKey;
    /** Timeout in milliseconds; 0 or less means the entry never expires. */
    private final long timeOutMillis;
    /** When we last touched this entry. */
    private volatile long lastAccessedMillis;


    public ExpirableEntry(Object anObject, Object aStoreKey, long aTimeoutMillis)
    {
        object = anObject;
        storeKey = aStoreKey;
        timeOutMillis = aTimeoutMillis;
        // The timeout clock starts at creation, so a new entry counts as just accessed.
        touch();
    }

    public Object getObject()
    {
        // Every read restarts the entry's timeout.
        touch();
        return object;
    }

    private void touch()
    {
        lastAccessedMillis = System.currentTimeMillis();
    }

    public boolean isExpired()
    {
        // A timeout of 0 or less never expires. Otherwise idle time must strictly exceed it: with
        // timeout 5000 and last touch at 1000, the entry is live at 6000 and expired at 6001.
        return ((timeOutMillis > 0) && ((System.currentTimeMillis() - lastAccessedMillis) > timeOutMillis));
    }

    public Object getStoreKey()
    {
        return storeKey;
    }

    long getTimeOutMillis()
    {
        return timeOutMillis;
    }
}   // end class ExpirableEntry
