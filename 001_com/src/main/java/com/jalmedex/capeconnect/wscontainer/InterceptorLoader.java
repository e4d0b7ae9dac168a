/*
 * Builds the message, SOAP handler and call interceptor instances described by interceptor
 * configurations, loading each class by name through the supplied class loader. Each getter builds
 * its array on first call and caches it in a field, so later calls return the same array; the
 * three-argument constructor can force all three builds at once. An entry whose class fails to
 * load, instantiate, cast or initialise is dropped with a warning unless its config is required,
 * in which case a WSContainerException is thrown and the cache stays null, so the next call
 * retries the whole build.
 */
package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.config.InterceptorConfig;
import com.jalmedex.capeconnect.application.config.InterceptorConfigs;
import com.jalmedex.capeconnect.application.config.InterceptorType;
import com.jalmedex.capeconnect.message.CCMessageInterceptor;
import com.jalmedex.capeconnect.wscall.WSCallInterceptor;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.ArrayList;

import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;

/**
 * Used to load message, call and soap interceptors.
 *
 */
public class InterceptorLoader {

	private static final I18NHelper resources = I18NHelper.getInstance(InterceptorLoader.class);
	private static final Logger logger = LogControl.getLogger(InterceptorLoader.class);	
	/**
	 * Null means not built yet; an empty array means built with no interceptors loaded.
	 */
	private CCMessageInterceptor[] messageInterceptors;
	private Handler[] soapInterceptors;
	private WSCallInterceptor[] callInterceptors;
	private InterceptorConfigs interceptorConfigs;
	private ClassLoader classLoader;
	
	public InterceptorLoader(InterceptorConfigs aInterceptorConfigs, ClassLoader theClassLoader) throws WSContainerException {
		this(aInterceptorConfigs, theClassLoader, false);
	}
	
	/**
	 * With preloadAll set, call, message and SOAP interceptors are built in that order, and the
	 * first required failure is thrown from the constructor.
	 */
	public InterceptorLoader(InterceptorConfigs aInterceptorConfigs, ClassLoader aClassLoader, boolean preloadAll) throws WSContainerException {
		this.interceptorConfigs = aInterceptorConfigs;
		this.classLoader = aClassLoader;
		if (preloadAll) {
			getCallInterceptors();
			getMessageInterceptors();
			getSoapInterceptors();
		}
	}
	
	public CCMessageInterceptor[] getMessageInterceptors() throws WSContainerException {
		if(this.messageInterceptors == null) {
			InterceptorConfig[] _messageInterceptors = this.interceptorConfigs.getInterceptorsByType(InterceptorType.MessageInterceptor);
			ArrayList _messageInterceptorList = new ArrayList();
			
			for(int i = 0; i < _messageInterceptors.length; i++) {
				InterceptorConfig _interceptorCfg = _messageInterceptors[i];
				try {
					// Passing true runs the class's static initialisers, and the given loader lets
					// classes outside this class's own loader resolve.
					Class _cl = Class.forName(_interceptorCfg.getClassName(), true, this.classLoader);
					 // Needs an accessible no-argument constructor; a class of the wrong type
					 // fails the cast, and that ClassCastException is handled below like any other
					 // load failure.
					 CCMessageInterceptor _msgInterceptor = (CCMessageInterceptor)_cl.newInstance();
					_msgInterceptor.init(_interceptorCfg.getProperties());
					_messageInterceptorList.add(_msgInterceptor);
				} catch (Exception e) {
					String errorMessage = resources.msg("interceptorloader.error.load.interceptor.message", 
															_interceptorCfg.getName(),
															e.getMessage());
					// Throwing here leaves messageInterceptors null, discarding any interceptors
					// already built in this pass.
					if (_interceptorCfg.isRequired()) {
						if (logger.isDebugEnabled()) logger.debug(errorMessage, e);
						throw new WSContainerException(errorMessage, e);
					}
					// Only the message is logged, not the stack trace, and the entry is skipped,
					// so three configs with one optional failure yield an array of two.
					logger.warning(errorMessage);
				}
			}
			// Array order follows the config order, minus skipped entries.
			this.messageInterceptors = new CCMessageInterceptor[_messageInterceptorList.size()];
			_messageInterceptorList.toArray(this.messageInterceptors);
		}
		return this.messageInterceptors;		
	}
	
	
	public Handler[] getSoapInterceptors() throws WSContainerException {
		if(this.soapInterceptors == null) {
			InterceptorConfig[] _soapInterceptors = this.interceptorConfigs.getInterceptorsByType(InterceptorType.SoapInterceptor);
			ArrayList _soapInterceptorList = new ArrayList();
			for(int i = 0; i < _soapInterceptors.length; i++) {
				InterceptorConfig _interceptorCfg = _soapInterceptors[i];
				try {
					Class _handlerCl = Class.forName(_interceptorCfg.getClassName(), true, this.classLoader);
					Handler _soapInterceptor = (Handler)_handlerCl.newInstance();
					// The config properties become the handler's config map; null means no SOAP
					// header names are declared.
					HandlerInfo _info = new HandlerInfo(_handlerCl, 
															_interceptorCfg.getProperties(),
															null);
					_soapInterceptor.init(_info);
					_soapInterceptorList.add(_soapInterceptor);
				} catch (Exception e) {
					String errorMessage = resources.msg("interceptorloader.error.load.interceptor.soap", 
															_interceptorCfg.getName(),
															e.getMessage());
					// Same required/optional rule as the message interceptors: required failures
					// abort and leave soapInterceptors null.
					if (_interceptorCfg.isRequired()) {
						if (logger.isDebugEnabled()) logger.debug(errorMessage, e);
						throw new WSContainerException(errorMessage, e);
					}
					logger.warning(errorMessage);
				}
			}
			this.soapInterceptors = new Handler[_soapInterceptorList.size()];
			_soapInterceptorList.toArray(this.soapInterceptors);
		}
		return this.soapInterceptors;
	}
	
	public WSCallInterceptor[] getCallInterceptors() throws WSContainerException {
		if(this.callInterceptors == null) {
			InterceptorConfig[] _callInterceptors = this.interceptorConfigs.getInterceptorsByType(InterceptorType.CallInterceptor);
			ArrayList _callInterceptorList = new ArrayList();
			for(int i = 0; i < _callInterceptors.length; i++) {
				InterceptorConfig _interceptorCfg = _callInterceptors[i];
				try {
					Class _cl = Class.forName(_interceptorCfg.getClassName(), true, this.classLoader);
					WSCallInterceptor _callInterceptor = (WSCallInterceptor)_cl.newInstance();
					_callInterceptor.init(_interceptorCfg.getProperties());
					_callInterceptorList.add(_callInterceptor);
				} catch (Exception e) {
					String errorMessage = resources.msg("interceptorloader.error.load.interceptor.call", 
															_interceptorCfg.getName(),
															e.getMessage());
					if (_interceptorCfg.isRequired()) {
						if (logger.isDebugEnabled()) logger.debug(errorMessage, e);
						throw new WSContainerException(errorMessage, e);
					}
					logger.warning(errorMessage);
				}
			}
			// Sized from the list, not the configs, because optional failures were dropped.
			this.callInterceptors = new WSCallInterceptor[_callInterceptorList.size()];
			_callInterceptorList.toArray(this.callInterceptors);
		}
		return this.callInterceptors;
	}

}
