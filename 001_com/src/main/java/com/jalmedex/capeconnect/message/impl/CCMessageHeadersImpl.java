package com.jalmedex.capeconnect.message.impl;

import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A default implementation of {@link CCMessageHeaders}
 * that uses a backend store and a cache to obtain headers
 * lazily.
 *
 */
public class CCMessageHeadersImpl implements CCMessageHeaders {

	/**
	 * A backend with no headers. addFailed compares against it by identity, so this one instance
	 * must be shared.
	 */
	private static CCMessageHeaders.Backend NO_BACKEND = new CCMessageHeaders.Backend() {

		public String getHeader(String name) {
			return null;
		}

		public Iterator nameIterator() {
			return TypeUtils.EMPTY_ITERATOR;
		}
	};

	//--------------------------------------------------

	/**
	 * The cache of headers read thus far.
	 */
	private final Map /*<String,String>*/ cache;

	/**
	 * A set of header names whose value could not be obtained
	 * from {@link #underlyingImpl} or that were removed.
	 * Initialized lazily in {@link #addFailed(String)}.
	 */
	private Set failed;

	/**
	 * The underlying implementation.
	 */
	protected CCMessageHeaders.Backend underlyingImpl;

	//--------------------------------------------------

	/**
	 * Indicates if we can still obtain headers from
	 * {@link #underlyingImpl}.
	 */
	private boolean doGetFromImpl = true;

	/**
	 * Indicates if all valid headers have been read in from
	 * {@link #underlyingImpl}.
	 */
	private boolean haveReadAllHeaders = false;

	//--------------------------------------------------

	public CCMessageHeadersImpl() {
		this( NO_BACKEND);
	}

	public CCMessageHeadersImpl(CCMessageHeaders.Backend aBackendStorage) {
		this( CollectionsFactory.createMap( 11), aBackendStorage);
	}

	public CCMessageHeadersImpl(Map aMap) {
		this( aMap, NO_BACKEND);
	}

	//--------------------------------------------------

	CCMessageHeadersImpl(Map aCache, CCMessageHeaders.Backend aUnderlyingImpl) {
		cache = aCache;
		underlyingImpl = aUnderlyingImpl;
	}

	//--------------------------------------------------

	/*
	 * (non-Javadoc)
	 * @see com.jalmedex.capeconnect.message.CCMessageHeaders#getHeader(java.lang.String)
	 */
	public String getHeader(String name) {
		// Every entry point lower-cases the name, so names are case-insensitive; a null name
		// throws.
		name = name.toLowerCase();

		Object result = cache.get(name);
		// The backend is asked at most once per name: a miss is recorded in failed. After
		// removeAllHeaders or a full read it is never asked again.
		if (result == null && doGetFromImpl && ! isFailed( name)) {
			result = underlyingImpl.getHeader( name);

			if (result == null) {
				addFailed( name);
			}
			else {
				cache.put( name, result);
			}
		}

		return (String)result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalmedex.capeconnect.message.CCMessageHeaders#setHeader(java.lang.String, java.lang.String)
	 */
	public void setHeader(String name, String value) {
		name = name.toLowerCase();

		if (value == null) {
			removeHeader( name);
			return;
		}

		// If necessary, read in all headers from impl so that
		// the header we set here, if any, will not be
		// subsequently reset by lazy loading.

		if ( ! haveReadAllHeaders && doGetFromImpl) {
			// Loading everything now also puts all backend names in the cache, so nameIterator
			// still lists them after this set.
			readHeadersToCache();
		}

		cache.put( name, value);
		removeFailed( name);
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalmedex.capeconnect.message.CCMessageHeaders#removeHeader(java.lang.String)
	 */
	public String removeHeader(String name) {

		name = name.toLowerCase();
		Object _result = cache.remove( name);
		// Marking the name failed stops getHeader and readHeadersToCache from bringing the backend
		// value back.
		addFailed( name);

		return (String)_result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalmedex.capeconnect.message.CCMessageHeaders#removeAllHeaders()
	 */
	public void removeAllHeaders() {
		cache.clear();
		// Stops all backend reads so the cleared headers are not loaded again lazily; failed is
		// left as it is.
		doGetFromImpl = false;
	}

	public Iterator nameIterator() {
		if ( ! haveReadAllHeaders && doGetFromImpl ) {
			readHeadersToCache();
		}

		return cache.keySet().iterator();
	}

	/**
	 * @return the internal Map of headers
	 */
	protected Map getCache() {
		return cache;
	}

	//--------------------------------------------------

	private final boolean isFailed(String name) {
		if (failed == null) {
			return false;
		}
		else {
			return failed.contains( name);
		}
	}

	private final void addFailed(String name) {
		// Don't bother if there was no backing store.

		if (underlyingImpl == NO_BACKEND) {
			// With no backend nothing can be reloaded, so failed stays null.
			return;
		}

		if (failed == null) {
			failed = new HashSet();
		}
		failed.add( name);
	}

	private final void removeFailed(String name) {
		if (failed != null) {
			failed.remove( name);
		}
	}

	//--------------------------------------------------

	/**
	 * Reads all headers from {@link #underlyingImpl} that have not
	 * been marked as failed ({@link #failed}) into {@link #cache},
	 * sets {@link #haveReadAllHeaders} and stops any further
	 * lazy loading from {@link #underlyingImpl}.
	 *
	 */
	private void readHeadersToCache() {
		for (Iterator _implIter = underlyingImpl.nameIterator(); _implIter.hasNext();) {
			String _name = ((String)_implIter.next()).toLowerCase();

			// Skip headers that failed on a previous read or
			// were removed.

			if (isFailed( _name)) {
				continue;
			}

			String _value = underlyingImpl.getHeader( _name);
			// A null value from the backend is stored as returned.
			cache.put( _name, _value);
		}

		// We're done.

		haveReadAllHeaders = true;
		// From here on the cache is the only source of headers.
		doGetFromImpl = false;
	}
}
