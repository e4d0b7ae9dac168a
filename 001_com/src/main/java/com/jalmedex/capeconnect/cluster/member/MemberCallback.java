package com.jalmedex.capeconnect.cluster.member;

import java.io.Serializable;

/**
 * Receives member messages and cluster view changes.
 */
public interface MemberCallback
{
    void handleMessage(Serializable message);

    /**
     * Notify the module of the new  highest rank cluster view.
     * @param clusterView the new cluster view.
     */
    void clusterChanged(ClusterView clusterView);
}
