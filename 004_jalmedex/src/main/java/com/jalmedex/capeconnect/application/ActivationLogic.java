package com.jalmedex.capeconnect.application;

import com.jalmedex.capeconnect.application.config.ActivationConfig;
import com.jalmedex.capeconnect.wscall.WSCallRequest;

/**
 * Decides which target instance serves a call ("by user", "by session",
 * "by application" or "by request") and whether a failed call may be retried.
 */
public interface ActivationLogic {

    void init(ActivationConfig anActivationConfig, TargetProvider aTargetProvider) throws ApplicationInitException;

    Object getTargetInstance(WSCallRequest aCall, int anAttemptNumber) throws TargetException;

    boolean canRetry(WSCallRequest aCallRequest, int anAttemptNumber) throws TargetException;

    void systemErrorOccurredOn(WSCallRequest aCallRequest, int anAttemptNumber) throws TargetException;

    void dispose();
}
