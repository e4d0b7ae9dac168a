package com.jalmedex.capeconnect.corba.provider;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.application.impl.SignatureBasedMethodFinder;
import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataFactory;
import com.jalmedex.capeconnect.application.metadata.MethodArg;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.capeconnect.application.metadata.MethodSignature;
import com.jalmedex.capeconnect.target.provider.AbstractLookupProvider;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.licensing.FeatureSet;
import com.jalmedex.licensing.LicenseManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.xml.rpc.ParameterMode;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;

/**
 * JacORB is used as the ORB for the CorbaNamingTargetProvider.
 */
public class CorbaNamingTargetProvider extends AbstractLookupProvider {

    /** Logger instance used in this class */
    private static final Logger logger = LogControl.getLogger( CorbaNamingTargetProvider.class );

    /** I18N support */
    private static final I18NHelper resources = I18NHelper.getInstance( CorbaNamingTargetProvider.class );

    /** Key used to look up the naming service location from properties file */
    protected static final String NAMING_KEY = "ORBInitRef.NameService";

    /*
     * Provider specific configuration properties
     */
    private static final String CACHE_KEY = "Cache.Size";
    private static final String OBJECT_MANAGER_KEY = "ExpirableObjectManager.Name";

    //
    // Used for generating method or class names.
    private static final String HELPER_SUFFIX = "Helper";
    private static final String HOLDER_SUFFIX = "Holder";
    private static final String OPERATIONS_SUFFIX = "Operations";
    private static final String NARROW_METHOD = "narrow";
    /**
     * Filled by the static block below, which runs before NARROW_METHOD_SIGNATURE is built because
     * static initializers run in source order.
     */
    private static MethodArg[] narrowArgs = new MethodArg[1];
    static {
        // Describes the single argument of narrow(org.omg.CORBA.Object), the method that
        // IDL-generated Helper classes provide.
        MethodArg narrowArg = MetaDataFactory.newInstance().createArgumentInfo( null, null, null, null );
        ((ArgumentInfo) narrowArg).setJavaType( org.omg.CORBA.Object.class );
        narrowArgs[0] = narrowArg;
    }
    private static final MethodSignature NARROW_METHOD_SIGNATURE =
            MetaDataFactory.newInstance().createMethodSignature( NARROW_METHOD, narrowArgs );

    /**
     * Counts only lookups that resolve to null. An exception from the naming service ends the loop
     * at once.
     */
    private static final int MAX_LOOKUP_RETRIES = 3;

    private String nameServiceLocation = null;

    /**
     * Used for caching CORBA object references.
     */
    private CORBAObjectReferenceCache _objRefCache;

    /**
     * Default maximum cache size.
     */
    private static final int DEFAULT_CACHE_SIZE = 100;

    /**
     * CORBA method for narrowing an object.
     */
    private Method _narrowMethod;

    /**
     * Helper instance corresponding to the CORBA interface used.
     */
    private Object _helperInstance;

    /**
     * Used for finding a narrow method.
     */
    private SignatureBasedMethodFinder _methodFinder;

    /**
     * Used for finding the CORBA method corresponding to the WS method call.
     */
    private SignatureBasedMethodFinder _finder;

    /**
     * The ORB used.
     */
    private ORB _orb;

    /**
     * The ExpirableObjectManager used.
     */
    private ExpirableObjectManager expObjManager;

    /**
     * <init> method
     *
     * Called during configuration. Stores properties for use at look up time.
     */
    public void init( String targetName, Map theDefinitionProps, Map theApplicationProps )
            throws ApplicationInitException {

        // Verify this functionality is licensed
        if ( !LicenseManager.getInstance().isEnabled(FeatureSet.CORBA_CALLLHANDLER) ) {
            // Checked first, so an unlicensed provider creates no ORB, cache or manager.
            throw new ApplicationInitException( resources.msg("corbatargetprovider.license.invalid") );
        }

        // Cache the naming service location from properties file.
        nameServiceLocation = (String) theDefinitionProps.get( NAMING_KEY );

        // Obtain object reference for the orb instance;
        _orb = JacORBInitializer.getORBInstance();

        // Obtain object reference cache using new or user configured maximum size
        String cacheSize = (String) theDefinitionProps.get( CACHE_KEY );
        if ( cacheSize != null ) {
            // A non-numeric Cache.Size throws NumberFormatException out of init. It is not wrapped
            // in ApplicationInitException.
            Integer intCacheSize = new Integer( cacheSize );
            _objRefCache = new CORBAObjectReferenceCache( intCacheSize.intValue() );
        } else {
            _objRefCache = new CORBAObjectReferenceCache( DEFAULT_CACHE_SIZE );
        }
        if( logger.isDebugEnabled() )
            logger.debug("Cache value for CORBA Object reference: " + _objRefCache._maxSize);

        // Obtain ExpirableObjectManager instance having
        // given name, if it exists.
        String expObjManagerName = (String) theDefinitionProps.get( OBJECT_MANAGER_KEY );
        // Only a non-empty name creates a manager. Otherwise expObjManager stays null and
        // passed-in references never have their expiry refreshed.
        if( !StringUtils.isNullOrEmpty(expObjManagerName, true ) ) {
            expObjManager = ExpirableObjectManager.getInstance( expObjManagerName, theDefinitionProps );
        }

    } // end of init()


    /*
     * Every object that is evicted from the cache needs to be realeased.
     */
    public void dispose() {
        _objRefCache.clear();
    } // end of dispose()


    /**
     * Creates an instance of the target object.
     *
     */
    public Object createTargetInstance( WSCallRequest call, int retryNumber ) throws TargetException {

        String app = call.getApplicationName();
        String interfaceName = call.getInterfaceName();
        Class helperClass;
        Class operationsClass;
        Method meth = null;

        // first see if the first parameter passed is a CORBA object reference
        org.omg.CORBA.Object _corbaObj = null;
        // This must run before getMethod below. It replaces the call's MethodInfo with one lacking
        // the first in-argument, so the signature lookup matches the Operations method.
        org.omg.CORBA.Object targetRef = consumeObjectReference( call, retryNumber );

        // If the first parameter is not an object reference, look up
        // CORBA object with the Object Ref table and the Name Service
        if( targetRef == null ) {
            // Look up name in the Name Service to get CORBA object reference.
            AbstractLookupProvider.LookupInfo _lookupInfo = getLookupInfo( call );

            // Lookup Corba object reference based on naming service and
            // target location.
            _corbaObj = lookupCorbaObject( _lookupInfo.getTargetName(), retryNumber );

        } else {
            // If an ExpirableObjectManager has been set for this CorbaLookupProvider,
            // refresh the expiry of the object it manages.
            _corbaObj = targetRef;
            // Only references passed in by the caller are refreshed. References from the naming
            // service are held in _objRefCache instead.
            if( expObjManager != null ) {
                expObjManager.refreshExpirableObject( _corbaObj );
            }
        }

        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            // Uses the context class loader so the application's generated stubs are visible.
            // Passing false loads the class without running its static initializers.
            helperClass = Class.forName( getHelperClassName(interfaceName),
                                         false,
                                         cl );

            operationsClass = Class.forName( getOperationsClassName(interfaceName),
                                             false,
                                             cl );
            _helperInstance = helperClass.newInstance();
        } catch ( Exception e ) {
            // Any loading or instantiation failure, for either class, is reported against the
            // interface and application name.
            throw new TargetException( resources.msg("corbatargetprovider.error.loading_helper", interfaceName, app ), e );
        }

        // Finder and helper state are stored in instance fields and replaced on every call.
        _finder = SignatureBasedMethodFinder.createFinderFor( operationsClass );

        meth = getMethod( _finder, call.getMethodInfo().getMethodSignature() );

        _methodFinder = SignatureBasedMethodFinder.createFinderFor(helperClass);
        _narrowMethod = getMethod( _methodFinder, NARROW_METHOD_SIGNATURE );

        // Check the type of each parameter in meth
        // and mark Holder parameters wrapping Operations types
        try {
            findInterfacesInMethod( call.getMethodInfo(), meth, call );
        } catch ( IllegalStateException ise ) {
            throw new TargetException( ise.getMessage(), ise );
        }

        if( logger.isDebugEnabled() )
            logger.debug("Narrowing object for instance " + _helperInstance.toString());

        // The reference comes back narrowed to the target interface through the Helper's narrow.
        return narrowObject( _narrowMethod, _helperInstance, _corbaObj );
    }

    /*
     * If the WS invocation has detected a system level exception, i.e. connection error
     * or server down error, it will notify all providers so we may dynamically
     * remove stale object references from the cache.
     */
    public boolean isSystemError( Exception e ) {
        // A wrapped exception counts only when its cause is TRANSIENT. Any unwrapped CORBA
        // SystemException counts.
        if( e instanceof InvocationTargetException ) {
            return ( ( InvocationTargetException )  e ).getTargetException() instanceof TRANSIENT;
        }
        return ( e instanceof SystemException );
    } // end of isSystemError()


    /**
     * This method inspects the call, and consumes the first parameter
     * in case it is an object reference.
     * It can "consume" the object reference by removing it from the
     * parameter list in the MethodInfo, and cloning the copy of mInfo,
     * removing the very first argument. This allows the call to
     * use the new MethodInfo.
     *
     */
    protected org.omg.CORBA.Object consumeObjectReference( WSCallRequest call, int retryNumber ) throws TargetException {

        // Check first parameter to see if it is an object ref.
        org.omg.CORBA.Object objRef = null;
        Object obj = null;
        
        // if this is a retry, use the cached object
        if ( retryNumber > 0 ) {
            // On a retry the MethodInfo was already trimmed on the first attempt, so it is not
            // trimmed again. The stashed value is null if parameter 0 was null, which sends the
            // caller to a name lookup.
            return ( org.omg.CORBA.Object ) call.getCallContext().getProperty( "object.reference" );
        }

        try {
            obj = call.getParameter( 0 );
            // Null passes the cast. Any non-CORBA value raises ClassCastException, reported below
            // with the offending value.
            objRef = (org.omg.CORBA.Object) obj;
            if ( objRef != null ) {
                // stash the object ref
                call.getCallContext().setProperty( "object.reference", objRef );
            }

        } catch ( WSCallException wsCallExc ) {
            throw new TargetException( resources.msg( "corbanamingtargetprovider.error.missing_param", new Integer(0) ), wsCallExc );
        } catch ( ClassCastException classCastExc ) {
            throw new TargetException( resources.msg( "corbanamingtargetprovider.error.obj_ref_type", obj ), classCastExc );
        }

        MethodInfo _methodInfo = call.getMethodInfo();
        // The first in-argument is dropped even when it was null. The first parameter is always
        // the reference slot.
        MethodInfo _newMethodInfo = _methodInfo.cloneWithoutFirstInArg();
        call.setMethodInfo( _newMethodInfo );
        return objRef;
    } // end of consumeObjectReference()


    /*
     * Looks up a CORBA object in the cache, and if there is a cache miss,
     * it does a real Lookup at the specified Naming Service for the CORBA
     * object. The CORBA object reference or "name" is assumed to have been set in the
     * target location.
     */
    protected org.omg.CORBA.Object lookupCorbaObject( String objectName, int retryNumber ) throws TargetException {

        final org.omg.CORBA.Object target[] = new org.omg.CORBA.Object[1];
        target[0] = null;

        // Look up the object reference in the cache, in case we have already
        // looked up this object.
        target[0] = (org.omg.CORBA.Object) _objRefCache.get( objectName );

        // Remove object from cache if it is no longer available.
        if( retryNumber > 0 && target[0] != null && target[0]._non_existent() ) {
            if( logger.isDebugEnabled() )
                logger.debug( "Removing Object reference from cache for: " + objectName );
            _objRefCache.remove( objectName );
            target[0] = null;
        }


        // If the corba object reference was not found in the cache, do a real lookup
        if( target[0] == null ) {

            if( logger.isDebugEnabled() )
                logger.debug("No Object reference found in cache");

            // Get a NamingHelper
            try {
                CorbaNamingHelper namingHelper = new CorbaNamingHelper( _orb, nameServiceLocation );
                // The name has been set in the target location.
                for (int retry = 0; retry < MAX_LOOKUP_RETRIES; retry++) {
                    if (retry > 0)
                        logger.warning(resources.msg("corbatargetprovider.warning.retrying_lookup", objectName));
                    // Up to 3 resolves; a warning is logged before the 2nd and 3rd.
                    target[0] = namingHelper.resolve( objectName );
                    if (target[0] != null)
                        break;
                }
            } catch ( Exception exc ) {
                throw new TargetException( resources.msg("corbatargetprovider.error.name_lookup", objectName)+": "+exc.getLocalizedMessage(), exc );
            }
            // Reached when every attempt returned null. Only non-null references are cached.
            if( target[0] == null ) {
                throw new TargetException( resources.msg("corbatargetprovider.error.name_lookup", objectName) );
            }

            if( logger.isDebugEnabled() )
                logger.debug("Caching Object reference for: " + objectName);

            // cache the Object Refrerence for later use
            _objRefCache.put( objectName, target[0] );

        } else {
            if( logger.isDebugEnabled() )
                logger.debug("Using cached Object reference");
        }

        return target[0];

    } // end of lookupCorbaObject()



    /**
     *
     * Narrow CORBA Object instance to obtain object of type target interface name.
     *
     */
    protected org.omg.CORBA.Object narrowObject( Method narrowMethod, Object theHelperInstance, org.omg.CORBA.Object corbaObj )
            throws TargetException {

        org.omg.CORBA.Object returnObject = null;

        try {
            // The array is the argument list for narrow(org.omg.CORBA.Object), not a single array
            // argument.
            returnObject = (org.omg.CORBA.Object) narrowMethod.invoke( theHelperInstance, new org.omg.CORBA.Object[] {corbaObj} );
        } catch ( IllegalAccessException iae ) {
            throw new TargetException( iae.getMessage() );
        } catch ( IllegalArgumentException iarge ) {
            throw new TargetException( iarge.getMessage() );
        }  catch ( Exception e ) {
            e.printStackTrace();
            throw new TargetException( e.getMessage() );
        }

        return returnObject;

    } // end of narrowObject()



    /**
     * Returns the Helper class name based on the interface Name.
     *
     */
    protected String getHelperClassName( String aClass ) {
        // For example, "Account" gives "AccountHelper".
        aClass = aClass + HELPER_SUFFIX;
        return aClass;
    }


    /**
     * Returns the Holder class name based on the interface Name.
     *
     */
    protected String getHolderClassName( String aClass ) {
        // For example, "Account" gives "AccountHolder".
        aClass = aClass + HOLDER_SUFFIX;
        return aClass;
    }


    /*
     * Returns the Operations class name based on the interface name
     */
    protected String getOperationsClassName( String aClass ) {
        // For example, "Account" gives "AccountOperations".
        aClass = aClass + OPERATIONS_SUFFIX;
        return aClass;
    }


    /*
     * Returns the Java method to be invoked,
     * given a the method signature, and the method finder
     * utility.
     *
     * @exception throws a TargetException if the method cannot be found.
     */
    protected Method getMethod( SignatureBasedMethodFinder methodFinder, MethodSignature methodSignature ) throws TargetException {

        try {
        	Method method = methodFinder.findMethod(methodSignature);

        	// A null result is turned into NoSuchMethodException so that every failure leaves as
        	// one TargetException.
        	if( method == null ) {
                throw new NoSuchMethodException( resources.msg("corbatargetprovider.error.no_such_method", methodSignature.toString()) );
            }

            return method;
        } catch ( NoSuchMethodException nsme ) {
            throw new TargetException( nsme.getMessage() );
        }

    } // end of getMethod()



    /*
     * Determines whether the parameters in meth contain
     * holder types.
     * If it does, then the holder type is set on the MethodInfo
     * arguments whose Holder class wraps an Operations class.
     * @return the MethoInfo object.
     */
    private MethodInfo findInterfacesInMethod(MethodInfo mInfo, Method meth, WSCallRequest call){
        // Assumes argument i of mInfo matches Java parameter i of meth. If meth has fewer
        // parameters, ArrayIndexOutOfBoundsException is thrown.
        int numArgs = mInfo.getArgCount();
        Class[] corbaArgs = meth.getParameterTypes();
        MethodArg arg;

        // Loop through all arguments of the MethodInfo class
        for(int i=0; i<numArgs; i++){
            arg = mInfo.getArgument(i);

            // For each MethodArg, look at the corresponding type of the CORBA method signature.
            if(corbaArgs[i].getName().endsWith("Holder")){
                // Only Holder classes that are Streamable are handled.
                Class streamable = org.omg.CORBA.portable.Streamable.class;

                // The name suffix alone is not enough; only Streamable holders are handled.
                if( streamable.isAssignableFrom(corbaArgs[i]) ){

                    // Get the holders index into the MethodArgs
                    int partIndex = 0;
                    // OUT arguments are addressed by output-part index. IN and INOUT arguments use
                    // the input-part index.
                    if(arg.getParameterMode() == ParameterMode.OUT) {
                        partIndex = arg.getIndexAsOutputPart();
                    } else {
                        partIndex = arg.getIndexAsInputPart();
                    }

                    // Get the value field from the Holder Class,
                    // get its class
                    // and check if it is an Operations class
                    try{
                        // Only holders whose value field is an Operations type are marked on the
                        // ArgumentInfo.
                        Class holderType = corbaArgs[i].getField("value").getType();
                        if(holderType.getName().endsWith("Operations")){
                            ((ArgumentInfo)arg).setHolderType(corbaArgs[i]);

                            // Cast the parameter to a CORBA object and set it back
                            org.omg.CORBA.Object narrowedObject = (org.omg.CORBA.Object)call.getParameter(partIndex);
                            call.setParameter(partIndex, narrowedObject);


                        }
                    } catch (Exception ex){
                        // An OUT argument has no request part to read; only an INOUT value fails the call.
                        if(arg.getParameterMode() != ParameterMode.OUT)
                            throw new IllegalStateException( ex.getMessage(), ex );
                    }

                }

            }
        }

        // The same instance that was passed in is returned; the caller ignores it.
        return mInfo;

    }

} // end of class
