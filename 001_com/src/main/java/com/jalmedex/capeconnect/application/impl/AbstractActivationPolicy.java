package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.ActivationPolicy;
import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.application.TargetProvider;
import com.jalmedex.capeconnect.application.config.ActivationConfig;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.utils.I18NHelper;

import java.util.Set;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;

/**
 * Abstract activation policy.
 */
public abstract class AbstractActivationPolicy implements ActivationPolicy {

    private static final I18NHelper resources
            = I18NHelper.getInstance(AbstractActivationPolicy.class);

    private TargetProvider targetProvider;

    private int maxRetries;

    private Set allowedTargets;

    private int timeout;

    /**
     * Takes the provider and settings from the configuration. The timeout is converted to
     * milliseconds, e.g. 30 seconds becomes 30000. Allowed targets stay null until
     * setAllowedTargets, so every target is allowed.
     */
    public void init(ActivationConfig config, TargetProvider provider)
            throws ApplicationInitException {
        targetProvider = provider;
        maxRetries = config.getMaxRetries();
        // configured seconds to milliseconds, never negative
        timeout = Math.max(0, config.getTimeoutSeconds() * 1000);
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Create a new instance of the target object through the provider. If
     * this object implements <code>javax.xml.rpc.server.ServiceLifecycle</code>
     * then we invoke the <code>init()</code> method.
     *
     * @param request     the current call request context
     * @param retryNumber the number of the current retry
     */
    public Object createTargetInstance(WSCallRequest request, int retryNumber)
            throws TargetException {
        // Each call asks the provider for a new instance. Caching is left to subclasses.
        Object _target = targetProvider.createTargetInstance(request, retryNumber);
        // Lifecycle targets are initialised before being returned, so a caller never receives an
        // uninitialised one. An init failure is rethrown as TargetException naming the application
        // and interface, and that instance is not returned.
        if (_target instanceof ServiceLifecycle) {
            ServiceLifecycle _slc = (ServiceLifecycle) _target;
            try {
                _slc.init(request.getCallContext().getApplicationContext());
            } catch (ServiceException e) {
                throw new TargetException(
                        resources.msg("activationlogic.error.init.service",
                                request.getApplicationName(),
                                request.getInterfaceName(),
                                e.getMessage()), e);
            }
        }
        return _target;
    }

    /**
     * Does nothing by default.
     */
    public void dropTargetInstance(WSCallRequest request) {
    }

    public void dispose() {
        // The provider is null if init never ran, so disposing first is a no-op.
        if (targetProvider != null) {
            targetProvider.dispose();
        }
    }

    public TargetProvider getTargetProvider() {
        return targetProvider;
    }

    /**
     * Use a set of interfaces of the controller to filter any attempt to probe
     * the activation policy. The default implementation stores the set; a
     * null set allows every target.
     *
     * @param appCtx current application context
     * @param appInterfaces the set of allowed interfaces of the controller
     */
    public void setAllowedTargets(ApplicationContext appCtx,
                                  Set appInterfaces) throws TargetException {
        // The set is stored by reference, so later changes to it affect isTargetAllowed.
        allowedTargets = appInterfaces;
    }

    protected boolean isTargetAllowed(String name) {
        // Null means no filtering. An empty set rejects every name.
        if (allowedTargets == null) {
            return true;
        }
        return allowedTargets.contains(name);
    }
}
