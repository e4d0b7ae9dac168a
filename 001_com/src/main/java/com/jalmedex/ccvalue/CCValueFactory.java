package com.jalmedex.ccvalue;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.perf.timers.Timer;
import com.jalmedex.perf.timers.TimerManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The factory for getting CCValues. This class is the usual place to begin.
 * <p/>
 * The CCValueFactory lets clients create CCValues (canonical representations)
 * from instances, using the CCValueHelper registered for the instance's class,
 * and convert CCValues back into Java instances with {@link #getValueAs(CCValue,Class)}.
 * <p/>
 * If the instance passed is null, an instance of NullValue is returned.
 */
public final class CCValueFactory {

    /*-**************************
     *  Statics
     */
    private static final String MODULE = CCValueFactory.class.getName ();
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag (MODULE);
    private static final DebugFlag TIMING = DebugControl.getDebugFlag ("timers." + MODULE);

    private static final Logger logger = LogControl.getLogger(MODULE);

    private static final String DEFAULT_NOCACHE_PROVIDER = "com.jalmedex.ccvalue.impl.CCValueProviderImpl";

    /**
     * One shared instance of the default implementation, made when this class loads; any failure
     * becomes an InternalError, so the class cannot initialize.
     */
    private static final CCValueProvider nonCachingProvider;
    static {
        try {
            Class k = Class.forName(DEFAULT_NOCACHE_PROVIDER);
            nonCachingProvider = (CCValueProvider)k.newInstance();
        } catch (Throwable t) {
            throw new InternalError ("failed to install default CCValueProvider '" 
                                     + DEFAULT_NOCACHE_PROVIDER + ": " +
                                     t.getClass().getName() + ": " + t.getMessage());
        }
    }

    /* Indirectly refer to the provider class by name; it is loaded and instantiated
     * reflectively at run-time.
     */
    private static Class providerClass;

    private static final String DEFAULT_PROVIDER = "com.jalmedex.ccvalue.impl." +
        "CCValueProviderImpl";

    static {
        // Only the class is loaded here; instances are created lazily per thread by the providers
        // ThreadLocal below.
        try {
            providerClass = Class.forName(DEFAULT_PROVIDER);
        } catch (Throwable t) {
            throw new InternalError ("failed to install default CCValueProvider '" 
                                     + DEFAULT_PROVIDER + ": " +
                                     t.getClass().getName() + ": " + t.getMessage());
        }
    }

    /** Per-thread CCValueProvider instances, each created from the current providerClass.
     */
    private static final ThreadLocal providers = new ThreadLocal() {
        // Runs on a thread's first get() and reads providerClass at that moment, so a later
        // setProviderClass call affects only threads that have not yet asked for a provider.
        public Object initialValue() {
            try {
                return providerClass.newInstance();
            } catch (Throwable t) {
                throw new InternalError ("failed to instantiate CCValueProvider " +
                                         "using implementation '" +
                                         providerClass.getName() + "': " +
                                         t.getClass().getName() + ": " + t.getMessage());
            }
        }
    };

   /*-************************************
    *  Static allocation services
    */

    /**
     * Returns a new CCValue from the given instance.  Only the current ThreadLocal CCValueProvider will be used.
     *
     * <p>Returns a NullValue if passed null. Throw a CCValueException if not successful.
     *
     * @param instance the instance to be used for constructing or resolving to
     * a generic CCValue representation.
     * @return CCValue representing (either directly or thru its child CCValue's) this instance.
     * @throws CCValueException
     * @see #getCCValue(Object,CCValueResolver)
     * @see #getCCValue(Object,CCValueProvider)
     * @see #getCCValue(Object,CCValueProvider,CCValueResolver)
     */
    public static final CCValue getCCValue (Object instance)
        throws CCValueException {
        return getCCValue (null, instance, null, null);
    }

    /**
     * Returns a new CCValue from the given instance.  Only the current ThreadLocal CCValueProvider will be used.
     *
     * <p>Returns a NullValue if passed null. Throw a CCValueException if not successful.
     *
     * @param instance the instance to be used for constructing or resolving to
     * a generic CCValue representation.
     * @param resolver the resolver to pass on to any helper which uses 
     *  {@link CCValueResolver#resolveInstance} or
     *  {@link CCValueResolver#registerInstance}
     * @return CCValue representing (either directly or thru its child CCValue's) this instance.
     * @throws CCValueException
     * @see #getCCValue(Object)
     * @see #getCCValue(Object,CCValueProvider)
     * @see #getCCValue(Object,CCValueProvider,CCValueResolver)
     */
    public static final CCValue getCCValue (Object instance,
                                            CCValueResolver resolver)
        throws CCValueException {
        return getCCValue (null, instance, null, resolver);
    }

    /**
     * Returns a new CCValue from the given instance, using the given provider.
     *
     * @param instance the instance to be used for constructing or resolving to
     * a generic CCValue representation.
     * @param provider if not null, then this provider will be used in place
     * of the current ThreadLocal implementation.
     * @return CCValue representing (either directly or thru its child CCValue's) this instance.
     * @see #getCCValue(Object)
     * @see #getCCValue(Object,CCValueResolver)
     * @see #getCCValue(Object,CCValueProvider,CCValueResolver)
     */
    public static final CCValue getCCValue (Object instance,
                                            CCValueProvider provider)
        throws CCValueException {
        return getCCValue (null, instance, provider, null);
    }

    /**
     * Returns a new CCValue from the given instance, using the given provider.
     *
     * @param instance the instance to be used for constructing or resolving to
     * a generic CCValue representation.
     * @param provider if not null, then this provider will be used in place
     * of the current ThreadLocal implementation.
     * @param resolver the resolver to pass on to any helper
     *
     * @return CCValue representing (either directly or thru its child CCValue's) this instance.
     * @throws CCValueException
     * @see #getCCValue(Object)
     * @see #getCCValue(Object,CCValueResolver)
     * @see #getCCValue(Object,CCValueProvider)
     */
    public static final CCValue getCCValue (Object instance,
                                            CCValueProvider provider,
                                            CCValueResolver resolver)
        throws CCValueException {
        return getCCValue (null, instance, provider, resolver);
    }


    /**
     * Returns a new CCValue from the given named instance.  Only the current ThreadLocal CCValueProvider will be used.
     *
     * <p>Returns a NullValue if passed null. Throw a CCValueException if not successful.
     *
     * @param instance the instance to be used for constructing or resolving to
     * a generic CCValue representation.
     * @return CCValue representing (either directly or thru its child CCValue's) this instance.
     * @throws CCValueException
     * @see #getCCValue(Object)
     * @see #getCCValue(Object,CCValueProvider)
     * @see #getCCValue(Object,CCValueProvider,CCValueResolver)
     */
    public static final CCValue getCCValue (String name, Object instance)
        throws CCValueException {
        return getCCValue (name, instance, null, null);
    }

    /**
     * Returns a new CCValue from the given named instance.  Only the current ThreadLocal CCValueProvider will be used.
     *
     * <p>Returns a NullValue if passed null. Throw a CCValueException if not successful.
     *
     * @param instance the instance to be used for constructing or resolving to
     * a generic CCValue representation.
     * @param resolver the resolver to pass on to any helper which uses 
     *  {@link CCValueResolver#resolveInstance} or
     *  {@link CCValueResolver#registerInstance}
     * @return CCValue representing (either directly or thru its child CCValue's) this instance.
     * @throws CCValueException
     * @see #getCCValue(Object)
     * @see #getCCValue(Object,CCValueProvider)
     * @see #getCCValue(Object,CCValueProvider,CCValueResolver)
     */
    public static final CCValue getCCValue (String name, Object instance, 
                                            CCValueResolver resolver)
        throws CCValueException {
        return getCCValue (name, instance, null, resolver);
    }

    /**
     * Returns a new CCValue from the given named instance, using the given provider.
     *
     * @param instance the instance to be used for constructing or resolving to
     * a generic CCValue representation.
     * @param provider if not null, then this provider will be used in place
     * of the current ThreadLocal implementation.
     * @return CCValue representing (either directly or thru its child CCValue's) this instance.
     * @see #getCCValue(Object)
     * @see #getCCValue(Object,CCValueResolver)
     * @see #getCCValue(Object,CCValueProvider,CCValueResolver)
     */
    public static final CCValue getCCValue (String name, Object instance,
                                            CCValueProvider provider)
        throws CCValueException {
        return getCCValue (name, instance, provider, null);
    }

    /**
     * Holds the resolver in effect for the current thread, so nested getCCValue calls made by
     * helpers without an explicit resolver reuse the caller's resolver.
     */
    private static final ThreadLocal resolverTLS = new ThreadLocal();

    /**
     * Returns a new CCValue from the given named instance, using the given provider.
     *
     * <p>Returns a NullValue if instance is null.
     *
     * @param instance the instance to be used for constructing or resolving to
     * a generic CCValue representation.
     * @param provider if not null, then this provider will be used in place
     * of the current ThreadLocal implementation.
     * @param resolver the resolver to pass on to any helper which uses 
     *  {@link CCValueResolver#resolveInstance} or
     *  {@link CCValueResolver#registerInstance}
     * @return CCValue representing (either directly or thru its child CCValue's) this instance.
     * @throws CCValueException
     * @see #getCCValue(Object)
     * @see #getCCValue(Object,CCValueResolver)
     * @see #getCCValue(Object,CCValueProvider)
     */
    public static final CCValue getCCValue (String name, Object instance,
                                            CCValueProvider provider,
                                            CCValueResolver resolver)
        throws CCValueException {
        // Order matters: pick the provider, pick and install the resolver, try the resolver before
        // the helper, restore the previous thread resolver, then fix up the represented value and
        // name.
        CCValue result = null;
        boolean didSetResolverContext = false;

        // Chosen before the null check so a null instance still gets the chosen provider's null
        // value; a null instance never reaches the resolver or a helper.
        if (provider == null)
            provider = getProvider ();

        if (instance == null) {
            result = provider.getNullValue ();
        } else {

            // Get the resolver
            CCValueResolver oldResolver
                = (CCValueResolver)resolverTLS.get ();
            // A passed resolver that already is the thread's current one is used without touching
            // the ThreadLocal, so the finally block has nothing to undo.
            if (resolver == null) {
                // If no resolver passed, then we'll use the current thread-local one,
                // or failing that, the dummy resolver
                resolver = (oldResolver == null) ? dummyResolver : oldResolver;
            } else if (resolver != oldResolver) {
                // if given a new resolver, register as current one
                resolverTLS.set (resolver);
                // Only this call's own change is undone in the finally block, so an outer caller's
                // resolver is back in place after nested calls return or throw.
                didSetResolverContext = true;
            }

            try {
                // Can the resolver map the passed instance to an existing CCValue?
                result = resolver.resolveInstance (instance);

                if (result == null) {

                    // Registered before the helper runs, so the resolver knows about the instance
                    // while its children are being converted; the dummy resolver ignores this.
                    resolver.registerInstance (instance);

                    // delegate to the helper
                    CCValueHelperRegistry registry = CCValueHelperRegistry.getInstance ();
                    CCValueHelper helper = registry.getHelper (instance.getClass (),
                                                               true);
                    // A helper exception propagates only after the finally block has restored the
                    // previous resolver.
                    result = helper.toRepresentation (instance, provider);

                    // no representation means a null value, otherwise register it
                    if (result == null)
                        result = provider.getNullValue ();
                    else 
                        result = resolver.registerInstance (instance, result);
                }

            } finally {
                // The restored value may be null when no resolver was current before, which clears
                // the ThreadLocal for this thread.
                if (didSetResolverContext)
                    resolverTLS.set (oldResolver);
            }

            // if result is not a reference and java type name missing,
            // then at least cache a reference to the instance...
            if (result.getTypeIndex () != 3
                && result.getJavaTypeName () == null) {
                // This also applies to a result returned by resolveInstance, so a value found by
                // the resolver gets this instance as its represented value.
                result.setRepresentedValue (instance);
            }
        }

        // if unnamed, or a reference, 
        if (result.getName () == null ||
            result instanceof CCValueReference) {
            // set the given name
            result.setName (name);
        }

        // done
        return result;

    } // getCCValue

    /*-**********************************
     * Resolve a CCValue instance into the java instance
     * that it represents.
     */

    /** Gets a java instance representation of an CCValue.
     * 
     * <p> Returns the original instance if it is compatible with <tt>expectedType</tt>,
     * the representation itself if its type equals <tt>expectedType</tt>,
     * and otherwise calls {@link CCValueHelper#toInstanceValue(Class,CCValue)}
     * on the helper registered for the type.
     * 
     * <p> If the parameter <tt>expectedType</tt> is passed as null or java.lang.Object.class,
     * the java type recorded on the ccvalue is used.
     * 
     * @return Object the non-canonical instance
     * @param expectedType may be null.
     * @param ccvalue the ccvalue to resolve into an instance.
     * @throws CCValueException
     */
    public static Object getValueAs (CCValue ccvalue, Class expectedType)
        throws CCValueException {
        // Timing is switched by the separate "timers." debug flag for this class, not by the DEBUG
        // flag.
        Timer timer = TimerManager.start ("CCValue.getValueAs", TIMING);
        try {
        int logging = DEBUG.getDebugLevel ();
        // A level above 5 logs the arguments and the result; a level above 0 also logs each helper
        // call.
        if (logging > 5)
            logger.debug ("CCValue.getValueAs(): targetType=" + expectedType +
                          ", type=" + (ccvalue == null ? null : ccvalue.getRepresentationType ()) +
                          ", representedValue=" + (ccvalue == null ? null : ccvalue.getOriginalValue ()));
        Object result = null;

        // Handle null and null-like values...
        if (ccvalue == null || ccvalue.isNull ()) {
            // Both a missing ccvalue and a null-like value give null, whatever type is expected.
            result = null;
        } else { 
            Object representationValue = ccvalue.getRepresentation ();

            // This is filled only on the String path and reused below to skip a second lookup;
            // Object.class is treated like null, so the type recorded on the ccvalue decides.
            Class ccvalueJavaType = null;

            // If an unspecific expectedType passed, then...
            if (expectedType == Object.class)
                // record that we don't care what the object type turns out to be
                expectedType = null;
            else if (expectedType == String.class) {
                // else, if asked for a string, then pre-look up the ccvalue class
                ccvalueJavaType = ccvalue.getJavaType ();
                // For a String target, a value recorded as another Java type is first converted to
                // that type and then stringified; for example, a value recorded as
                // java.lang.Integer 42 gives "42".
                if (ccvalueJavaType != null
                    && ccvalueJavaType != String.class) {
                    // if the value represents some other java type,
                    // then get an instance of that type
                    // and return its string form (or null)
                    try {
                        // This is a recursive call with the recorded type; a CCValueException from
                        // it is swallowed and the original-instance and helper paths below are
                        // tried instead.
                        Object oSource = getValueAs (ccvalue, ccvalueJavaType);
                        result = (oSource == null) ? null : oSource.toString();
                        // if result found, return it as final
                        return result;
                    } catch (CCValueException e) {
                        // else ignore the conversion error,
                        // drop thru to find original instance ref or use helper
                        // to create new instance
                    }
                }
            }

            // Precedence: an original instance assignable to the expected type wins, then the raw
            // representation when its type equals the expected type, and only then the helper.
            Object representedValue = ccvalue.getOriginalValue();

            // if found original instance ref, then return that...
            if (representedValue != null && expectedType != null &&
                expectedType.isAssignableFrom(representedValue.getClass())) {
                result = representedValue;
            } else if (expectedType != null && expectedType.equals(ccvalue.getRepresentationType())) {
                result = representationValue;
            } else {
                if (logging > 0)
                    logger.debug ("calling helper for type=" + expectedType + ", representationValue=" + representationValue);
                // if targetType not yet set,
                // then ask CCValue what type it represents.
                if (expectedType == null) {
                    // With no expected type, the type recorded on the ccvalue is used; if none is
                    // recorded the conversion fails rather than guessing.
                    expectedType = ccvalueJavaType != null
                        ? ccvalueJavaType
                        : ccvalue.getJavaType();
                    if (expectedType == null)
                        // don't know type
                        throw new CCValueException ("no type information supplied or available");
                } else {
                    // If expectedType is the class of an interface or superclass,
                    // and the ccvalue represents a specific class,
                    // then pass that to the helper instead.
                    Class ccvalueClass = ccvalue.getJavaType (expectedType.getClassLoader ());
                    // The recorded class is loaded through the expected type's class loader;
                    // narrowing lets the helper build the concrete class, for example an expected
                    // java.util.List with a recorded java.util.ArrayList uses ArrayList.
                    if (ccvalueClass != null && expectedType.isAssignableFrom (ccvalueClass))
                        expectedType = ccvalueClass;
                }

                { // delegate to the helper
                    CCValueHelperRegistry registry = CCValueHelperRegistry.getInstance ();
                    CCValueHelper helper = registry.getHelper (expectedType, true);
                    result = helper.toInstanceValue (expectedType, ccvalue);
                }
            }

        }

        if (logging > 5)
            logger.debug ("CCValue.getValueAs(" + expectedType + "): result" +
                          " value=[" + result + "]" +
                          " class=" + (result == null ? "null" : result.getClass().getName()));

        return result;
        } finally {
            TimerManager.stop(timer);
        }
    } // getValueAs

    /*-**************************
     *  Services to the various Values and Helpers
     */

    /** Returns a new SimpleValue implementation instance.
     */
    public static final SimpleValue getSimpleValue () {
        return getProvider().getSimpleValue();
    }

    /** Convert the instance to a SimpleValue,
     * using the current ThreadLocal CCValueProvider and no name.
     */
    public static final SimpleValue getSimpleValue (Object instance)
        throws CCValueException {
        return getSimpleValue (null, instance, null);
    }

    /** Convert the instance to a SimpleValue,
     * using the current ThreadLocal CCValueProvider and specified name.
     */
    public static final SimpleValue getSimpleValue (String name, Object instance)
        throws CCValueException {
        return getSimpleValue (name, instance, null);
    }

    public static final SimpleValue getSimpleValue (String name, Object instance, CCValueProvider provider)
        throws CCValueException {
        // Index 0 is the simple form; getCompoundValue passes 1 and getArrayValue passes 2.
        return (SimpleValue)getCCValue (name, instance, 0, provider);
    }

    /** Returns a new CompoundValue implementation used for creating objects.
     */
    public static final CompoundValue getCompoundValue () {
        return getProvider ().getCompoundValue ();
    }

    /** Turn the instance into a CompoundValue,
     * using the current ThreadLocal CCValueProvider and no name.
     */
    public static final CompoundValue getCompoundValue (Object instance)
        throws CCValueException {
        return getCompoundValue (null, instance, null);
    }

    /** Turn the instance into a CompoundValue,
     * using the current ThreadLocal CCValueProvider and specified name.
     */
    public static final CompoundValue getCompoundValue (String name, Object instance)
        throws CCValueException {
        return getCompoundValue (name, instance, null);
    }

    public static final CompoundValue getCompoundValue (String name, Object instance, CCValueProvider provider)
        throws CCValueException {
        return (CompoundValue)getCCValue (name, instance, 1, provider);
    }

    /** Returns a new ArrayValue implementation used for creating objects.
     */
    public static final ArrayValue getArrayValue () {
        return getProvider ().getArrayValue ();
    }

    /** Convert the instance to an ArrayValue,
     * using the current ThreadLocal CCValueProvider and no name.
     */
    public static final ArrayValue getArrayValue (Object instance)
        throws CCValueException {
        return getArrayValue (null, instance, null);
    }

    /** Convert the instance to an ArrayValue,
     * using the current ThreadLocal CCValueProvider and specified name.
     */
    public static final ArrayValue getArrayValue (String name, Object instance)
        throws CCValueException {
        return getArrayValue (name, instance, null);
    }

    public static final ArrayValue getArrayValue (String name, Object instance, CCValueProvider provider)
        throws CCValueException {
        return (ArrayValue)getCCValue (name, instance, 2, provider);
    }

    /** Converts the instance to the specified type, 
     * throwing an exception if the conversion to the specified
     * mono-type CCValue fails for any reason.
     */
    static final CCValue getCCValue (String name, Object instance, int typeIndex, CCValueProvider provider)
        throws CCValueException {
        // Accepts the requested index or 3, the index that getCCValue also treats as a reference;
        // anything else fails, naming the instance's class and the class actually produced.
        CCValue result = getCCValue (name, instance, provider);
        int gotIndex = result.getTypeIndex ();
        if (gotIndex == typeIndex
            // a reference is accepted as well
            || gotIndex == 3
            ) 
            ; // great
        else
            throw new CCValueException ("failed doing conversion of type " + 
                                                instance.getClass().getName() + 
                                                ", got wrong representation: " + 
                                                result.getClass ().getName ());
        return result;
    }

    public static CCValueAttributeList getAttributeList () {
        return getProvider().getAttributeList();
    }

    public static CCValueAttributeList getAttributeList(CCValueProvider provider) {
        // A null provider falls back to the current thread's provider; the other provider-taking
        // accessors below follow the same rule.
        return (provider == null ? getProvider() : provider)
            .getAttributeList();
    }

    public static CCValueReference getReferenceValue () {
        return getProvider().getReferenceValue();
    }

    public static CCValueReference getReferenceValue(CCValueProvider provider) {
        return (provider == null ? getProvider() : provider)
            .getReferenceValue();
    }

    public static CCValueResolver getResolver () {
        return getProvider().getResolver();
    }

    public static CCValueResolver getResolver(CCValueProvider provider) {
        return (provider == null ? getProvider() : provider)
            .getResolver();
    }

    public static NullValue getNullValue () {
        return getProvider().getNullValue();
    }

    public static NullValue getNullValue(CCValueProvider provider) {
        return (provider == null ? getProvider() : provider)
            .getNullValue();
    }


    /**
     * Replaces the current CCValueProvider class, as used for all CCValue implementations.
     */
    public static void setProviderClass(Class cls) {
        // Threads that already created a provider keep it, and the shared non-caching provider is
        // unaffected; the new class is instantiated on each thread's first use, and failures
        // surface there as InternalError.
        if (cls == null) {
            throw new IllegalArgumentException ("provider cannot be null");
        }

        providerClass = cls;
    }

    /**
     * Gets the CCValueProvider that is responsible for reading/writing CCValue's in this VM.
     * Will be different for every thread.
     * To change it, call {@link #setProviderClass(Class)}.
     */
    public static CCValueProvider getProvider() {
        // Each thread gets its own instance, created on the first call from that thread.
        return (CCValueProvider)providers.get();
    }

    /**
     * Returns the shared provider instance of the default implementation,
     * created once when this class is loaded and not tied to any thread.
     * 
     * @return the shared default CCValueProvider instance.
     */ 
    public static CCValueProvider getNonCachingProvider() {
        // The same instance is returned for all threads and is never replaced by setProviderClass.
        return nonCachingProvider;
    }

    /*-**********************************************************************
     * Weakly-held maps keyed by class loader; entries for a class loader
     * are removed from all of them by removeClassLoaderCache.
     */
    private static final List classLoaderCaches = new ArrayList (100);
    /**
     * Maps are held weakly, so registering does not keep a map alive; entries whose map was
     * collected are pruned on each scan, and a map already present by identity is not added twice.
     */
    public synchronized static void registerClassLoaderMap (Map map) {
        int n = classLoaderCaches.size ();
        // Scanning backwards keeps remove(n) from shifting entries not yet visited.
        for (--n; n >= 0; --n) {
            Map registered = (Map)((WeakReference)classLoaderCaches.get (n)).get ();
            if (registered == null)
                classLoaderCaches.remove (n);
            else if (registered == map)
                // ignore duplicates
                return; 
        }
        classLoaderCaches.add (new WeakReference (map));
    }

    /**
     * The loader is removed as a key from every live registered map, and a null loader does
     * nothing; this shares the class lock with registerClassLoaderMap.
     */
    public synchronized static void removeClassLoaderCache (ClassLoader cl) {
        if (cl == null)
            return;
        int n = classLoaderCaches.size ();
        for (--n; n >= 0; --n) {
            Map registered = (Map)((WeakReference)classLoaderCaches.get (n)).get ();
            if (registered == null)
                classLoaderCaches.remove (n);
            else
                registered.remove (cl);
        }
    }

    /*-**********************************************************************
     * Dummy resolver
     */

    private static final CCValueResolver dummyResolver
        = new CCValueResolver () {
                // This resolver is used when none is passed or current: it never resolves an
                // instance or id to an earlier CCValue and stores nothing, so each instance is
                // converted afresh.
                public final void registerId (String id, CCValue ccvalue) { }
                // Always reports the shared non-caching provider, since setProvider is ignored.
                public final CCValueProvider getProvider () { return nonCachingProvider; }
                public final CCValue resolveId(String key, boolean 
                                               ifExistsLogicallyRegistered)
                    { return null; }
                public final void setProvider (CCValueProvider prov) { }
                public final void registerInstance (Object instance) { }
                public final CCValue registerInstance (Object instance, CCValue cc) 
                    { return cc; }
                public final CCValue resolveInstance (Object instance) 
                    { return null; }
		public final CCValue resolveCCValue (CCValue ccval)
		    { return ccval; }
            };

} // CCValueFactory
