/*
 * Constants for the cluster member layer: property key strings, the bundle name from which both
 * MemberException and ComponentException load their messages, and default values for RPC and join
 * synchronization.
 */
package com.jalmedex.capeconnect.cluster.member;

public interface MemberConstants
{
    static final String URI_PROTOCOL = "systemresource";
 
    static final String CLUSTER_NAME_PROPERTY = "cluster.name";
    static final String CLUSTER_PROTOCOL_CONFIG_PROPERTY = "cluster.protocol.config";
    static final String CLUSTER_PROTOCOL_CONFIG_FILE_PROPERTY = "cluster.protocol.config.file";
    static final String CLUSTER_JOIN_APP_SYNCH_TIMEOUT_PROPERTY = "cluster.join.app.sync.timeout";

    static final String CLUSTER_MESSAGING_TIMEOUT_SECS_PROPERTY = "cluster.messaging.timeout.secs";
    static final String CLUSTER_MESSAGING_MAX_RETRIES_PROPERTY = "cluster.messaging.max.retries"; 
    static final String CLUSTER_MESSAGING_RETRY_WAIT_MILLIS_PROPERTY = "cluster.messaging.retry.wait.millis";

    static final String MEMBER_RESOURCE_BUNDLE_NAME = "CapeConnectResourceBundle";

    /**
     * The units are in the names: the timeout and the retry wait are milliseconds, and the retry
     * limit is a count.
     */
    static final long RPC_DEFAULT_REQUEST_TIMEOUT_MILLIS = 3000;
    static final int RPC_DEFAULT_REQUEST_MAX_RETRIES = 3;
    static final long RPC_DEFAULT_REQUEST_RETRY_WAIT_MILLIS = 100;

    /**
     * Measured in seconds, unlike the millisecond RPC defaults above.
     */
    static final long DEFAULT_JOIN_APP_SYNC_TIMEOUT_SECS = 30;
}
