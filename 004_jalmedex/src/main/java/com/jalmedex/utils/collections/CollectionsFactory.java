/*
 * Creates maps and sets, preferring the Trove THashMap and THashSet classes when they can be
 * loaded and falling back to HashMap and HashSet otherwise. Their int-capacity constructors are
 * looked up by reflection once, when the class initialises, and stay null if the lookup fails.
 * When debug logging is on, each creation first checks the requested capacity for primality and
 * logs an error with a stack trace if it is not prime.
 */
package com.jalmedex.utils.collections;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CollectionsFactory
{
    private static final Logger logger = LogControl.getLogger(CollectionsFactory.class);

    /**
     * Null when Trove cannot be loaded, and createMap then goes straight to HashMap.
     */
    private static final Constructor TROVE_THASHMAP_CTOR;
    private static final Constructor TROVE_THASHSET_CTOR;

    static
    {
        TROVE_THASHMAP_CTOR = getIntConstructor("gnu.trove.THashMap");
        TROVE_THASHSET_CTOR = getIntConstructor("gnu.trove.THashSet");
    }

    static final String TROVE_HASHMAP_CLASSNAME = "gnu.trove.THashMap";
    static final String TROVE_HASHSET_CLASSNAME = "gnu.trove.THashSet";

    public static Map createMap(int anInitialCapacity)
    {
        debugPrime(anInitialCapacity);
        try
        {
            if (TROVE_THASHMAP_CTOR != null)
            {
                // Reflection unwraps the Integer to the int parameter, and any failure here is
                // logged at debug level before the HashMap below is returned instead.
                return (Map)TROVE_THASHMAP_CTOR.newInstance(new Integer(anInitialCapacity));
            }
        }
        catch(Exception anException)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(anException.getMessage());
            }
        }
        return new HashMap(anInitialCapacity);
    }

    public static Map createMap(int anInitialCapacity, Map content)
    {
        Map result = createMap(anInitialCapacity);
        // A null content yields an empty map of the requested capacity.
        if (content != null)
        {
            result.putAll(content);
        }
        return result;
    }

    public static Set createSet(int anInitialCapacity)
    {
        debugPrime(anInitialCapacity);
        try
        {
            if (TROVE_THASHSET_CTOR != null)
            {
                return (Set)TROVE_THASHSET_CTOR.newInstance(new Integer(anInitialCapacity));
            }
        }
        catch(Exception anException)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(anException.getMessage());
            }
        }
        return new HashSet(anInitialCapacity);
    }

    public static Set createSet(int anInitialCapacity, Collection content)
    {
        Set result = createSet(anInitialCapacity);
        if (content != null)
        {
            result.addAll(content);
        }
        return result;
    }

    private static void debugPrime(int anInitialCapacity)
    {
        if (logger.isDebugEnabled())
        {
            if (!isPrime(anInitialCapacity))
            {
                // The exception is built only to attach a stack trace showing which caller passed,
                // say, 100 instead of a prime such as 101.
                Exception _exc =
                    new Exception(anInitialCapacity + " is not prime");
                logger.error(_exc.getMessage(), _exc);
            }
        }
    }

    static boolean isPrime(int anInteger)
    {
        BigInteger _bi = BigInteger.valueOf(anInteger);
        // Certainty 6 means a composite reports true with probability at most 1 in 64.
        return _bi.isProbablePrime(6);
    }

    private static Constructor getIntConstructor(String aClassName)
    {
        try
        {
            Class _class = Class.forName(aClassName);
            return _class.getConstructor(Integer.TYPE);
        }
        catch(Throwable anException)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("getIntConstructor for " + aClassName, anException);
            }
            return null;
        }
    }
}
