package com.jalmedex.utils.collections;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.math.BigInteger;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Collections Factory.
 * 
 * This class is for use when the underlying Collections implementations need
 * to change.
 * 
 */
public class CollectionsFactory {

	private final static Logger logger = LogControl.getLogger(CollectionsFactory.class);

	/** Trove HashMap, fully qualified classname if it is available */
	final static String TROVE_HASHMAP_CLASSNAME = "gnu.trove.THashMap";

	/** Trove HashSet, fully qualified classname if it is available */
	final static String TROVE_HASHSET_CLASSNAME = "gnu.trove.THashSet";

	/**
	 * Create a Map
	 * 
	 * @param anInitialCapacity
	 *            prime number to ensure efficient Map
	 * @return a new Map
	 */
	public static Map createMap(final int anInitialCapacity) {
		// The prime check only logs. Any capacity is still passed on to HashMap.
		debugPrime(anInitialCapacity);
		return new HashMap(anInitialCapacity);
	}

	/**
	 * Create a Map
	 * 
	 * @param anInitialCapacity
	 *            prime number to ensure efficient Map
	 * @param initialContents
	 *            a Map to add to the newly created Map
	 * @return a new Map
	 */
	public static Map createMap(final int anInitialCapacity, final Map initialContents) {
		final Map _rv = createMap(anInitialCapacity);
		if (initialContents != null) {
			// A null initialContents gives an empty map.
			_rv.putAll(initialContents);
		}
		return _rv;
	}

	/**
	 * Create a Set
	 * 
	 * @param anInitialCapacity
	 *            prime number to ensure efficient Set
	 * @return a new Set
	 */
	public static Set createSet(final int anInitialCapacity) {
		debugPrime(anInitialCapacity);
		return new HashSet(anInitialCapacity);
	}

	/**
	 * Create a Set
	 * 
	 * @param anInitialCapacity
	 *            prime number to ensure efficient Set
	 * @param initialContents
	 *            a Collection to add to the newly created Set
	 * @return a new Set
	 */
	public static Set createSet(final int anInitialCapacity, final Collection initialContents) {
		final Set _rv = createSet(anInitialCapacity);
		if (initialContents != null) {
			_rv.addAll(initialContents);
		}
		return _rv;
	}

	private static void debugPrime(final int anInitialCapacity) {
		// Checked only when debug logging is on. Logging an Exception records the caller's stack.
		// For example, a capacity of 16 logs "16 is not prime".
		if (logger.isDebugEnabled() && !isPrime(anInitialCapacity)) {
			final Exception _exc = new Exception(anInitialCapacity + " is not prime");
			logger.error(_exc.getMessage(), _exc);
		}
	}

	static boolean isPrime(int anInteger) {
		BigInteger _bi = BigInteger.valueOf(anInteger);
		// With certainty 6, a composite is reported prime with probability at most 1/64. 0 and 1
		// count as not prime.
		return _bi.isProbablePrime(6);
	}
	
}
