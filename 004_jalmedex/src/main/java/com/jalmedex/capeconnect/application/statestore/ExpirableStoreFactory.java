package com.jalmedex.capeconnect.application.statestore;

import com.jalmedex.capeconnect.application.ApplicationInitException;

/**
 * Utility factory to create named instances of a ExpirableStore.
 */
public class ExpirableStoreFactory
{
    /** Class name for in-memory implemetation of the store. */
    private static final String IN_MEMORY_STORE_CLASSNAME = "com.jalmedex.capeconnect.application.statestore.impl.InMemoryStore";
    /** Supported type. */
    public static final String IN_MEMORY_STORE_TYPE = "in-memory";
    /**
     * Returns a ExpirableStore instance used by CapeConnect.
     */
    public static ExpirableStore create(String aTypeString, long anIntervalMillis) throws ApplicationInitException
    {
        ExpirableStore _result = null;
        // Only the in-memory type is accepted; any other string, including null, fails with
        // ApplicationInitException.
        if (IN_MEMORY_STORE_TYPE.equals(aTypeString))
        {
            try
            {
                // Loaded by name through reflection, so there is no compile-time link to the
                // implementation; any load, instantiation, cast or init failure is wrapped below.
                _result = (ExpirableStore) Class.forName(IN_MEMORY_STORE_CLASSNAME).newInstance();
                _result.init(anIntervalMillis);
            }
            catch (Exception e)
            {
                throw new ApplicationInitException("statestore.error.creating" + aTypeString, e);
            }   // end catch
        }
        else
        {
            throw new ApplicationInitException("statestore.error.unknown.type" + aTypeString);
        }   // end if
        return _result;
    }
}   // end class ExpirableStoreFactory
