package com.jalmedex.capeconnect.application.config;

import java.io.Serializable;

/**
 * Configuration for activation lifecycle.
 */
public class ActivationConfig implements Serializable {
    /** policy request */
    public static final String REQUEST = "request";
    /** policy application */
    public static final String APPLICATION = "application";
    /** policy session */
    public static final String SESSION = "session";
    /** policy user */
    public static final String USER = "user";
    /** policy server */
    public static final String SERVER = "server";

    /**
     * Defaults to the request policy. The setter stores any string as given, including null and
     * values other than the constants above.
     */
    private String policy = REQUEST;

    private int timeoutSeconds;

    /**
     * Defaults to one retry; the timeout defaults to zero seconds.
     */
    private int maxRetries = 1;

    /**
     * <p>Returns the activation policy. This is one of the following:</p>
     *
     * <ul>
     * <li><code>request</code></li>
     * <li><code>session</code></li>
     * <li><code>user</code></li>
     * <li><code>application</code></li>
     * <li><code>server</code></li>
     * </ul>
     *
     * @return the policy type
     */

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String thePolicy) {
        policy = thePolicy;
    }

    /**
     * Wait timeout in seconds when requesting an application instance.
     */
    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int theTimeoutSeconds) {
        timeoutSeconds = theTimeoutSeconds;
    }

    /**
     * The maximum number of retries after the initial call failed.
     */
    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int theMaxRetries) {
        maxRetries = theMaxRetries;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ActivationConfig)) {
            return false;
        }
        ActivationConfig aActivationConfig = (ActivationConfig) o;
        if (timeoutSeconds != aActivationConfig.timeoutSeconds) return false;
        if (maxRetries != aActivationConfig.maxRetries) return false;
        if (policy == null ? aActivationConfig.policy != null : !policy.equals(aActivationConfig.policy)) return false;
        return true;
    }

    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal configurations always hash
        // alike.
        int result = policy != null ? policy.hashCode() : 0;
        result ^= timeoutSeconds;
        result ^= maxRetries;
        return result;
    }
}
