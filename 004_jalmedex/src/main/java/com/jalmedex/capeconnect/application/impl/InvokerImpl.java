package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.ActivationLogic;
import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.Invoker;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.application.TargetProvider;
import com.jalmedex.capeconnect.application.TargetProviderFactory;
import com.jalmedex.capeconnect.application.config.AdapterInstanceParams;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.metadata.MetaDataFactory;
import com.jalmedex.capeconnect.application.metadata.MethodSignature;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

/**
 * This is a concrete implementation of the Invoker interface. Please refer to the
 * Invoker documentation for a detailed explanation of the invoke method's operation.
 */ 
public class InvokerImpl implements Invoker
{
	private static final Logger logger = LogControl.getLogger(InvokerImpl.class);
	private static final I18NHelper resources = I18NHelper.getInstance(InvokerImpl.class);

	protected String appName;
	protected ActivationLogic activationLogic;
	protected TargetProvider targetProvider;
	/**
	 * Finders are cached by interface name, not by class, so one finder serves every target
	 * instance of that interface until it is removed.
	 */
	protected Map methodFinders = Collections.synchronizedMap(CollectionsFactory.createMap(5));
	private InvokerHelper invocationHelper;


	/**
	 * Default constructor 
	 */
	public InvokerImpl()
	{
		// targetProvider stays null until init(); invoke() depends on it in its catch block, so
		// init() must run first.
		activationLogic = new ActivationLogicImpl();
		invocationHelper = new InvokerHelper();
	}
	
	/**
	 * Called to initialize the invoker. 
	 * @param anAppCtx - The application context. 
	 * @throws ApplicationInitException - if there is a problem during initialization.
	 */
	public void init(ServerApplicationContext anAppCtx) throws ApplicationInitException
	{
		appName = anAppCtx.getApplicationName();
		
		ApplicationDescriptor _appDesc = anAppCtx.getApplicationDescr();
		
		TargetProviderFactory _tph = anAppCtx.getTargetProviderFactory();
		AdapterInstanceParams _params = _appDesc.getAdapterParams();
		// The provider has to exist before activationLogic.init(), which receives it.
		targetProvider = _tph.createProviderInstance(_params.getProperties());
		activationLogic.init(_params.getActivationConfig(),targetProvider);	
	}

	/**
	 * Executes the given request and returns the WSCallResponse object.
	 * @param aCall - The call to invoke.
	 * @throw TargetException - is thrown in the event of a Target related error; e.g failed to obtain
	 * a Target, activation error, or method not found. 
	 * Any exceptions occurring within the target class (e.g. runtime exception) are 
	 * stored in the response object but not thrown here. 
	 * @return WSCallResponse 
	 */
	public WSCallResponse invoke(WSCallRequest aCall) throws TargetException
	{
	  int _attemptCount = 0;

	  // Every pass ends in a return or a throw; only a system error that canRetry() allows starts
	  // another pass with a higher attempt count.
	  for (;;)
	  {
		MethodSignature _expectedMethodSig = null;
		String _intfName = aCall.getInterfaceName();
		Method _method = null;
		try
		{
			Object _targetInstance = activationLogic.getTargetInstance(aCall,_attemptCount);
			Class _cls = _targetInstance.getClass();
      _expectedMethodSig = aCall.getMethodInfo().getMethodSignature();
      if (logger.isDebugEnabled())
        logger.debug("invoke() [object="+_targetInstance+" interface="+_intfName+" expectedMethod="+_expectedMethodSig+" class="+_cls.getName()+" cl="+_cls.getClassLoader()+" parent-cl="+_cls.getClassLoader().getParent()
          +" context-cl="+Thread.currentThread().getContextClassLoader()+"]");
			SignatureBasedMethodFinder _finder = getMethodFinder(_intfName,_cls);
      _method = _finder.findMethod(_expectedMethodSig,_targetInstance);
      if (_method == null)
        throw new TargetException(resources.msg("invoker.error.findmethod",_expectedMethodSig,_targetInstance.getClass()));           
			Object[] _invokeParms = invocationHelper.getInvokeValues(aCall,_method.getParameterTypes());
			Object _result = _method.invoke(_targetInstance,_invokeParms);
			WSCallResponse _response = aCall.createResponse();
			invocationHelper.setInvokeValues(_response,_method.getReturnType(),_result,_invokeParms);
			return _response;
		}
		catch (Exception e)
		{
		  // Only system errors invalidate the target and may be retried; any other failure goes
		  // back in the response.
		  if (targetProvider.isSystemError(e))
		  {
		    // There might be a problem with the current target; invalidate it and try to get another one
		    activationLogic.systemErrorOccurredOn(aCall,_attemptCount);
		    
		    // Remove finder for interface
		    String _actualMethodSig = _method == null ? "null" : MetaDataFactory.newInstance().createMethodSignature(_method, true).toString();
		    // Dropping the cached finder means the next attempt builds a new one from the class of
		    // whatever target it gets.
		    methodFinders.remove(_intfName);
		    _method = null;
		    
		    if (activationLogic.canRetry(aCall,_attemptCount))
		    {
	        logger.warning(resources.msg("invoker.warning.invocation.attempt",new Object[]{appName, _intfName, _expectedMethodSig, _actualMethodSig, new Integer(_attemptCount), e.getMessage()}),e);
	        _attemptCount++;
	        continue;
		    }
        throw new TargetException(resources.msg("invoker.error.invocation.failed", new Object[]{appName, _intfName, _expectedMethodSig, _actualMethodSig, e.getMessage()}),e);
		  }
			if (e instanceof TargetException)
				throw (TargetException)e;
			// exception thrown during invocation from one of the methods: 
			// set the response exception and leave return object blank. 
			WSCallResponse _response = aCall.createResponse();
			Throwable _t = e;
			// The target method's own exception is unwrapped so the response carries it rather
			// than the reflection wrapper.
			if (e instanceof InvocationTargetException)
				_t = ((InvocationTargetException)e).getTargetException();
			_response.setThrowable(_t);
			return _response;
		}
	 }
	}

	/**
	 * Synchronized so the lookup and the put happen as one step, and two threads cannot create
	 * finders for the same interface at once.
	 */
	private synchronized SignatureBasedMethodFinder getMethodFinder(String _intfName, Class _cls)
	{
		SignatureBasedMethodFinder _finder = (SignatureBasedMethodFinder)methodFinders.get(_intfName);
		if (_finder == null)
		{
			_finder = SignatureBasedMethodFinder.createFinderFor(_cls);
			methodFinders.put(_intfName,_finder);			
		}
		return _finder;
	}
    
	/**
	 * Disposes of the activation logic and the target provider.
	 */
	public void dispose()
	{
		// Activation logic is disposed before the provider it was initialised with.
		activationLogic.dispose();
		targetProvider.dispose();
	}

} // end of InvokerImpl
