package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.ActivationPolicy;
import com.jalmedex.capeconnect.application.ActivationPolicyFactory;
import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.Invoker;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.application.TargetProvider;
import com.jalmedex.capeconnect.application.TargetProviderFactory;
import com.jalmedex.capeconnect.application.config.ActivationConfig;
import com.jalmedex.capeconnect.application.config.AdapterInstanceParams;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.Wsdl;
import com.jalmedex.capeconnect.application.config.WsdlTargetMapping;
import com.jalmedex.capeconnect.application.metadata.MetaDataFactory;
import com.jalmedex.capeconnect.application.metadata.MethodSignature;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The invoker class provides an implementation for
 * services that adapt to existing Java service implementations.
 *
 */
public class InvokerImpl implements Invoker {

  /** The class logger */
  private static final Logger logger = LogControl.getLogger(InvokerImpl.class);
  /** I18n helper */
  private static final I18NHelper resources = I18NHelper.getInstance(InvokerImpl.class);

  /**
   * The value is parsed with Boolean.valueOf, so only "true", in any letter case, means true.
   */
  public static final String PROP_INVOKE_IN_TARGET_CL = "invoker.invokeInTargetClassLoader";

  /**
   * This shared default is used when the descriptor has no activation config.
   */
  private static final ActivationConfig DEFAULT_ACTIVATION_CONFIG = new ActivationConfig();

  /** Name of application */
  protected String appName;
  /** Target activation policy */
  protected ActivationPolicy activationPolicy;
  /** Defines the method finders for an application's service interfaces */
  protected Map/*<String, SignatureBasedMethodFinder>*/ methodFinders =
    Collections.synchronizedMap(CollectionsFactory.createMap(5));

  private InvokerHelper invocationHelper = new InvokerHelper();
  /**
   * This flag has three states, shared by all invocations of this invoker. Null means undecided,
   * so the target class loader is tried first. TRUE is set after the first success, and FALSE
   * after a retry-eligible class-loading failure. A value from PROP_INVOKE_IN_TARGET_CL skips that
   * probing.
   */
  private Boolean doInvokeInTargetClassLoader;

  /**
   * Creates an invoker.
   */
  public InvokerImpl() {
  }

  /**
   * Initialize the invoker.
   *
   * @param anAppCtx the application context
   *
   * @throws ApplicationInitException if invoker cannot be initialized
   *   from the provided context
   */
  public void init(ServerApplicationContext anAppCtx) throws ApplicationInitException {
    appName = anAppCtx.getApplicationName();
    ApplicationDescriptor _appDesc = anAppCtx.getApplicationDescr();
    // create the target provider from invocation properties
    TargetProviderFactory _tph = anAppCtx.getTargetProviderFactory();
    AdapterInstanceParams _params = _appDesc.getAdapterParams();
    Map props = _params.getProperties();
    TargetProvider targetProvider = _tph.createProviderInstance(props);

    ActivationConfig activationConfig = _params.getActivationConfig();
    if (activationConfig == null)
      activationConfig = DEFAULT_ACTIVATION_CONFIG;
    activationPolicy = ActivationPolicyFactory.getInstance().getActivationPolicy(activationConfig.getPolicy());
    activationPolicy.init(activationConfig, targetProvider);

    // allow the activation policy to narrow the interfaces
    // that are targeted by the application.
    try {
      // Null is passed when the WSDL advertises no interfaces. A TargetException from the policy
      // becomes an ApplicationInitException.
      activationPolicy.setAllowedTargets(anAppCtx, getAppInterfaces(anAppCtx));
    } catch (TargetException e) {
      throw new ApplicationInitException(e.getMessage(), e);
    }

    // allow the invoker properties to override the values for
    // the general invoker properties.
    Map targetProps = new HashMap(_tph.getProperties());
    // Adapter properties are applied after the factory-wide ones, so they override them key by
    // key.
    if (props != null) {
      targetProps.putAll(props);
    }
    // look for properties that affect the invoke mechanics
    String flag;
    flag = (String)targetProps.get(PROP_INVOKE_IN_TARGET_CL);
    // An absent property leaves the flag null, which keeps the probing behaviour.
    if (flag != null) {
      doInvokeInTargetClassLoader = Boolean.valueOf(flag);
    }
  }

  /**
   * Invoke the method on the target object.
   *
   * @param aCall the call context
   *
   * @return the result of the call
   *
   * @throws TargetException if the invocation fails with a system
   *   error after all retries
   */
  public WSCallResponse invoke(WSCallRequest aCall) throws TargetException {
    // the target is looked up in the application context; the invocation
    // itself may run with the target's class loader as context class loader.
    Object target = null;
    // The attempt count is passed to the policy and compared with getMaxRetries. With a maximum of
    // 2, at most 3 attempts run before TargetException.
    int _attemptCount = 0;

    // The loop ends only through return or throw.
    while (true) {

      MethodSignature _expectedMethodSig = null;
      String _intfName = aCall.getInterfaceName();
      Method _method = null;
      // Target is cleared on each attempt so the finally block releases only this attempt's
      // instance.
      target = null;

      try {
        // lookup the target object.
        target = activationPolicy.getTargetInstance(aCall, _attemptCount);
        Class _cls = target.getClass();

        _expectedMethodSig = aCall.getMethodInfo().getMethodSignature();

        if (logger.isDebugEnabled())
          logger.debug("invoke() " +
            "[object=" + target + ' ' +
            "interface=" + _intfName + ' ' +
            "expectedMethod=" + _expectedMethodSig + ' ' +
            "class=" + _cls.getName() + ' ' +
            "cl=" + _cls.getClassLoader() + ' ' +
            "parent-cl=" + _cls.getClassLoader().getParent() + ' ' +
            "context-cl=" + Thread.currentThread().getContextClassLoader() + ']');
        // obtain the method finder needed to lookup the target method
        SignatureBasedMethodFinder _finder = getMethodFinder(_intfName, _cls);
        // The finder is cached per interface name and built from the class of the first target
        // seen for it.
        _method = _finder.findMethod(_expectedMethodSig, target);
        if (_method == null) {
          throw new TargetException(resources.msg("invoker.error.findmethod", _expectedMethodSig, target.getClass()));
        }

        // switch the context class loader to the class loader of
        // the target method's declaring class.
        ClassLoader oldCL = null;
        Thread thread = Thread.currentThread();
        ClassLoader threadCL = thread.getContextClassLoader();
        // The context loader is switched only when it differs from the declaring class's loader.
        // oldCL records the loader to restore.
        if (threadCL != _method.getDeclaringClass().getClassLoader()) {
          oldCL = threadCL;
          thread.setContextClassLoader(_method.getDeclaringClass().getClassLoader());
        }
        Object[] _invokeParms = null;
        Object _result = null;
        Boolean _invokeMode = doInvokeInTargetClassLoader;
        try {
          // Parameter values are converted while the target's loader is the context loader.
          _invokeParms = invocationHelper.getInvokeValues(aCall, _method.getParameterTypes());

          if (_invokeMode == null || _invokeMode.booleanValue()) {
            try {
              _result = _method.invoke(target, _invokeParms);
              _invokeMode = doInvokeInTargetClassLoader = Boolean.TRUE;
            } catch (Exception e) {
              Throwable t = (e instanceof InvocationTargetException) ? ((InvocationTargetException)e).getTargetException() : e;
              // Fallback happens only when a switch took place, the mode is still undecided, and
              // the cause is a class-loading error. The decision is then fixed at FALSE for all
              // later calls.
              if (oldCL != null && doInvokeInTargetClassLoader == null && RETRY_INVOKE_EXCEPTIONS.contains(t.getClass().getName())) {
                // class loading problem in the target class loader.
                // try the other way.
                _invokeMode = doInvokeInTargetClassLoader = Boolean.FALSE;
              } else {
                // The rethrow reaches the outer catch, where system-error and retry handling
                // apply.
                throw e;
              }
            }
          }
        } finally {
          // The original loader must be restored before any fallback invocation below.
          if (oldCL != null) {
            thread.setContextClassLoader(oldCL);
          }
        }
        // This also covers the fallback just chosen, so the target method runs a second time under
        // the caller's context loader.
        if (!_invokeMode.booleanValue()) {
          // invoke with the original context class loader
          _result = _method.invoke(target, _invokeParms);
        }
        // The result is mapped to the same class name in the caller's loader. Any failure keeps
        // the unconverted result.
        if (_result != null && oldCL != null) {
          // convert result to our class domain
          Class newClass = null;
          try {
            newClass = Class.forName(_result.getClass().getName(), true, oldCL);
            _result = TypeUtils.convertValue(_result, newClass);
          } catch (Throwable t) {
          }
        }
        // create the response from the invoked method's return type.
        WSCallResponse _response = aCall.createResponse();
        invocationHelper.setInvokeValues(_response, _method.getReturnType(), _result, _invokeParms);
        return _response;
      } catch (Exception e) {
        // Application errors are returned in the response, with the InvocationTargetException
        // unwrapped, and are not retried.
        if (!activationPolicy.getTargetProvider().isSystemError(e)) {
          WSCallResponse _response = aCall.createResponse();
          Throwable _t = e;
          if (e instanceof InvocationTargetException) {
            _t = ((InvocationTargetException)e).getTargetException();
          }
          _response.setThrowable(_t);
          return _response;
        }

        // system failure.  drop target from its pool to prevent
        // further uses and retry the invocation.
        activationPolicy.dropTargetInstance(aCall);

        // The actual signature is computed only for the log and error messages.
        String _actualMethodSig =
          (_method == null) ? "null" : MetaDataFactory.newInstance().createMethodSignature(_method, true).toString();
        // The cached finder is discarded so the next attempt rebuilds it from the new target's
        // class.
        methodFinders.remove(_intfName);
        _method = null;
        if (_attemptCount >= activationPolicy.getMaxRetries()) {
          throw new TargetException(resources.msg("invoker.error.invocation.failed", new Object[] { appName, _intfName, _expectedMethodSig, _actualMethodSig, e.getMessage() }), e);
        }
        logger.warning(resources.msg("invoker.warning.invocation.attempt", new Object[] { appName, _intfName, _expectedMethodSig, _actualMethodSig, new Integer(_attemptCount), e.getMessage() }), e);
      } finally {
        // The target is released on every path, including after dropTargetInstance.
        if (target != null) {
          activationPolicy.releaseTargetInstance(target);
        }
      }
      // This is reached only after a logged, retryable system error.
      _attemptCount++;
    }
  }

  /**
   * Access the number of active target instances that back
   * the invoker instance.
   *
   * @return the number of instances
   */
  public int getTargetInstanceCount() {
    return activationPolicy.getTargetInstanceCount();
  }

  /**
   * Access the method finder by its interface name for the given class.
   *
   * @param _intfName the interface name of the method finder being created
   * @param _cls the class of the implementation object
   *
   * @return the method finder
   */
  private synchronized SignatureBasedMethodFinder getMethodFinder(String _intfName, Class _cls) {
    // The method is synchronized so concurrent first calls for one interface store a single
    // finder. The removal in invoke relies on the synchronized map instead.
    SignatureBasedMethodFinder _finder = (SignatureBasedMethodFinder)methodFinders.get(_intfName);
    if (_finder == null) {
      _finder = SignatureBasedMethodFinder.createFinderFor(_cls);
      methodFinders.put(_intfName, _finder);
    }
    return _finder;
  }

  /**
   * Answer the set of interfaces that are advertised by the application.
   *
   * @param anAppCtx the application context
   *
   * @return a set of interface names, or <code>null</code> if the
   *   interfaces were not advertised.
   */
  private Set getAppInterfaces(ServerApplicationContext anAppCtx) {

    Wsdl wsdl = anAppCtx.getApplicationDescr().getWsdl();
    // Null means the application advertises no interfaces, which holds both without a WSDL and
    // with an empty mapping list.
    if (wsdl == null)
      return null;

    // no targets advertised
    WsdlTargetMapping[] mappings = wsdl.getTargetMappings();
    if (mappings == null || mappings.length == 0)
      return null;

    // Duplicate interface names across mappings collapse into one entry.
    Set result = new HashSet();
    for (int i = 0; i < mappings.length; i++) {
      WsdlTargetMapping current = mappings[i];
      result.add(current.getInterfaceName());
    }

    return result;
  }

  /**
   * Names are stored instead of classes, so an exception from another class loader still matches.
   */
  private static final Set RETRY_INVOKE_EXCEPTIONS = new HashSet();
  static {
    RETRY_INVOKE_EXCEPTIONS.add(ClassCastException.class.getName());
    RETRY_INVOKE_EXCEPTIONS.add(ClassNotFoundException.class.getName());
  }

  /** Dispose the invoker. */
  public void dispose() {
    // This tolerates dispose being called when init never set a policy.
    if (activationPolicy != null) {
      activationPolicy.dispose();
    }
  }
}
