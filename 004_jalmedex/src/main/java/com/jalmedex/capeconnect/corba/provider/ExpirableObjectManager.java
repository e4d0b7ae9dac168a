package com.jalmedex.capeconnect.corba.provider;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * Keeps CORBA objects in a store keyed by their _hash value and removes each one once it has
 * expired. A background daemon thread sweeps the store every check interval. The store never holds
 * more than maxStoreSize entries.
 */
public class ExpirableObjectManager
{

    /**
     * Internationalized resources helper
     */
    private static final I18NHelper resources =
        I18NHelper.getInstance(ExpirableObjectManager.class);

    /**
     * logging
     */
    private Logger logger;

    /**  Manager properties should start with this String */
    public final static String MANAGER_PROP_PREFIX =
        "ExpirableObjectManager.";

    /**
     * The key expected in the initArgs parameters for the timeout
     * of the managed objects.
     */
    public final static String OBJECT_TIMEOUT_PROP =
        MANAGER_PROP_PREFIX + "TimeoutInMilliseconds";

    /**
     * The key expected in the initArgs parameters for storing the max number
     * of objects in the store.
     */
    public final static String OBJECT_MAX_STORE_SIZE_PROP =
        MANAGER_PROP_PREFIX + "MaxStoreSize";

    /**
     * The key expected in the initArgs parameters for the interval
     * between checks for expired objects.
     */
    public final static String OBJECT_CHECKINTERVAL_PROP =
        MANAGER_PROP_PREFIX + "CheckIntervalInMilliseconds";

    /**
     * Storage for the Expirable Objects
     */
    private Hashtable expirableStore = new Hashtable();

    /**
     * The objects managed by this ExpirableObjectManager instance
     * will be cleaned up after this period of time (in milliseconds).
     */
    private long timeoutInMilliseconds;

    /**
     * Upper bound on stored entries; with 0, every create call throws.
     */
    private int maxStoreSize;

    private StoreCleaner cleanerThread = null;

    /**
     * Maps a module instance name to its manager, as looked up in getInstance.
     */
    private static Hashtable managerTable = new Hashtable();

    /**
     * Private constructor
     */
    private ExpirableObjectManager(final String name, final long timeoutInMilliseconds,
                                   final int maxStoreSize, final long checkIntervalInMilliseconds)
    {
        this.timeoutInMilliseconds = timeoutInMilliseconds;
        this.maxStoreSize = maxStoreSize;

        // Must be set before the cleaner thread starts, because the sweep logs through this
        // logger. The name is the Class toString plus the instance name. For example, the name
        // "orders" gives "class
        // com.jalmedex.capeconnect.corba.provider.ExpirableObjectManager-orders".
        logger = LogControl.getLogger(ExpirableObjectManager.class + "-" + name);

        // Create the cleaner thread to clean up the store
        cleanerThread = new StoreCleaner(this, checkIntervalInMilliseconds);
    }

    /**
     * Returns the ExpirableObjectManager registered under the given module
     * instance name, or creates a new one from the given parameters if none
     * is registered.
     *
     * @throws ApplicationInitException if a parameter is missing or is not a number
     */
    public synchronized static ExpirableObjectManager getInstance(final String name,final Map params)
        throws ApplicationInitException
    {
        ExpirableObjectManager expObjManager =
            (ExpirableObjectManager) managerTable.get(name);

        // Parameters are read only when no manager is found under this name. A found manager is
        // returned as it is, whatever params holds.
        if (expObjManager == null)
        {
            // Values must be Strings, and only their presence and numeric form are checked, so a
            // zero or negative number passes. A missing or unparsable value ends in
            // ApplicationInitException naming the key and the raw value, which is null if absent.
            final String timeoutStr = (String) params.get(
                MANAGER_PROP_PREFIX + "TimeoutInMilliseconds");
            Long longTimeout = null;
            if (timeoutStr != null)
            {
                try {
                    longTimeout = new Long(timeoutStr);
                }
                catch (NumberFormatException numFormExc) {
                    // We let this exception ripple down to where the check
                    // for null is made
                }
            }
            if ((timeoutStr == null) || (longTimeout == null))
                throw new ApplicationInitException(
                    resources.msg("ExpObjManager.error.property",
                                  MANAGER_PROP_PREFIX + "TimeoutInMilliseconds",
                                  timeoutStr));

            final String storeSizeStr = (String) params.get(
                MANAGER_PROP_PREFIX + "MaxStoreSize");
            Integer intStoreSize = null;
            if (storeSizeStr != null)
            {
                try {
                    intStoreSize = new Integer(storeSizeStr);
                }
                catch (NumberFormatException numFormExc) {
                    // We let this exception ripple down to where the check
                    // for null is made
                }
            }
            if ((storeSizeStr == null) || (intStoreSize == null) )
                throw new ApplicationInitException(
                    resources.msg("ExpObjManager.error.property",
                                  MANAGER_PROP_PREFIX + "MaxStoreSize",
                                  storeSizeStr));

            final String checkIntervalStr = (String) params.get(
                MANAGER_PROP_PREFIX + "CheckIntervalInMilliseconds");
            Long longCheckInterval = null;
            if (checkIntervalStr != null)
            {
                try {
                    longCheckInterval = new Long(checkIntervalStr);
                }
                catch (NumberFormatException numFormExc) {
                    // We let this exception ripple down to where the check
                    // for null is made
                }
            }
            if ((checkIntervalStr == null) || (longCheckInterval == null))
                throw new ApplicationInitException(
                    resources.msg("ExpObjManager.error.property",
                                  MANAGER_PROP_PREFIX + "CheckIntervalInMilliseconds",
                                  checkIntervalStr));

            // The constructor starts the cleaner thread, so the manager is live as soon as it is
            // built.
            expObjManager = new ExpirableObjectManager(name, longTimeout.longValue(),
                                                       intStoreSize.intValue(),
                                                       longCheckInterval.longValue());
            managerTable.put(name, expObjManager);
        }
        return expObjManager;
    }

    /**
     * Create a new expirable object with this manager.
     * @throw RuntimeException if the maximum number of sessions has already
     * been created in this module.
     */
    public synchronized void createNewExpirableObject(org.omg.CORBA.Object object)
        throws RuntimeException
    {
        // Check if the store is already full
        if (expirableStore.size() >= maxStoreSize)
        {
            // The check is >=, so the store never grows past maxStoreSize. It applies even when
            // the new key would only replace an existing entry.
            throw new RuntimeException(
                resources.msg("ExpObjManager.error.maxsessions",
                              maxStoreSize));
        }

        ExpirableObject expirableObject =
            new ExpirableCORBAObject(timeoutInMilliseconds, object);

        if (logger.isDebugEnabled())
            logger.debug("Adding new expirable object to store: " + expirableObject);

        // Objects with equal _hash values share one key, so a later object replaces the earlier
        // entry.
        expirableStore.put(generateIntegerKey(object), expirableObject);
    }

    /**
     * get the current getManagedStoreSize
     * @return the current managed store size
     */
    public int getManagedStoreSize()
    {
        return expirableStore.size();
    }

    /**
     * Refresh the expiration time on the expirable object.
     * If the object is not already stored it will be added now.
     */
    public void refreshExpirableObject(org.omg.CORBA.Object object)
    {
        ExpirableObject expObj = (ExpirableObject) expirableStore.get(generateIntegerKey(object));

        // An unknown object is added here, so a refresh can throw the store-full RuntimeException
        // of createNewExpirableObject.
        if (expObj != null)
            expObj.refreshExpiryTime();
        else // We don't recognize the object, so we add it
            createNewExpirableObject(object);
    }

    /**
     * destroy the ExpirableObject (removes from store).
     */
    public void destroyExpirableObject(org.omg.CORBA.Object object)
    {
        releaseObjectFromStore(generateIntegerKey(object));
    }

    /**
     * Check if the object is being managed in this store.
     */
    public boolean isObjectManaged(org.omg.CORBA.Object object)
    {
        return expirableStore.containsKey(generateIntegerKey(object));
    }

    /**
     * get the current getExpirableObject
     */
    public ExpirableObject getExpirableObject(org.omg.CORBA.Object object)
    {
        return (ExpirableObject) expirableStore.get(generateIntegerKey(object));
    }

    /**
     * dispose and clean any objects being managed in this store.
     */
    public synchronized void dispose()
    {
        // The cleaner is stopped first so no sweep runs while the store is being emptied. The
        // thread is not interrupted, so this can block for up to one check interval plus a sweep.
        stopCleanerThread(); // Stop the thread checking for expired objects

        for (Enumeration keys = expirableStore.keys() ; keys.hasMoreElements() ;)
        {
            Integer keyObj = (Integer) keys.nextElement();
            ExpirableObject expirable = (ExpirableObject) expirableStore.get(keyObj);
            // An entry can vanish between enumerating its key and reading it, since other threads
            // remove entries too; the null check skips those.
            if (expirable != null)
                releaseObjectFromStore(keyObj);
        }
    }

    /**
     * Get the Integer to use as a Key for the Hashtable for the given object
     */
    protected Integer generateIntegerKey(org.omg.CORBA.Object object)
    {
        // _hash with bound Integer.MAX_VALUE gives a value from 0 to Integer.MAX_VALUE. It is not
        // unique per object, so distinct objects can map to the same key.
        return new Integer(object._hash(Integer.MAX_VALUE));
    }


    //-------------------------------------- Private ----------------------------------------------

    /**
     * Check existing expirable objects in table and remove expired ones.
     */
    private void removeExpiredObjects()
    {
        for (Enumeration keys = expirableStore.keys(); keys.hasMoreElements();)
        {
            Integer keyObj = (Integer) keys.nextElement();
            ExpirableObject expirable = (ExpirableObject) expirableStore.get(keyObj);
            // The key may have been removed after the enumeration produced it. Hashtable
            // enumerations are not fail-fast, so removing entries during this loop does not throw.
            if ((expirable != null) && expirable.hasExpired())
                releaseObjectFromStore(keyObj);
        } // end of for
    }

    /**
     * Removes the given object from the store and disposes it.
     */
    private void releaseObjectFromStore(Object keyObj)
    {
        ExpirableObject expObj = null;

        // Hashtable methods lock the table itself, so this block shares one monitor with every
        // other store access.
        synchronized (expirableStore)
        {
            expObj = (ExpirableObject) expirableStore.remove(keyObj);
            if (logger.isDebugEnabled())
                logger.debug("object expired, deleting: " + expObj);
        }

        // dispose runs outside the lock so a slow dispose does not hold up store access. Only one
        // caller gets the entry back from remove, so each entry is disposed once.
        if (expObj != null)
            expObj.dispose();
    }

    /**
     * Stop the thread that checks for expired objects. The thread is not
     * interrupted; it finishes its current sleep and then exits.
     */
    private void stopCleanerThread()
    {
        if (cleanerThread != null)
        {
            // join returns only after the current sleep ends and one more sweep has run.
            cleanerThread.setRunFlag(false);
            try {
                cleanerThread.join();
            } catch (InterruptedException ie) {
                // Ignored
            }
        }
    }

    /**
     *  Thread to check for expired objects.
     */
    private static class StoreCleaner extends Thread
    {
        volatile boolean running;
        long checkInterval;
        private final ExpirableObjectManager manager;

        StoreCleaner(final ExpirableObjectManager manager, final long checkIntervalInMilliseconds)
        {
            super("ExpirableObjectManager StoreCleaner");
            this.manager = manager;
            running = true;
            checkInterval = checkIntervalInMilliseconds;
            // Daemon, so this thread does not keep the JVM alive.
            setDaemon(true);
            start();
        }

        public void setRunFlag(boolean true_or_false)
        {
            running = true_or_false;
        }

        /**
         * Sleeps first, then sweeps, so the first sweep comes one interval after start. An
         * interrupt ends the sleep early and sweeps at once. The run flag is read only between
         * sweeps.
         */
        public void run()
        {
            while (running)
            {
                try {
                    sleep(checkInterval);
                } catch (InterruptedException iExc) {
                    // Check any expired objects now
                }
                manager.removeExpiredObjects ();
            }
        }
    }
}
