/*
 * Lazily creates one shared ActivationPolicyFactory through FactoryUtils from a property key and a
 * default class name, caches it, and leaves policy lookup and registration by target namespace to
 * subclasses.
 */
package com.jalmedex.capeconnect.application;

import com.jalmedex.utils.FactoryUtils;

/**
 * Used to create/obtain application instances.
 * <p>
 *
 */
public abstract class ActivationPolicyFactory  {

    private static final String PROP_FACTORY         = "cc.activation.policy.factory";
    private static final String DEFAULT_FACTORY      = "com.jalmedex.capeconnect.application.impl.DefaultActivationPolicyFactory";

    private static ActivationPolicyFactory instance;

    /**
     * Synchronized so concurrent first calls create and cache a single instance; later calls
     * return the cached one.
     */
    public static synchronized ActivationPolicyFactory getInstance() 
    {
        if (instance != null) {
            return instance;
        }

        try {
            instance = (ActivationPolicyFactory) 
                FactoryUtils.newInstance(PROP_FACTORY, DEFAULT_FACTORY);
        }
        catch (IllegalStateException ex) {
            // Rethrown unchanged so the broader catch below does not wrap it a second time.
            throw ex;
        }
        catch (Exception ex) {
            // Other failures become an IllegalStateException naming the original exception class
            // and message; instance stays null, so the next call tries again.
            throw new IllegalStateException(ex.getClass().getName() + 
                    ": " + ex.getMessage());
        }
        return instance;
    }

    /**
     * Return an activation policy based on the configuration
     * specified in the application descriptor
     */
    public abstract ActivationPolicy getActivationPolicy(String targetNamespace) throws ApplicationInitException;

    public abstract void addActivationPolicy(String targetNamespace,
                                             String policyClassName);
}
