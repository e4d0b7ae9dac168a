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
 * The CCValueFactory provides a facility for obtaining default representations
 * of objects. The factory delegates most of its calls to the default
 * CCValueProvider held in a thread local and lazily initialised.
 */
public final class CCValueFactory {

    /**
     * MODULE keys the debug flag, the timing flag and the logger, so renaming the class renames
     * all three.
     */
    private static final String MODULE = CCValueFactory.class.getName();

    private static final DebugFlag DEBUG =
    DebugControl.getDebugFlag(MODULE);

    /**
     * The timing flag is "timers." plus the class name and controls the timer in getValueAs.
     */
    private static final DebugFlag TIMING =
    DebugControl.getDebugFlag("timers." + MODULE);

    private static final Logger logger = LogControl.getLogger(MODULE);
    
    /**
     * Both provider constants name the same class. This one yields a single instance shared by all
     * threads; the other yields one instance per thread.
     */
    private static final String DEFAULT_NOCACHE_PROVIDER =
        "com.jalmedex.ccvalue.impl.CCValueProviderImpl";
    
    private static final CCValueProvider nonCachingProvider;
    
    private static final String DEFAULT_PROVIDER =
        "com.jalmedex.ccvalue.impl.CCValueProviderImpl";
    
    /**
     * Read only when a thread first asks for its provider. It is not final so that
     * setProviderClass can replace it.
     */
    private static Class providerClass;
    
    
    /**
     * Find implementation classes and create the default provider instances
     */
    static {
        // Any failure here, including a missing class, becomes InternalError, so the class fails
        // to initialise and every later use of CCValueFactory fails as well.
        try {
            providerClass = Class.forName(DEFAULT_PROVIDER);
            nonCachingProvider = (CCValueProvider)Class.forName(DEFAULT_NOCACHE_PROVIDER).newInstance(); 
        } catch(Throwable e) {
            throw new InternalError("failed to install default CCValueProvider '" + DEFAULT_PROVIDER +": "
                                    + e.getClass().getName() + ": " + e.getMessage());
        }
    }
    
    
    /**
     * Each thread gets its own provider, created on its first getProvider call from whatever
     * providerClass is at that moment. Later changes never reach a thread that already has one.
     */
    private static final ThreadLocal providers = new ThreadLocal() {
        public Object initialValue() {
            try {
                return providerClass.newInstance();
            } catch (Throwable t) {
                // A failure surfaces from getProvider as InternalError, not as CCValueException.
                throw new InternalError("failed to instantiate CCValueProvider using implementation '" +
                                        providerClass.getName() + "': " +
                                        t.getClass().getName() + ": " +
                                        t.getMessage());
            }
        }
    };
    
    
    
    /**
     * This thread local shadows the one in the resolver implementation to allow us
     * to see if the current provider is not the cross-invocation resolver but has
     * been temporarily pushed. Doing this optimisation here will save the reading the TLS in the provider
     */
    private static final ThreadLocal resolverTLS = new ThreadLocal();
    
    /**
     * To convert direct instances we need a much trimmed down usage of per classloader hash maps
     */
    private static final List classLoaderCaches = new ArrayList(100);
    
    
    /**
     * Dummy resolver is a non resolver in that it does not resolve
     */
    private static final CCValueResolver dummyResolver =
        new CCValueResolver() {
        // Registration is ignored and resolveId always returns null, so ids never resolve through
        // this resolver.
        public final void registerId(String id, CCValue ccvalue)
            throws CCValueException { }
            
        // Returns the shared non-caching provider, not the calling thread's own provider.
        public final CCValueProvider getProvider() {
            return nonCachingProvider; 
        }
        
        public final CCValue resolveId(String id, boolean createReference) {
            return null;
        }
        
        public final void setProvider(CCValueProvider provider) {}
        
        public final void registerInstance(Object  instance) { }
        
        // Handing back repr unchanged lets getCCValue keep the helper's result as it is.
        public final CCValue registerInstance(Object instance, CCValue repr) {
            return repr;
        }
        
        // Always null, so with this resolver every conversion runs the helper afresh and nothing
        // is shared between calls.
        public final CCValue resolveInstance(Object instance) {
            // nop
            return null;
        }
        
         public final CCValue resolveCCValue(CCValue input) {
             // don't add useless references, it's a waste
             return input;
         } 
    }; 
    
    
    
    /**
     * Return a CCValue whose original instance is the given object. This is
     * quite heavyweight triggering a serialization with no appropriate resolver exists.
     *
     * @param instance the instance to be represented
     * @return the representation as a CCValue
     * @throws CCValueException if a representation cannot be created or access is prohibited
     */
    public static final CCValue getCCValue(Object instance)
    throws CCValueException {
        // With no provider or resolver, the thread's own provider is used, together with any
        // resolver an enclosing call on this thread has pushed, or else the dummy resolver.
        return getCCValue(null,instance,null,null);
    }

    /**
     * Return a CCValue whose original instance is the given object
     * using the given resolver. This is quite heavyweight triggering
     * a serialization with no appropriate resolver exists.
     *
     * @param instance the instance to be represented
     * @param resolver a resolver to use whilst creating the new representation
     * @return the representation as a CCValue
     * @throws CCValueException if a representation cannot be created or access is prohibited
     */
    public static final CCValue getCCValue(Object instance,CCValueResolver resolver)
    throws CCValueException {
        return getCCValue(null,instance,null,resolver);
    }

    /**
     * Return a CCValue whose original instance is the given object
     * using the given provider.
     *
     * @param instance the instance to be represented
     * @param provider the provider to use or null for the thread local provider
     * @return the representation as a CCValue
     * @throws CCValueException if a representation cannot be created or access is prohibited
     */
    public static final CCValue getCCValue(Object instance,CCValueProvider provider)
    throws CCValueException {
        return getCCValue(null,instance,provider,null);
    }

    /**
     * Return a CCValue whose original instance is the given object
     * using the given provider and resolver.
     *
     * @param instance the instance to be represented
     * @param provider the provider to use or null for the thread local provider
     * @param resolver a resolver to use whilst creating the new representation
     * @return the representation as a CCValue
     * @throws CCValueException if a representation cannot be created or access is prohibited
     */
    public static final CCValue getCCValue(Object instance,
                                           CCValueProvider provider,
                                           CCValueResolver resolver)
    throws CCValueException {
        return getCCValue(null,instance,provider,resolver);
    }

    /**
     * Return a CCValue whose original instance is the given object. The
     * resolver will need to look up the registry for any custom helper
     * classes.
     *
     * @param repName the name to be used for the returned CCValue
     * @param instance the instance to be represented
     * @return the representative CCValue
     * @throws CCValueException if a representation cannot be created or access is prohibited
     */
    public static final CCValue getCCValue(String repName,Object instance)
    throws CCValueException {
        return getCCValue(repName,instance,null,null);
    }

    /**
     * Return a CCValue whose original instance is the given object. The
     * resolver will need to look up the registry for any custom helper
     * classes.
     *
     * @param repName the name to be used for the returned CCValue
     * @param instance the instance to be represented
     * @return the representative CCValue
     * @throws CCValueException if a representation cannot be created or access is prohibited
     */
    public static final CCValue getCCValue(String repName,
                                           Object instance,
                                           CCValueResolver resolver)
    throws CCValueException {
        return getCCValue(repName,instance,null,resolver);
    }

    /**
     * Return a CCValue whose original instance is the given object. The
     * resolver will need to look up the registry for any custom helper
     * classes.
     *
     * @param repName the name to be used for the returned CCValue
     * @param instance the instance to be represented
     * @return the representative CCValue
     * @throws CCValueException if a representation cannot be created or access is prohibited
     */
    public static final CCValue getCCValue(String repName,
                                           Object instance,
                                           CCValueProvider provider)
    throws CCValueException {
        return getCCValue(repName,instance,provider,null);
    }

    /**
     * Return a CCValue whose original instance is the given object. The
     * resolver will need to look up the registry for any custom helper
     * classes.
     *
     * @param repName the name to be used for the returned CCValue
     * @param instance the instance to be represented
     * @return the representative CCValue
     * @throws CCValueException if a representation cannot be created or access is prohibited
     */
    public static final CCValue getCCValue(String repName,
                                           Object instance,
                                           CCValueProvider provider,
                                           CCValueResolver resolver)
    throws CCValueException {
        CCValue result = null;
        // True only when this call pushed its own resolver, so only that call restores the
        // previous one.
        boolean didSetResolverContext = false;
        
        // Check for a valid provider implementation
        if(provider == null) {
            provider = getProvider();
        }
        
        // Null parameters are a special case, we handle this here and no
        // further processing is needed
        if (instance == null) {
            // A null instance returns the provider's null value at once. No resolver is looked up
            // or pushed, but repName is still applied below.
            result = provider.getNullValue();
        } else {
            
            // The resolver pushed by an enclosing getCCValue call on this thread, or null at the
            // outermost level.
            CCValueResolver storedResolver = (CCValueResolver)resolverTLS.get();
            
            // Set up, retrieve or create the resolver instance
            if(resolver == null) {
                // With no resolver given, an enclosing call's resolver is reused so nested
                // conversions share its registrations. The dummy resolver is used only when there
                // is none.
                resolver = (storedResolver == null ? dummyResolver : storedResolver);
            } else {
                // A nested call passing the same resolver as the enclosing one pushes nothing and
                // restores nothing.
                if(resolver != storedResolver) {
                    // We assume that any operation using a different resolver from the
                    // provider default has specific requirements about resolution context
                    resolverTLS.set(resolver);
                    didSetResolverContext = true;
                }
            }

            // The try/finally pops a pushed resolver even when the helper throws.
            try {
                // see if we have a conversion in progress already
                result = resolver.resolveInstance(instance);
                
                // we haven't found one, create a new representation and register it
                if (result == null) {
                    // The instance is registered before the helper runs, so the resolver already
                    // knows it if the helper converts the same instance again through a nested
                    // call.
                    resolver.registerInstance(instance);
                    
                    CCValueHelperRegistry registry =
                    CCValueHelperRegistry.getInstance();

                    // The helper is chosen by the runtime class of the instance, not by any
                    // declared type.
                    CCValueHelper helper =
                    registry.getHelper(instance.getClass(),true);
                    
                    result = helper.toRepresentation(instance, provider);

                    // Must make the new representation availabe in
                    // the resolver before doing any more work so
                    // that cyclic references will be detected in
                    // a timely manner.
                    if (result == null) {
                        result = provider.getNullValue();
                    } else {
                        // The resolver's return value replaces the helper's result, so the caller
                        // receives whatever the resolver holds for this instance.
                        result = resolver.registerInstance(instance, result);
                    }
                }
            } finally {
                // reinstate any temporary resolver
                if (didSetResolverContext) {
                    // Restores the enclosing resolver, or null when there was none.
                    resolverTLS.set(storedResolver);
                }
            }
            

            // set the represented value of the CCValue being returned
            // unless it's the CCValueReference (type index 3) allowed
            // here for cyclic references.
            if (result.getTypeIndex() != 3 &&
                result.getJavaTypeName() == null) {
                // A result that already carries a java type name is left as it is.
                result.setRepresentedValue(instance);
            }
        }
        
        // A reference always takes repName, even a null one, while an already named value keeps
        // its own name.
        if(result.getName() == null ||
           result instanceof CCValueReference) {
            result.setName(repName);
        }
        
        return result;
    }


    /**
     * Extracts the object contained in the ccvalue and casts it to the given type. These methods will follow the processing logic of 
     * {@link com.jalmedex.ccvalue.CCValue#getValueAs(Class)} in at least for the caching. All 
     * generic
     * methods (e.g. this) will first get the object cast as an Object
     * and then try and cast this to the given target class
     *
     * @param targetClass the interface or class being supported
     * @return an object representing the contents represented by this CCValue cast to the given type
     * @throws CCValueException if the value cannot be cast to the target class (typically a
     * cast class exception).
     */
    public static Object getValueAs(CCValue ccvalue,Class targetClass)
    throws CCValueException {
        // Timing is gathered only while the TIMING flag is enabled.
        Timer timer = TimerManager.start("CCValue.getValueAs", TIMING);
        try {
        
        Object result = null;
        // Read once, so every log line in this call uses the same level.
        int debugLevel = DEBUG.getDebugLevel();

        if (debugLevel > 5 && ccvalue != null) {
            logger.debug("CCValue.getValueAs(): targetType=" + targetClass +
                         ", type=" + ccvalue.getRepresentationType() +
                         ", representedValue=" + ccvalue.getOriginalValue());
        }

        // A null ccvalue, or one representing null, yields null without any conversion.
        if ((ccvalue != null) &&
            !ccvalue.isNull()) {
            
            Object representationValue = ccvalue.getRepresentation();
            Class javaType = null;

            // A target of java.lang.Object names no specific type, so it
            // is set to null and the java type of the ccvalue is used.
            if (targetClass == Object.class) {
                // A null target means the ccvalue's own java type is used further down.
                targetClass = null;
            // if target type is a String we use the types method to get the
            // java type to call toString on without recursing indefinitely
            } else if (targetClass == String.class) {
                // Example: for a value whose java type is Integer, a request for String converts
                // to Integer first and then calls toString, giving "42". The nested call has a
                // non-String target, so it does not recurse again.
                javaType = ccvalue.getJavaType();
                if ((javaType != null) &&
                    (javaType != String.class)) {
                    try {
                        result = getValueAs(ccvalue, javaType);
                        // A null conversion result gives null rather than the string "null".
                        return (result == null) ? null : result.toString();
                    } catch(CCValueException ex) {
                        // nop we'll try again and fail
                    }
                }
            }

            // See if there is an object cached in this CCValue
            //
            // First look at the represented value and see if it is assignable
            // to the desired target type. If this test fails, then check
            // whether the desired type is indeed the correct
            // reprsentation type.
            Object representedValue = ccvalue.getOriginalValue();
            // A cached original value is returned without a helper call whenever it is assignable.
            // Example: target Number with original Integer returns the Integer.
            if ((representedValue != null) &&
                (targetClass != null) &&
                (targetClass.isAssignableFrom (representedValue.getClass()))) {
                result = representedValue;
            } else if ((targetClass != null) &&
                       targetClass.equals(ccvalue.getRepresentationType())) {
                // The type of the represented value was found not to be
                // assignable to the desired value, however the desired value
                // is the type of the representation so we can use the
                // representation directly.
                result = representationValue;
            } else {
                // Since there is no cached value we need to run the conversion
                // helper to convert the representation into an instance
                if (debugLevel > 0) {
                    logger.debug("calling helper for type=" + targetClass +
                                 ", representationValue=" + representationValue);
                }
                // Reached only when the caller asked for Object or passed null. With no java type
                // on the ccvalue either, conversion is impossible.
                if (targetClass == null) {
                    // use the java type of the ccvalue as the target class
                    targetClass = (javaType != null) ? javaType : ccvalue.getJavaType();
                    if (targetClass == null) {
                        throw new CCValueException("no type information supplied or available");
                    }
                } else {
                    // better definition of class (may be an interface)
                    Class concreteClass = ccvalue.getJavaType(targetClass.getClassLoader());
                    // this may change the target class to a closer subtype
                    if((concreteClass != null) &&
                       (targetClass.isAssignableFrom(concreteClass))) {
                        // Example: target List with a recorded concrete ArrayList converts through
                        // the ArrayList helper. A recorded class that is not assignable to the
                        // target is ignored.
                        targetClass = concreteClass;
                    }
                }

                CCValueHelperRegistry registry =
                CCValueHelperRegistry.getInstance();

                CCValueHelper helper =
                registry.getHelper(targetClass,true);

                // The helper receives the possibly narrowed class, not the caller's original
                // target.
                result = helper.toInstanceValue(targetClass, ccvalue);
            }
        }
        
        if(debugLevel > 5) {
            logger.debug("CCValue.getValueAs(" + targetClass + "): result" +
                         " value=[" + result + "]" +
                         " class=" + (result == null ? "null" : result.getClass().getName()));
        }
        
        // May be null for a null ccvalue or a null representation.
        return (result);
        } finally {
            TimerManager.stop(timer);
        }
    }

    /**
     * This method is equivalent to calling
     * CCValueFactory.getProvider().getSimpleValue()
     *
     * @return a new, simple java type CCValue
     * @see CCValueFactory#getProvider()
     * @see CCValueProvider#getSimpleValue()
     */
    public static final SimpleValue getSimpleValue() {
        return getProvider().getSimpleValue();
    }

    /**
     * This method is equivalent to calling
     * getSimpleValue(null,instance) or getSimpleValue(null,instance,null)
     *
     * @param instance the orginal instance
     * @return a new, simple java type CCValue
     * @throws CCValueException if an appropriate representation for this
     * object is not of the expected type of SimpleValue
     * @see #getSimpleValue(java.lang.String, java.lang.Object, CCValueProvider)
     */
    public static final SimpleValue getSimpleValue(Object instance)
    throws CCValueException {
        // A null provider means the calling thread's provider.
        return getSimpleValue(null,instance,null);
    }

    /**
     * This method is equivalent to calling getSimpleValue(name,instance,null)
     *
     * @param name the name to assign to the SimpleValue
     * @param instance the instance to represent as a SimpleValue
     * @throws CCValueException if the resulting object has a different
     * CCValue type
     * @see #getSimpleValue(Object)
     * @see #getSimpleValue(java.lang.String, java.lang.Object, CCValueProvider)
     */
    public static final SimpleValue getSimpleValue(String name,Object instance)
    throws CCValueException {
        return getSimpleValue(name,instance,null);
    }

    /**
     * This method will perform a conversion of the instance into
     * a SimpleValue, throwing an exception if an appropriate
     * representation cannot be found
     *
     * @param name the name to call this instance or null to leave
     * this CCValue unnamed
     * @param instance the instance to be represented
     * @param provider the provider to use in creating the
     * CCValue or null signifying the default provider
     * @return this representation
     * @throws CCValueException if there there is no simple
     * representation deducible from Object
     */
    public static final SimpleValue getSimpleValue(String        name,
                                                   Object        instance,
                                                   CCValueProvider provider)
    throws CCValueException {
        // creates and adds the SimpleValue (type index 0) to the resolver
        SimpleValue result =
        (SimpleValue)getCCValue(name,instance,0,provider);
        return result;
    }

    /**
     * This method is equivalent to calling
     * CCValueFactory.getProvider().getCompoundValue()
     *
     * @return a new CompoundValue
     * @see CCValueFactory#getProvider()
     * @see CCValueProvider#getCompoundValue()
     */
    public static final CompoundValue getCompoundValue() {
        return getProvider().getCompoundValue();
    }

    /**
     * This method is equivalent to calling
     * getCompoundValue(null,instance) or getCompoundValue(null,instance,null)
     *
     * @param instance the orginal instance
     * @return a new CompoundValue
     * @throws CCValueException if an appropriate representation for this
     * object is not of the expected type of CompoundValue
     * @see #getCompoundValue(java.lang.String, java.lang.Object, CCValueProvider)
     */
    public static final CompoundValue getCompoundValue(Object instance)
    throws CCValueException {
        return getCompoundValue(null,instance,null);
    }

    /**
     * This method is equivalent to calling getCompoundValue(name,instance,null)
     *
     * @param name the name to assign to the CompoundValue
     * @param instance the instance to represent as a CompoundValue
     * @throws CCValueException if the resulting object has a different
     * CCValue type
     * @see #getCompoundValue(Object)
     * @see #getCompoundValue(java.lang.String, java.lang.Object, CCValueProvider)
     */
    public static final CompoundValue getCompoundValue(String name,
                                                       Object instance)
    throws CCValueException {
        return getCompoundValue(name,instance,null);
    }

    /**
     * This method will perform a conversion of the instance into
     * a CompoundValue, throwing an exception if an appropriate
     * representation cannot be found
     *
     * @param name the name to call this instance or null to leave
     * this CCValue unnamed
     * @param instance the instance to be represented
     * @param provider the provider to use in creating the
     * CCValue or null signifying the default provider
     * @return this representation
     * @throws CCValueException if there there is no compound
     * representation deducible from Object
     */
    public static final CompoundValue getCompoundValue(String        name,
                                                       Object        instance,
                                                       CCValueProvider provider)
    throws CCValueException {
        // creates and adds the CompoundValue (type index 1) to the resolver
        CompoundValue result =
        (CompoundValue)getCCValue(name,instance,1,provider);
        return result;
    }

    /**
     * This method is equivalent to calling
     * CCValueFactory.getProvider().getArrayValue()
     *
     * @return a new ArrayValue
     * @see CCValueFactory#getProvider()
     * @see CCValueProvider#getArrayValue()
     */
    public static final ArrayValue getArrayValue() {
        return getProvider().getArrayValue();
    }

    /**
     * This method is equivalent to calling
     * getArrayValue(null,instance) or getArrayValue(null,instance,null)
     *
     * @param instance the orginal instance
     * @return a new ArrayValue
     * @throws CCValueException if an appropriate representation for this
     * object is not of the expected type of ArrayValue
     * @see #getArrayValue(java.lang.String, java.lang.Object, CCValueProvider)
     */
    public static final ArrayValue getArrayValue(Object instance)
    throws CCValueException {
        return getArrayValue(null,instance,null);
    }

    /**
     * This method is equivalent to calling getArrayValue(name,instance,null)
     *
     * @param name the name to assign to the ArrayValue
     * @param instance the instance to represent as a ArrayValue
     * @throws CCValueException if the resulting object has a different
     * CCValue type
     * @see #getArrayValue(Object)
     * @see #getArrayValue(java.lang.String, java.lang.Object, CCValueProvider)
     */
    public static final ArrayValue getArrayValue(String name,Object instance)
    throws CCValueException {
        return getArrayValue(name,instance,null);
    }

    /**
     * This method will perform a conversion of the instance into
     * a ArrayValue, throwing an exception if an appropriate
     * representation cannot be found
     *
     * @param name the name to call this instance or null to leave
     * this CCValue unnamed
     * @param instance the instance to be represented
     * @param provider the provider to use in creating the
     * CCValue or null signifying the default provider
     * @return this representation
     * @throws CCValueException if there there is no array
     * representation deducible from Object
     */
    public static final ArrayValue getArrayValue(String        name,
                                                 Object        instance,
                                                 CCValueProvider provider)
    throws CCValueException {
        // creates and adds the ArrayValue (type index 2) to the resolver
        ArrayValue result =
        (ArrayValue)getCCValue(name,instance,2,provider);
        return result;
    }

    /**
     * This is a wrapper around the getCCValue() call that checks that the
     * CCValue implementation of the returned item is of the specified value
     * type. If the requested type is not returned as expected, this throws
     * a CCValueException.
     *
     * @param name the name for this object
     * @param instance the actual java object
     * @param expectedIndex the CCValue type index this should represent
     * @return the CCValue representation of 'instance'
     * @throws CCValueException if an appropriate representation for the given instance
     * cannot be deternmined.
     */
    final static CCValue getCCValue(String        name,
                                    Object        instance,
                                    int           expectedIndex,
                                    CCValueProvider provider)
    throws CCValueException {
        // Goes through the provider-only overload, so any resolver pushed on this thread is used,
        // or else the dummy resolver.
        CCValue result = getCCValue(name,instance,provider);
        int index = result.getTypeIndex();
        // type index 3 is a reference, accepted for any expected type
        if (index != expectedIndex               &&
            index != 3 ) {
            // The message names the instance's class and the class of the representation actually
            // produced.
            throw new CCValueException("failed doing conversion of type " +
                                       instance.getClass().getName() +
                                       ", got wrong representation: " +
                                       result.getClass().getName());
        }
        return result;
    }

    /**
     * Gets an instance of a CCValueAttributeList using the current thread local provider
     */
    public static CCValueAttributeList getAttributeList() {
        return getProvider().getAttributeList();
    }    

    /**
     * Gets an instance of a CCValueAttributeList using the given provider or the current
     * thread local provider if none was given
     * 
     * @param provider the provider to you or null to use the current thread local provider
     */
    public static CCValueAttributeList getAttributeList(CCValueProvider provider) {
        if(provider == null) {
            provider = getProvider();
        }
        return provider.getAttributeList();
    }    
    
    /**
     * Creates a new CCValueReference using the current thread local provider
     */
    public static CCValueReference getReferenceValue() {
        return getProvider().getReferenceValue();
    }
    
    /**
     * Creates a new CCValueReference using the provider given
     */
    public static CCValueReference getReferenceValue(CCValueProvider provider) {
        if(provider == null) {
            provider = getProvider();
        }
        return provider.getReferenceValue();
    }
    
    /**
     * Retrieves a new resolver for the current thread from the current thread local provider
     */
    public static CCValueResolver getResolver() {
        return getProvider().getResolver();
    }
    
    /**
     * Creates a new resolver for the given provider in the current thread or retrieves
     * the current thread local provider if none was given
     */
    public static CCValueResolver getResolver(CCValueProvider provider) {
        if(provider == null) {
            provider = getProvider();
        }        
        return provider.getResolver();
    }    
    
    /**
     * Retrieves a null representation from the current thread local provider
     */
    public static NullValue getNullValue() {
        return getProvider().getNullValue();
    }    
    
    /**
     * Creates a null representation from the current thread local provider
     */
    public static NullValue getNullValue(CCValueProvider provider) {
        if(provider == null) {
            provider = getProvider();
        }        
        return provider.getNullValue();
    }

    
    /**
     * Sets the class to use as the provider for subsequently created threads
     */
    public static void setProviderClass(Class providerCls) {
        // A null class is rejected here rather than failing later in a thread's first getProvider
        // call.
        if(providerCls == null) {
            throw new IllegalArgumentException("provider cannot be null");
        }
        // Takes effect only for threads that have not yet created their provider. The shared
        // non-caching provider is unchanged.
        providerClass = providerCls;
    }
    
    
    /**
     * Retrieves a per thread provider implementation of the default provider class
     */
    public static CCValueProvider getProvider() {
        // The first call on a thread creates its provider and may throw InternalError.
        return ((CCValueProvider)providers.get());
    }
    
    /**
     * Retrieves a non caching instance of CCValueProvider
     */
    public static CCValueProvider getNonCachingProvider() {
        // The same instance for every thread, created once during class initialisation.
        return nonCachingProvider;    
    }    
    
    /**
     * Registers a map for clearing should a classloader disappear
     */
    public static synchronized void registerClassLoaderMap(Map newMap) {
        // Synchronized on the class, guarding the list against concurrent registration and
        // removal.
        Map   map    = null;
        WeakReference ref = null;
        
        // Scanning backwards means remove(i) never shifts an entry that is still to be visited.
        for (int i = classLoaderCaches.size();--i >= 0;) {
            ref  = (WeakReference)classLoaderCaches.get(i);
            map = (Map)ref.get();
            
            // The map has been garbage collected, so its dead reference is pruned.
            if (map == null) {
                classLoaderCaches.remove(i);
            } else if (map == newMap) {
                return;
            }
        }
        // Held weakly, so registration alone never keeps a map alive.
        classLoaderCaches.add(new WeakReference(newMap));
    }

    /**
     * Removes references to the classloader cl from all (surviving) maps
     * previously registered through registerClassLoaderMap
     */
    public static synchronized void removeClassLoaderCache(ClassLoader cl) {
        Map   map    = null;
        
        // A null loader leaves every map untouched.
        if (cl != null) {
            for (int i = classLoaderCaches.size();--i >= 0; ) {            
                WeakReference ref  = (WeakReference)classLoaderCaches.get(i);
                map = (Map)ref.get();
                
                if (map == null) {
                    classLoaderCaches.remove(i);
                } else {
                    // Only the entry keyed by this loader is removed; other entries in each live
                    // map stay.
                    map.remove(cl);
                }
            }
        }
    }
    
}
