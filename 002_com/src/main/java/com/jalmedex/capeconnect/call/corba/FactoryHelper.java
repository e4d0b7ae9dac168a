package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.InterfaceDetails;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

//
// Class FactoryHelper
//
//
// Purpose: 			finds ref of the service object using factory methods
//
// Core Classes: 	FactoryHelper
//
// Core Methods: 	findObjectFromFactory, findObject
//


public class FactoryHelper
{
	
	/**
	 * Reads the factory settings from the interface properties; the factory interface and factory
	 * method are required, while the factory id may be left unset and stays null.
	 */
	public FactoryHelper(InterfaceDetails interfaceDetails, String target, 
			boolean cacheNarrowedFactory) throws CCException	
	{
		if(logger.isDebugEnabled())
			logger.debug("Initializing FactoryHelper with interfaceDetails="
					+interfaceDetails);
		
		_interfaceDetails = interfaceDetails;

		Properties configProps = interfaceDetails.getProperties();
					
		_factoryClassName =
			configProps.getProperty(FACTORY_INTERFACE_PROPERTY);
		
		_factoryID = configProps.getProperty(FACTORY_ID_PROPERTY);
		
		
    	String factoryMethodSignature = 
    		configProps.getProperty(FACTORY_METHOD_PROPERTY);

    	// Both values are checked here, so a missing method is reported with the interface name
    	// rather than by the null check inside parseFactoryMethod.
    	if((_factoryClassName == null) || (factoryMethodSignature == null) ) 
    	{
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
				"The factory interface name, or factory method name "+
				" have not been specified for the interface element "+
				_interfaceDetails.getName());
    	}
    	
		//get the helper interface which has the static methods to cast 
		//objects
		_factoryHelperClassName =
			_factoryClassName + INTERFACE_HELPER_SUFFIX;
		
		//set the string parameter from the webservicemap
		_factoryMethodParameter = target;
		
		// The target was stored just above because parseFactoryMethod converts it to the parameter
		// type, so it must be set before the signature is parsed.
		_cacheNarrowedFactory = cacheNarrowedFactory;
        
		//parse the factory method and parameter type
		parseFactoryMethod(factoryMethodSignature);		
			
		// The helper class name is the interface name plus "Helper", e.g. "Account" becomes
		// "AccountHelper"; it is loaded through the thread's context class loader. An abstract
		// helper (as the IDL compiler makes them) is kept as its class: only its static methods
		// are called.
		_factoryHelper = null;
		try
		{
			
			//initialize the factory helper stub
        		Class factoryHelperClass = 
        			Class.forName(_factoryHelperClassName,
        					true, 
        					Thread.currentThread().getContextClassLoader());
    		
    		//create an instance of the helper stub to use the cast 
    		_factoryHelper = Modifier.isAbstract(factoryHelperClass.getModifiers())
    			? factoryHelperClass : factoryHelperClass.newInstance();
		}		
		catch(ClassNotFoundException cnfe)
		{
			logger.error(
					"loading factory helper stub "+_factoryHelperClassName, 
					cnfe);
			
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
				"Cannot load factory helper class "+_factoryClassName+
				" : "+cnfe.getMessage());			
 		}
		catch(InstantiationException ie)
		{
			logger.error("creating factory helper stub instance for "+
					_factoryHelperClassName, ie);
			
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
				"Cannot create instance of class "+_factoryClassName+
				" : "+ie.getMessage());			
		}
		catch(IllegalAccessException iae)
		{
			logger.error("creating factory helper stub instance for "+
					_factoryClassName, iae);
			
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
				"Cannot create instance of class "+_factoryClassName+
				" : "+iae.getMessage());			
		}
		
	}
	
	/**
	 * 
	 * @param method -- parse the method and method parameter
	 * @throws CCException 
	 */
	protected void parseFactoryMethod(String method) throws CCException
	{
		boolean debugEnabled = logger.isDebugEnabled();
		
		if(method == null)
		{
			logger.error("no factory method was specified for this "
					+"application in the webservicemap.xml "
					+_interfaceDetails.getName()+" section!");
			
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
				"Cannot create instance of class "+_factoryClassName+
				", no factory method was specified for this web service");
		}
		
		try
		{
			// A signature without '(' or ')' makes substring throw, which the catch below turns
			// into a configuration error.
			_factoryMethod = method.substring(0,method.indexOf('(')).trim();
			
			String paramType = method.substring(method.indexOf('(')+1, 
					method.indexOf(')'));
			
			Class paramTypeClass = null;
			
			_factoryMethodParameterType = null;
			// Empty parentheses leave the parameter type null, and locateObject then calls the
			// factory method with no arguments.
			if(!paramType.equals(""))
			{
				paramTypeClass = Class.forName(paramType, true,
						Thread.currentThread().getContextClassLoader());
				
				_factoryMethodParameterType = paramTypeClass;
				
				if(debugEnabled)
					logger.debug("converted parameter type to class: "+
							paramTypeClass.getName());
								
				//Note: non-String parameter types are built from the 
				//String value through a constructor taking a single String
				boolean isString = 
					paramTypeClass.getName().equals("java.lang.String");
				
				if(isString)
					_convertedFactoryMethodParameter = _factoryMethodParameter;
				else
				{
					// Any other parameter type needs a public constructor taking one String, e.g.
					// java.lang.Integer with target "42" yields the Integer 42.
					Class[] constructParamTypes = new Class[1];
					constructParamTypes[0] = Class.forName("java.lang.String");
					Object[] constructArgs = new Object[1];
					constructArgs[0] = _factoryMethodParameter;
					
					Constructor stringConst = paramTypeClass.getConstructor(
							constructParamTypes);
					
					// The conversion runs once per helper, so every lookup passes the same
					// converted value.
					_convertedFactoryMethodParameter = 
						stringConst.newInstance(constructArgs);
										
					if(logger.isDebugEnabled())
					{
						logger.debug("converted parameter value to class: "+
							_convertedFactoryMethodParameter.getClass(
									).getName());
				
						logger.debug("converted parameter value is :"+
							_convertedFactoryMethodParameter);
					}
				}
				
			}
				
				
			if(debugEnabled)
			{
				logger.debug("factory method is: "+_factoryMethod);
				logger.debug("parameter type is: "+paramType);
			}
			
			
		}
		catch(Exception exc)
		{
			logger.error("parsing factory method: "+method, exc);
			
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
				"Cannot parse the factory method: "+
				method+", exception is: "+exc.getMessage());			
		}
			
	}	
	
	/**
	 * Narrows a CORBA reference by calling narrow on the helper instance.
	 * 
	 * @param targetRef the reference to narrow
	 * @param helperInstance the helper stub instance
	 * @return the narrowed reference
	 * @throws CCException 
	 */
	protected Object narrowReferenceToInstance(
			org.omg.CORBA.Object targetRef, Object helperInstance
			) throws CCException	
	{		
		// The narrow method is found by its exact parameter type org.omg.CORBA.Object; a helper
		// whose narrow is declared differently is reported as not found.
		if(logger.isDebugEnabled())
			logger.debug("In narrowReferenceToInstance ");
			
		Object returnValue = null;	
		Object invocationObjects[] = new Object[1];
		invocationObjects[0] = targetRef;
  
        Class types[] = new Class[1];
        
        try
        {
            types[0] = Class.forName("org.omg.CORBA.Object");
        }
        catch(Exception e)
        {
        	throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
        			"error preparing type information for narrow method call");
        }
		returnValue = callStubMethod(helperInstance,"narrow", 
				invocationObjects, types);
		
		return returnValue;	
	}
	
	
	/**
	 * Invokes a public method of the stub object by reflection.
	 * 
	 * @param obj the target object
	 * @param methodName the method to call
	 * @param objects the arguments
	 * @param types the parameter types
	 * @return the value returned by the method
	 * @throws CCException
	 */
	protected Object callStubMethod(Object obj, String methodName, 
			Object objects[], Class types[]) throws CCException	
	{
		// Failures of the invoked method itself arrive as InvocationTargetException and are
		// reported with the exception that method threw.
		boolean debugEnabled = logger.isDebugEnabled();
		
		if(debugEnabled)	
			logger.debug("in callStubMethod");
		
		Object returnValue = null;
		
		try
		{
			Method stubMethod = null;
			stubMethod = findStubMethod(obj instanceof Class ? (Class) obj : obj.getClass(), methodName, 
					objects.length, types);
	
			if(stubMethod == null)
			{
				throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
						"could not find the method: "+methodName+
						"in class: "+obj.getClass().getName());
			}
			
			if(debugEnabled)
				logger.debug("invoking method "+methodName);
			
			returnValue = stubMethod.invoke(obj, objects);
	
			if(debugEnabled)
				logger.debug("callMethodStub returnValue="
						+(returnValue==null?"null":(returnValue+", type="+
								returnValue.getClass().getName()))
								);
	
			return returnValue;
			
		}
		catch(InvocationTargetException ite)
		{
			logger.error(
				" target exception attempting to invoke method "+
					methodName+" on class "+obj.getClass().getName(), ite);

			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
				"Cannot invoke "+methodName+" method on "+obj.getClass(
					).getName()+" : "+ite.getTargetException());			
		}
		catch(Exception exc)
		{
			logger.error(
				" exception attempting to invoke method"+methodName+
					" on class "+obj.getClass().getName(), exc);	
			
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
				"Cannot invoke "+methodName+" method on "+obj.getClass(
					).getName()+" : "+exc);			
		}
			
	}
	
	
	/**
	 * Finds a public method of the stub class by name, argument count
	 * and exact parameter types.
	 * 
	 * @param stubClass the class to search
	 * @param methodName the method name
	 * @param numArgs the number of arguments
	 * @param argTypes the expected parameter types
	 * @return the matching method
	 * @throws CCException if no method matches
	 */	 		  		
	protected Method findStubMethod (Class stubClass, String methodName,
			int numArgs, Class[] argTypes) throws CCException
	{
		// Matches by name, argument count and exact parameter types, taking the first match in
		// getMethods order; no widening, boxing or subclass matching is done.
		boolean debugEnabled = logger.isDebugEnabled();
		
		if(debugEnabled)
		{	
			logger.debug("in findStubMethod");
			logger.debug("stubClass: "+stubClass.getName());
			logger.debug("method name: "+methodName+",arg#: "+numArgs);
			
			if(argTypes != null)
			{
				logger.debug("arg types are:\n");
				for(int i = 0 ; i < argTypes.length ; i++)
					logger.debug("type#"+i+": "+argTypes[i].getName());			
			}
		}
		
		Method stubMethod = null;
		
		Method[] methods = stubClass.getMethods();
		
		for(int i = 0 ; i < methods.length ; i++)
		{
			if(debugEnabled)
				logger.debug("Checking method="+methods[i].getName());	
						
			if(methods[i].getName().equals(methodName))
			{
				Class[] types = methods[i].getParameterTypes();
				
				if(types == null && numArgs == 0)
				{
					stubMethod = methods[i];
					break;
				}		
				else
				if(types != null && numArgs == types.length)
				{					
					boolean typesMatch = true;
					// argTypes must hold at least numArgs entries; with zero arguments this loop
					// never reads it.
					for(int j = 0; j < types.length ; j++)
					{
						if(debugEnabled)
							logger.debug("checking type: "+
								types[j].getName()+
								" with expected type : "+argTypes[j]);
						
						// equals requires the declared type to be exactly the expected class, so a
						// method declared with Object does not match a String argument.
						if(!types[j].equals(argTypes[j]))
						{
							typesMatch = false;
							break;
						}	
					}
					
					if(typesMatch)
					{
						stubMethod = methods[i];
						break;
					}		
				}					
			}
		}
		
		if(stubMethod == null)
		{
			logger.debug(
					"could not find stub method: "+methodName);
			throw new CCException(CCErrorCodeManager.
					ERROR_CONFIGURATION,
					"Method not found on "+stubClass.getName()+
					" matching"+
					" methodName="+methodName+
					" numArgs="+numArgs);
		}
		return stubMethod;		
	}	
	
	/**
	 * Without caching the reference is narrowed on every call; with caching the first narrowed
	 * factory is reused and later references are not narrowed again.
	 */
	protected org.omg.CORBA.Object findObject(org.omg.CORBA.Object obj)
		throws CCException
	{
		if(_narrowedFactory == null || !_cacheNarrowedFactory)
			_narrowedFactory = narrowReferenceToInstance(obj, _factoryHelper);
		
		return locateObject(obj,_narrowedFactory);
	}
	
	
	protected org.omg.CORBA.Object locateObject(
			org.omg.CORBA.Object obj, Object factory
			) throws CCException
	{
		
		// The result is cast to org.omg.CORBA.Object, so a factory method returning any other type
		// fails with ClassCastException, which findObjectFromFactory wraps.
		if(_factoryMethodParameterType != null)
		{
			if(logger.isDebugEnabled())
				logger.debug("calling "+_factoryClassName+ 
						"." + _factoryMethod + "("+"["+
					_factoryMethodParameterType.getName()+"]"+
					_factoryMethodParameter +")");
					
			Object objects[] = new Object[1];
			objects[0] = _convertedFactoryMethodParameter;
	  
	        Class types[] = new Class[1];
	      
	        types[0] = _factoryMethodParameterType;
	        		
			return (org.omg.CORBA.Object) callStubMethod(factory,
					_factoryMethod, objects, types);
		}
		else
		{
			if(logger.isDebugEnabled())
				logger.debug("calling "+_factoryClassName+ 
						"." + _factoryMethod + "()");
				
			return (org.omg.CORBA.Object) callStubMethod(factory,
					_factoryMethod,new org.omg.CORBA.Object[0], 
					new Class[0]);
		}	
	}
	
	
	
	
    /**
     * Resolves the service object by narrowing the reference to the factory and calling the
     * configured factory method on it.
     */
    public org.omg.CORBA.Object findObjectFromFactory(
    		final org.omg.CORBA.Object obj) throws CCException
    {

		//run the lookup with this class's own privileges
	   	try
	    {
	   		return (org.omg.CORBA.Object) AccessController.doPrivileged(
	   				new PrivilegedExceptionAction()
			{
				public Object run() throws CCException
				{
					return findObject(obj);
				}
			});
	    }
	    catch (PrivilegedActionException privExc)
	    {
	    	// doPrivileged wraps only checked exceptions; a CCException is rethrown as it stands
	    	// so callers keep its original error code.
	    	Exception nestedExc = privExc.getException();
	    	
	        if(nestedExc instanceof 
	        		com.jalmedex.capeconnect.api.exception.CCException)
	        	throw (CCException)nestedExc;
	        else
	        	throw new CCException(
	        			CCErrorCodeManager.ERROR_LOOKUP_SERVER_OBJECT,
	        			"error finding required object using factory: "+			 
	        			privExc.toString()
	        			);
	    }
		// or any runtime exception
		catch(Throwable thrown)
	    {
	    	// wrap runtime exceptions and errors in a CCException
			throw new CCException(
					CCErrorCodeManager.ERROR_LOOKUP_SERVER_OBJECT,
					"error finding required object using factory: "+thrown
								.toString());
	    }
    }
	
	
	//Attributes
	protected String _factoryID;
	protected String _factoryMethod;
	protected Class  _factoryMethodParameterType;
	protected String _factoryMethodParameter;
	/**
	 * Holds the target converted to _factoryMethodParameterType, or the same String when that type
	 * is String.
	 */
	protected Object _convertedFactoryMethodParameter;
	protected String _factoryClassName;
	protected String _factoryHelperClassName;
	protected String _factoryMethodName;
	protected Object _factoryHelper;
	
	private InterfaceDetails _interfaceDetails;
	
	//flag to determine if the narrowed factory stub is cached
	//between lookups
	private boolean _cacheNarrowedFactory;
	/**
	 * Set on the first findObject call and kept only while _cacheNarrowedFactory is true.
	 */
	private Object _narrowedFactory;
   
	
	
	private static final String FACTORY_INTERFACE_PROPERTY =
			"com.jalmedex.call.corba.naming.wle.factory.interface";
	
	protected static final String FACTORY_ID_PROPERTY =
			"com.jalmedex.call.corba.naming.wle.factory.id";
	
	protected static final String FACTORY_METHOD_PROPERTY =
			"com.jalmedex.call.corba.naming.wle.factory.method";
	
	//add a logger using the name of this class
	public static final Logger logger = LogControl.getLogger(
			FactoryHelper.class.getName());
	
	protected static final String INTERFACE_HELPER_SUFFIX = "Helper";	
    
} //end class
