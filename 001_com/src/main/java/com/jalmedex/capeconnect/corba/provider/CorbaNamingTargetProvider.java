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
import com.jalmedex.xml.schema.types.ObjectReference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.xml.rpc.ParameterMode;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;

/**
 * The <code>CorbaNamingTargetProvider</code> Class is a factory for generating a CORBA Object reference 
 * by resolving a Name Service Object reference. It is given an unqualified object name corresponding 
 * to the CORBA Name Service name bound to the POA of the target service.
 *
 */
public class CorbaNamingTargetProvider extends AbstractLookupProvider
{

    private final static Logger logger = LogControl.getLogger( CorbaNamingTargetProvider.class );
    private final static I18NHelper resources = I18NHelper.getInstance( CorbaNamingTargetProvider.class );

    // key of the definition property holding the Name Service location
    protected static final String NAMING_KEY = "ORBInitRef.NameService";
    // a constant String for the key name that exists in the definition properties
    private static final String CACHE_KEY = "Cache.Size";

    private static final String OBJECT_MANAGER_KEY = "ExpirableObjectManager.Name";
    // a String matching a suffix for the helper classes to load
    private final static String HELPER_SUFFIX = "Helper";
    // a String matching a suffix for the holder classes to load
    private final static String HOLDER_SUFFIX = "Holder";
    // a String matching a suffix for a class to load multiple OUT or INOUT Parms
    private final static String OPERATIONS_SUFFIX = "Operations";
    // name of the helper's narrow method
    private final static String NARROW_METHOD = "narrow";
    // just setting up things to further set the argument for the narrow method below
    private static MethodArg[] narrowArgs = new MethodArg[1];
    private final static MethodSignature NARROW_METHOD_SIGNATURE;

    private final static int MAX_LOOKUP_RETRIES = 3;

    // String representing a non-default naming service
    private String nameServiceLocation = null;

    private CORBAObjectReferenceCache _objRefCache;
    private final static int DEFAULT_CACHE_SIZE = 100;

    // The immediately associated narrow method for the mapped to IDL target object
    private Method _narrowMethod;
    // The narrow methods associated helper instance.
    private Object _helperInstance;
    // A SignatureBasedMethodFinder for the target objects helper class.
    private SignatureBasedMethodFinder _methodFinder;
    // a SignatureBasedMethodFinder for the target objects operations class.
    private SignatureBasedMethodFinder _finder;

    private ORB _orb;
    
    private ExpirableObjectManager expObjManager;

    static 
    {
    	
    	// A single org.omg.CORBA.Object argument, matching the narrow(org.omg.CORBA.Object) method
    	// of a generated Helper class.
    	MethodArg narrowArg = MetaDataFactory.newInstance().createArgumentInfo( null, null, null, null );
    	((ArgumentInfo)narrowArg).setJavaType( org.omg.CORBA.Object.class );
        narrowArgs[0] = narrowArg;
        NARROW_METHOD_SIGNATURE = MetaDataFactory.newInstance().createMethodSignature( NARROW_METHOD, narrowArgs );
    }

    public void init( String targetName, Map theDefinitionProps, Map theApplicationProps ) throws ApplicationInitException
    {
    	// The license is checked before any property is read, so an unlicensed provider leaves
    	// nothing initialised.
    	if ( !LicenseManager.getInstance().isEnabled( FeatureSet.CORBA_CALLLHANDLER ) )
    		throw new ApplicationInitException( resources.msg("corbatargetprovider.license.invalid") );

    	/* retrieve the Name Service location from the definition properties,
		so that the application can use a specific Name Service */        
        nameServiceLocation = (String)theDefinitionProps.get( NAMING_KEY );

        // Obtain the shared ORB instance
        _orb = JacORBInitializer.getORBInstance();

        String cacheSize = (String)theDefinitionProps.get( CACHE_KEY );
        if ( cacheSize != null )
        {
            // A non-numeric Cache.Size throws NumberFormatException out of init.
            Integer intCacheSize = new Integer( cacheSize );
            _objRefCache = new CORBAObjectReferenceCache( intCacheSize );
        }
        else
        {
            _objRefCache = new CORBAObjectReferenceCache( DEFAULT_CACHE_SIZE );
        }
        if ( logger.isDebugEnabled() )
        {
            logger.debug( "Cache value for CORBA Object reference: "+_objRefCache._maxSize );
        }
        
        String expObjManagerName = (String)theDefinitionProps.get( OBJECT_MANAGER_KEY );
        // Without a name, expObjManager stays null and passed-in references are never refreshed.
        if (!StringUtils.isNullOrEmpty(expObjManagerName, true))
        	expObjManager = ExpirableObjectManager.getInstance(expObjManagerName, theDefinitionProps);
    }

    public void dispose()
    {
    	// _objRefCache is created only in init, so init must have run before dispose.
    	_objRefCache.clear();
    }

    public Object createTargetInstance( WSCallRequest call, int retryNumber ) throws TargetException
    {
        String app = call.getApplicationName();
        String interfaceName = call.getInterfaceName();

        org.omg.CORBA.Object _corbaObj = null;
	
		// First step: query WSCallRequest in order to retrieve the reference to the COBJECT 
        org.omg.CORBA.Object targetRef = consumeObjectReference(call, retryNumber);

		// Second step: if no reference was passed as the first parameter, look the object up
		// in the naming service
		if (targetRef == null)
		{
			// Third Step: Retrieve the unqualified object name from the Application and Interface strings in the WSCallRequest.
			AbstractLookupProvider.LookupInfo _lookupInfo = this.getLookupInfo(call);
			// call the routine below to find the Object in the naming service
			_corbaObj = lookupCorbaObject(_lookupInfo.getTargetName(), retryNumber);
		}
		else
		{
			_corbaObj = targetRef;
			// Only references passed in by the caller are refreshed. References found through the
			// naming service are not.
			if (expObjManager != null)
				expObjManager.refreshExpirableObject(_corbaObj);
		}

        // Fourth step: load the helper and operations classes of the interface
        Method meth = null;
	    Class helperClass, operationsClass;
	    
        try
		{
    	    // The classes are loaded through the context class loader without being initialised.
    	    // Only a concrete helper is instantiated, so it needs an accessible no-argument
    	    // constructor; an abstract one (as the IDL compiler generates them) has a static narrow.
    	    ClassLoader cl = Thread.currentThread().getContextClassLoader();
	        helperClass = Class.forName(getHelperClassName(interfaceName), false, cl);
	        operationsClass = Class.forName(getOperationsClassName(interfaceName), false, cl);
	        _helperInstance = java.lang.reflect.Modifier.isAbstract(helperClass.getModifiers()) ? null : helperClass.newInstance();
	    }
		catch ( Exception e )
		{
		    throw new TargetException(resources.msg("corbatargetprovider.error.loading_helper", interfaceName, app), e );
		}
	
	    _finder = SignatureBasedMethodFinder.createFinderFor(operationsClass);
        // This relies on consumeObjectReference having already removed the reference argument, so
        // the signature lines up with the Operations interface method.
        meth = getMethod(_finder, call.getMethodInfo().getMethodSignature());
	    
	    // NARROWING OPERATIONS:
	    _methodFinder = SignatureBasedMethodFinder.createFinderFor(helperClass);
        _narrowMethod = getMethod(_methodFinder, NARROW_METHOD_SIGNATURE);
	    // Support MULTIPART parameters - OUT or INOUT
        findInterfacesInMethod(call.getMethodInfo(), meth, call);
	    
		if (logger.isDebugEnabled())
			logger.debug("Narrowing object for instance "+ helperClass.getName());
		
        // invoke the narrow method, casting the object to its specific target IDL interface
        return narrowObject(_narrowMethod, _helperInstance, _corbaObj );
    }

    public boolean isSystemError( Exception e ) 
    {
	    // Only TRANSIENT counts when it arrives wrapped by reflection. An unwrapped
	    // SystemException of any subtype counts.
	    if( e instanceof InvocationTargetException )
	        // a wrapped exception is a system error only if it is a TRANSIENT exception
	        return ( ((InvocationTargetException)e).getTargetException() instanceof TRANSIENT );
	    else
	    	return ( e instanceof SystemException ); 
    }

    /**
     * Takes the target object reference from parameter 0 on the first attempt and removes that
     * argument from the call's MethodInfo. On a retry, MethodInfo has already been replaced, so
     * only the reference saved in the call context is returned and no second argument is dropped.
     */
    protected org.omg.CORBA.Object consumeObjectReference(WSCallRequest call, int retryNumber) throws TargetException
    {
		org.omg.CORBA.Object objRef = null;
		Object firstParam = null;
	
		/*
		* Extract the object reference from the first argument and modify the
		* 'WSCallRequest.MethodInfo' to reflect the fact that this argument has been removed.
		*/
		
		if (retryNumber > 0)
			// we already have got the first parameter, and it is cached in the context!
			return (org.omg.CORBA.Object) call.getCallContext().getProperty("object.reference");
	
		try
		{
			// Parameter 0 is the target's stringified object reference; a ClassCastException is
			// raised here if it is anything else, and it becomes a TargetException below.
			firstParam = call.getParameter(0);
			if (firstParam != null)
				objRef = _orb.string_to_object(((ObjectReference)firstParam).getUrl());
			if (objRef != null)
				call.getCallContext().setProperty("object.reference", objRef);
		}
		catch (WSCallException wsCallExc)
		{
			throw new TargetException(resources.msg("corbanamingtargetprovider.error.missing_param", 0), wsCallExc);
		}
		catch (ClassCastException classCastExc)
		{
			throw new TargetException(resources.msg("corbanamingtargetprovider.error.obj_ref_type", firstParam), classCastExc);
		}
	
			// This modification MUST be done after the determination of the method name in order to get the right signature
			// with the first 'vanished' parameter. It is done by calling a corresponding method in 'MethodInfo'
			MethodInfo _methodInfo = call.getMethodInfo();
			MethodInfo _newMethodInfo = _methodInfo.cloneWithoutFirstInArg();
			// This runs even when parameter 0 is null, so the first IN argument is always removed
			// on the first attempt. The operations method is then matched against the shortened
			// signature.
			call.setMethodInfo(_newMethodInfo);

        return objRef;
    }

    protected org.omg.CORBA.Object lookupCorbaObject(String objectName, int retryNumber) throws TargetException
    {
		org.omg.CORBA.Object[] target = new org.omg.CORBA.Object[1];
		target[0] = null; // MAKE sure !
	
		target[0] = (org.omg.CORBA.Object) _objRefCache.get(objectName);
		// The cached reference is only checked with _non_existent() on a retry, because that call
		// may contact the remote object. On a first attempt the cached entry is used as it is.
		if ((retryNumber > 0) && (target[0] != null))
		{
			/**
			* On a retry, a cached object reference that no longer exists or cannot be
			* reached, as detected by the calling of '_non_existent()', MUST be flushed out !
			*/
			boolean stale = true;
			try
			{
				stale = target[0]._non_existent();
			}
			catch (SystemException sysExc)
			{
			}
			if (stale)
			{
				if (logger.isDebugEnabled())
					logger.debug("Removing Object reference from cache for: "+ objectName);
				_objRefCache.remove(objectName);
				// Clearing this sends the stale entry through the same naming lookup as a cache
				// miss.
				target[0] = null; // so everything works as first time around
			}
		}
	
		if (target[0] == null)
		{
			if (logger.isDebugEnabled())
				logger.debug("No Object reference found in cache");
		 	try {
			    CorbaNamingHelper namingHelper = new CorbaNamingHelper( _orb, nameServiceLocation );
			    
			    // A resolve that returns null is tried again, up to MAX_LOOKUP_RETRIES times in
			    // all. An exception leaves the loop at once, since the catch is outside it.
			    for (int retry = 0; retry < MAX_LOOKUP_RETRIES; retry++) {
			    	if (retry > 0)
			    		logger.warning(resources.msg("corbatargetprovider.warning.retrying_lookup", objectName));
			    	
			    	target[0] = namingHelper.resolve(objectName);
			    	if (target[0] != null) break;
			    }
			} 
			catch ( Exception exc ) 
			{
			    throw new TargetException(resources.msg("corbatargetprovider.error.name_lookup", objectName) + ": " + exc.getLocalizedMessage(), exc);
			}
	
			// All attempts returned null. Nothing is cached in this case, so the next call looks
			// the name up again.
			if ( target[ 0 ] == null ) 
			{
			    throw new TargetException( resources.msg("corbatargetprovider.error.name_lookup", objectName) );
			}
		
			if (logger.isDebugEnabled())
				logger.debug("Caching Object reference for: "+ objectName);
			// Only references that resolved successfully are cached, keyed by the unqualified
			// object name.
			_objRefCache.put(objectName, target[ 0 ]);
		}
	    else if (logger.isDebugEnabled())
			logger.debug("Using cached Object reference");
		    
	    return target[ 0 ];
    }

    protected org.omg.CORBA.Object narrowObject( Method narrowMethod, Object theHelperInstance, org.omg.CORBA.Object corbaObj ) throws TargetException
    {

	    org.omg.CORBA.Object returnObject = null;
	
		try
		{
		    // invoke the narrow method, casting the object to its specific target IDL interface
		    returnObject = (org.omg.CORBA.Object)narrowMethod.invoke( theHelperInstance, new org.omg.CORBA.Object[]{ corbaObj } );
		}
		catch( IllegalAccessException iae )
		{
		    throw new TargetException( iae.getMessage() );
		}
		catch (IllegalArgumentException iarge)
		{
		    throw new TargetException( iarge.getMessage() );
		}
		catch (Exception e)
		{
		    // Every other failure, including an InvocationTargetException thrown by narrow itself,
		    // is reported only by its message.
		    e.printStackTrace();
		    throw new TargetException( e.getMessage() );
		}
	
		return returnObject;
    }

    protected String getHelperClassName(String aClass)
    {
	    aClass = aClass + HELPER_SUFFIX;
	    return aClass;
    }

    protected String getHolderClassName(String aClass)
    {
        aClass = aClass + HOLDER_SUFFIX;
        return aClass;
    }

    protected String getOperationsClassName(String aClass)
    {
        aClass = aClass + OPERATIONS_SUFFIX;
        return aClass;
    }

    protected Method getMethod(SignatureBasedMethodFinder methodFinder, MethodSignature methodSignature) throws TargetException
    {
        try
        {
            Method method = methodFinder.findMethod( methodSignature );
            if ( method == null )
            {
                // A null from the finder is turned into NoSuchMethodException so that both
                // not-found paths end in the same TargetException.
                throw new NoSuchMethodException( resources.msg("corbatargetprovider.error.no_such_method", methodSignature.toString() ) );
            }
            return method;
        }
        catch ( NoSuchMethodException nsme )
        {
            throw new TargetException( nsme.getMessage() );
        }
    }

    /**
    * For every OUT or INOUT parameter whose CORBA type is a Streamable holder of an
    * Operations type, sets the holder type on the argument and resets the parameter
    * in the WSCallRequest.
    *
    * @param mInfo the MethodInfo for the method
    * @param meth the Method being applied to the MethodInfo
    * @param call the WSCallRequest that is being modifed
    * @return the given MethodInfo
    */
    private MethodInfo findInterfacesInMethod(MethodInfo mInfo, Method meth, WSCallRequest call) throws TargetException
    {
        // MethodInfo argument i is matched to Java parameter i by position, so both must describe
        // the same argument order.
        int numArgs = mInfo.getArgCount();

		// Get the corba methods argument types
	    Class [] corbaArgs = meth.getParameterTypes();

        // search for the appropriate arguments in the WSCallRequest
        for ( int i = 0; i < numArgs; i++ )
        {
			MethodArg arg = mInfo.getArgument( i );
            if ( corbaArgs[ i ].getName().endsWith( HOLDER_SUFFIX ) )
            {
                // check to see if the value is a Streamable
                if ( org.omg.CORBA.portable.Streamable.class.isAssignableFrom( corbaArgs[ i ] ) )
				{
					int partIndex = 0;
					// An OUT argument is addressed by its output part index. Any other mode is
					// treated as INOUT and uses its input part index.
					if (arg.getParameterMode() == ParameterMode.OUT)
						partIndex = arg.getIndexAsOutputPart();
				    else
						// INOUT
						partIndex = arg.getIndexAsInputPart();
					
    				try
    				{
			            // Holder classes keep their content in a public field named "value".
			            Class holderType = corbaArgs[i].getField("value").getType();
				    	if (holderType.getName().endsWith(OPERATIONS_SUFFIX))
				    	{
				    		((ArgumentInfo)arg).setHolderType(corbaArgs[i]);
				    		// What we need is just to RESET the parameter in the 'WSCallRequest'
				    		org.omg.CORBA.Object narrowedObject = (org.omg.CORBA.Object)call.getParameter(partIndex);
				    		// The same index is read and then written back with the value cast to
				    		// a CORBA object.
				    		call.setParameter(partIndex, narrowedObject);
                        }
    			    }
    				catch(Exception ex)
    				{
    					// An OUT argument has no request part to read; only an INOUT value fails the call.
    					if (arg.getParameterMode() != ParameterMode.OUT)
    						throw new TargetException(ex.getMessage(), ex);
    				}
				}
            }
        }

        // The MethodInfo passed in is returned as it is. Only its argument entries are changed in
        // place.
        return mInfo;
    }
}
