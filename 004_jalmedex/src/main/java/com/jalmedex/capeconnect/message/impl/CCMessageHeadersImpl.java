/*
 * Keeps message headers in a cache map under lower-cased names and reads from a backend only for
 * names not yet cached. A backend lookup that returns null is recorded in a failed set, created on
 * first use, so that name is not requested again. Removing a header also marks it failed, so its
 * backend value is not loaded again. After removeAllHeaders the backend is never consulted again.
 * The first nameIterator call copies every backend header that is neither cached nor failed into
 * the cache, then iterates the cache keys.
 */
package com.jalmedex.capeconnect.message.impl;

import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CCMessageHeadersImpl implements CCMessageHeaders {

    /**
     * Backend with no headers; addFailed compares against it by identity and records nothing while
     * it is in use.
     */
    private static Backend NO_BACKEND = new Backend() {
        public String getHeader(String name) {
            return null;
        }
        public Iterator nameIterator() {
            return TypeUtils.EMPTY_ITERATOR;
        }
    };

    private final Map cache;
    private Set failed;
    protected Backend underlyingImpl;
    private boolean doGetFromImpl = true;
    private boolean haveReadAllHeaders = false;

    public CCMessageHeadersImpl() {
        this(NO_BACKEND);
    }

    public CCMessageHeadersImpl(Backend aBackendStorage) {
        this(CollectionsFactory.createMap(11), aBackendStorage);
    }

    public CCMessageHeadersImpl(Map aMap) {
        this(aMap, NO_BACKEND);
    }

    CCMessageHeadersImpl(Map aCache, Backend aUnderlyingImpl) {
        this.cache = aCache;
        this.underlyingImpl = aUnderlyingImpl;
    }

    public String getHeader(String name) {
        // Lower-casing makes names case-insensitive, so "Content-Type" and "content-type" share
        // one entry.
        name = name.toLowerCase();
        Object result = cache.get(name);
        if (result == null) {
            if (doGetFromImpl && !isFailed(name)) {
                result = underlyingImpl.getHeader(name);
                if (result == null) {
                    addFailed(name);
                } else {
                    cache.put(name, result);
                }
            }
        }
        return (String)result;
    }

    public void setHeader(String name, String value) {
        name = name.toLowerCase();
        if (value == null) {
            removeHeader(name);
        } else {
            cache.put(name, value);
            removeFailed(name);
        }
    }

    public String removeHeader(String name) {
        name = name.toLowerCase();
        Object _result = cache.remove(name);
        // Marking the name failed stops getHeader and nameIterator from reloading the backend's
        // value after removal.
        addFailed(name);
        return (String)_result;
    }

    public void removeAllHeaders() {
        cache.clear();
        // From here on, getHeader answers only from the cache and nameIterator skips the backend.
        doGetFromImpl = false;
    }

    public Iterator nameIterator() {
        if (!haveReadAllHeaders && doGetFromImpl) {
            Iterator _implIter = underlyingImpl.nameIterator();
            while (_implIter.hasNext()) {
                String name = ((String)_implIter.next()).toLowerCase();
                if (!isFailed(name) && !cache.containsKey(name)) {
                    String value = underlyingImpl.getHeader(name);
                    cache.put(name, value);
                }
            }
            // Set once, so later calls iterate only the cache and do not read names added to the
            // backend afterwards.
            haveReadAllHeaders = true;
        }
        return cache.keySet().iterator();
    }

    protected Map getCache() {
        return cache;
    }

    private final boolean isFailed(String name) {
        if (failed == null) {
            return false;
        } else {
            return failed.contains(name);
        }
    }

    private final void addFailed(String name) {
        // With no backend there are no lookups to skip, so the failed set is never created.
        if (underlyingImpl == NO_BACKEND) return;
        if (failed == null) {
            failed = new HashSet();
        }
        failed.add(name);
    }

    private final void removeFailed(String name) {
        if (failed != null) {
            failed.remove(name);
        }
    }
}
