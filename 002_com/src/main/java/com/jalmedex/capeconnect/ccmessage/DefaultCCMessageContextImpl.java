package com.jalmedex.capeconnect.ccmessage;

import com.jalmedex.capeconnect.api.message.CCMessageContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Provides a default CCMessageContext implementation.
 * <p/>
 * Does 2 level caching.  If the value isn't found in the internal cache,
 * calls doGet(String) which returns a Object.  If this value is non-null, it is
 * stored in the cache.
 * <p/>
 * Uses a Map for storage performance without thread synchronization unlike Hashtable.
 * Subclasses requiring thread synchronization on cache access should:
 * <ul>
 * <li>Synchronize on the cache (getCache()), and</li>
 * <li>Call get(String) instead of getCache().get(String) for retrieval.</li>
 * </ul>
 * <p/>
 * This is a time optimization only.
 * For subclasses requiring memory optimization over time optimization, implement CCMessageContext.
 * </p>
 */
public class DefaultCCMessageContextImpl implements CCMessageContext {

    /**
     * The storage for data to prevent repetitive calls to doGet(String) for each name.
     * Uses a Map for storage performance without thread synchronization unlike Hashtable.
     * Subclasses requiring thread synchronization on cache access should:
     * <ul>
     * <li>Synchronize on the cache (getCache()), and</li>
     * <li>Call get(String) instead of getCache().get(String) for retrieval.</li>
     * </ul>
     * <p/>
     * This is a time optimization only.
     * For subclasses requiring memory optimization over time optimization, implement CCMessageContext.
     * </p>
     */
    private final Map cache;

    /**
     * When addFailed(String) is invoked for a key, the key is added to this Set.
     * Then, subsequent calls to get(String) will not cause an invocation of doGet(String).
     * When set(String, Object) is invoked, the key is removed from this Set.
     * When remove(String) is invoked, the key is added to this Set.
     * Null means the Set has never been created.
     * <p/>
     * This is a time optimization only.
     * For subclasses requiring memory optimization over time optimization, implement CCMessageContext.
     * </p>
     */
    private Set failed;

    /**
     * Default constructor delegates to DefaultCCMessageContextImpl(Map).
     */
    public DefaultCCMessageContextImpl() {
        this(new HashMap());
    }

    /**
     * Constructor receiving the cache storage.
     */
    public DefaultCCMessageContextImpl(Map map) {
        // The given map is used directly as the cache. Entries already in it are visible through
        // get and nameIterator, and changes made here appear in the caller's map.
        cache = map;
    }


    /**
     * Gets the value for the given key exactly as passed to set.
     * The key may be retrieved via the iterator.
     * </p>
     * Returns doGet(name) if the cache does not have the entry.
     * doGet(String) may return null as well.  Subclasses should return null only
     * in error conditions (e.g your don't recognize the key), because this operation
     * may be attempted numerous times, once per call and performance will suffer.
     * The caching scheme only prevents repetitive calls for the same return value.
     */
    public Object get(String name) {
        // Lookup order is cache, then the failed set, then doGet. A name in the failed set returns
        // null without calling doGet. So doGet runs at most once per name until set stores a
        // non-null value for it.
        Object result = cache.get(name);
        if (result == null && !isFailed(name)) {
            result = doGet(name);
            if (result == null) {
                addFailed(name);
            } else {
                // Caching the doGet result lets later calls skip doGet, and the name then appears
                // in nameIterator.
                cache.put(name, result);
            }
        }
        return result;
    }

    /**
     * Returns a new, empty DefaultCCMessageContextImpl.
     */
    public CCMessageContext newInstance() {
        return new DefaultCCMessageContextImpl();
    }

    /**
     * Return an Iterator over all Strings for this Context.
     *
     * @return an Iterator over objects (names) in this Context.
     */
    public Iterator nameIterator() {
        // Only cached names are listed. A name that doGet can supply appears only after its first
        // successful get.
        return cache.keySet().iterator();
    }

    /**
     * Sets the value for the given key exactly as received.
     * The name and value are saved and are available for retrieval
     * via the iterator and get(String) respectively.
     * </p>
     * If value is null, the implementation calls remove(String) which
     * removes the name and value.
     */
    public void set(String name, Object value) {
        // A null value counts as removal, so it also marks the name failed.
        if (value == null) {
            remove(name);
        } else {
            cache.put(name, value);
            if (failed != null) {
                failed.remove(name);  // allow subclasses to call doGet on subsequent calls
            }
        }
    }

    /**
     * Removes the name and corresponding value exactly as received.
     * The name is no longer available for retrieval via the iterator,
     * and the value is no longer availabe via get(String).
     * Returns the current value equivalent to get(name) prior to removal.
     */
    public Object remove(String name) {
        // get runs first, so the returned value may come from doGet for a name never cached
        // before. In that case doGet is called once here.
        Object value = get(name);
        cache.remove(name);
        // Marking the name failed stops later get calls from fetching it again through doGet. Only
        // set with a non-null value clears this.
        addFailed(name);
        return value;
    }

    /**
     * Returns the failed flag for the given name.
     */
    private final boolean isFailed(String name) {
        // The set is created only on the first failure, so null means no name has failed yet.
        if (failed == null) {
            return false;
        } else {
            return failed.contains(name);
        }
    }

    /**
     * Sets the failed flag for the given name.
     * This inhibits subsequent calls to doGet(String).
     */
    private final void addFailed(String name) {
        if (failed == null) {
            failed = new HashSet();
        }
        failed.add(name);
    }

    /**
     * Gets the value from a subclass for the given key exactly as passed to set.
     * Returns null by default. For subclasses: null means nothing was returned.
     * When doGet returns null, then any future call for the same key will
     * not re-call doGet.
     * If doGet returns an obejct, it is cached.
     *
     * @param name - name of the value to get.
     * @return java.lang.Object - value or null.
     */
    protected Object doGet(String name) {
        // With this default, every name that is not cached is marked failed after its first get.
        return null;
    }

    /**
     * Returns the cache for subclasses' use.
     */
    protected Map getCache() {
        return cache;
    }

}
