package com.jalmedex.capeconnect.application;

import com.jalmedex.capeconnect.wscall.WSCallRequest;

import java.util.Map;

/**
 * Creates the target objects on which the calls of a web service are invoked.
 * Instances are made by a {@link TargetProviderFactory} and used by an
 * {@link ActivationPolicy}.
 */
public interface TargetProvider {

    /**
     * Called once after the default constructor.
     *
     * @param targetName             the name of the target definition
     * @param definitionProperties   the properties of the target definition
     * @param applicationProperties  the adapter properties of the web service
     */
    void init(String targetName, Map definitionProperties, Map applicationProperties) throws ApplicationInitException;

    /**
     * Creates a target instance for the given call.
     *
     * @param call         the call to be invoked on the target
     * @param retryNumber  0 for the first attempt, counting up on retries
     */
    Object createTargetInstance(WSCallRequest call, int retryNumber) throws TargetException;

    /**
     * Tells whether an error raised while invoking a target is a system error
     * (as opposed to an error thrown by the target method itself).
     */
    boolean isSystemError(Exception e);

    /**
     * Releases the resources of this provider.
     */
    void dispose();
}
