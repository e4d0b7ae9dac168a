/*
 * Keeps a registry of cluster members keyed by cluster name and builds new members from caller
 * properties. create picks a JGroups protocol stack: an inline string first, then a file, then the
 * built-in default. It copies three optional messaging settings when they are not blank, then
 * calls setProperties, then init, and registers the member. Every public method is synchronized on
 * the factory, and that lock guards the shared map.
 */
package com.jalmedex.capeconnect.cluster.impl.member;

import com.jalmedex.capeconnect.cluster.member.ClusterMember;
import com.jalmedex.capeconnect.cluster.member.ClusterMemberFactory;
import com.jalmedex.capeconnect.cluster.member.MemberException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ClusterMemberFactoryImpl implements ClusterMemberFactory {

    private static final Logger logger = LogControl.getLogger(ClusterMemberFactoryImpl.class);

    /**
     * A JGroups protocol stack string, with colon-separated layers that each take parameters in
     * parentheses. It is used only when the caller supplies neither a config string nor a config
     * file.
     */
    private static final String DEFAULT_PROTOCOL_CONFIG =
            "UDP(mcast_addr=224.0.0.35;mcast_port=45566;ip_ttl=32;mcast_send_buf_size=150000;mcast_recv_buf_size=80000):" +
            "PING(timeout=2000;num_initial_members=3):" +
            "MERGE2(min_interval=5000;max_interval=10000):" +
            "FD_SOCK:" + "VERIFY_SUSPECT(timeout=1500):" +
            "pbcast.NAKACK(gc_lag=50;retransmit_timeout=300,600,1200,2400,4800):" +
            "UNICAST(timeout=5000):" +
            "pbcast.STABLE(desired_avg_gossip=20000):" +
            "FRAG(frag_size=4096;down_thread=false;up_thread=false):" +
            "pbcast.GMS(join_timeout=5000;join_retry_timeout=2000;shun=false;print_local_addr=false)";

    /**
     * Maps a cluster name to its ClusterMember; only the synchronized methods below touch it.
     */
    private Map clusterMembers = new HashMap();

    public ClusterMemberFactoryImpl() {
    }

    public synchronized ClusterMember create(String clusterName,
                                             Map properties)
            throws MemberException {

        // A duplicate name is rejected before any member object is built, so the existing entry is
        // left alone.
        if (clusterMembers.containsKey(clusterName))
            throw new MemberException(new ResourceKey("capeconnect.cluster.member.factory.exists"),
                                      new Object[]{clusterName});

        ClusterMember clusterMember = new ClusterMemberImpl();

        Map clusterProperties = new HashMap();

        //configure JGroups channel properties
        String protocolConfig = null;

        // When both keys are present, the inline config wins and the file is never read.
        if (properties != null && properties.containsKey("cluster.protocol.config")) {
            protocolConfig = (String) properties.get("cluster.protocol.config");
        } else if (properties != null && properties.containsKey("cluster.protocol.config.file")) {
            try {
                // A read failure is wrapped in a MemberException that carries the configured file
                // name.
                File configFile = FileUtils.resolveRelativePath((String) properties.get("cluster.protocol.config.file"));
                protocolConfig = FileUtils.readText(configFile);
            } catch (IOException e) {
                throw new MemberException(new ResourceKey("capeconnect.cluster.member.factory.badprotocolconfigfile"),
                                          new Object[]{properties.get("cluster.protocol.config.file")},
                                          e);
            }
        }

        //use default protocol config
        if (protocolConfig == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("no protocol config specified will use default...");
            }
            // This branch runs when properties is null or contains neither protocol key.
            protocolConfig = DEFAULT_PROTOCOL_CONFIG;
        }

        clusterProperties.put("cluster.name", clusterName);
        clusterProperties.put("cluster.protocol.config", protocolConfig);

        // set cluster messaging settings
        String clusterTimeoutSecs;
        // Values are copied as strings and parsed later in the member's setProperties, so a
        // non-numeric value surfaces there as a NumberFormatException thrown out of create.
        if (properties != null && properties.containsKey("cluster.messaging.timeout.secs")) {
            clusterTimeoutSecs = (String) properties.get("cluster.messaging.timeout.secs");
            if (!StringUtils.isNullOrEmpty(clusterTimeoutSecs, true)) {
                clusterProperties.put("cluster.messaging.timeout.secs", clusterTimeoutSecs);
            }
        }

        String sendMessageRetries;
        if (properties != null && properties.containsKey("cluster.messaging.max.retries")) {
            sendMessageRetries = (String) properties.get("cluster.messaging.max.retries");
            if (!StringUtils.isNullOrEmpty(sendMessageRetries, true)) {
                clusterProperties.put("cluster.messaging.max.retries", sendMessageRetries);
            }
        }

        if (properties != null && properties.containsKey("cluster.messaging.retry.wait.millis")) {
            sendMessageRetries = (String) properties.get("cluster.messaging.retry.wait.millis");
            if (!StringUtils.isNullOrEmpty(sendMessageRetries, true)) {
                clusterProperties.put("cluster.messaging.retry.wait.millis", sendMessageRetries);
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("creating cluster member with properties : " + clusterProperties);
        }

        // setProperties must run before init, because init hands the cluster name read here to the
        // member services. The member goes into the map only after init returns, so a failure
        // registers nothing.
        clusterMember.setProperties(clusterProperties);

        clusterMember.init();

        clusterMembers.put(clusterName, clusterMember);

        return clusterMember;
    }

    /**
     * An unknown name throws instead of returning null.
     */
    public synchronized ClusterMember get(String clusterName) throws MemberException {
        if (!clusterMembers.containsKey(clusterName)) {
            throw new MemberException(new ResourceKey("capeconnect.cluster.member.factory.nomember"),
                                      new Object[]{clusterName});
        }
        return (ClusterMember) clusterMembers.get(clusterName);
    }

    /**
     * Only the registry entry is removed; the member's channel is not disconnected here.
     */
    public synchronized void delete(String clusterName) {
        clusterMembers.remove(clusterName);
    }

    /**
     * Unlike create, this overwrites any existing entry for the name without checking for
     * duplicates.
     */
    public synchronized void register(String clusterName, ClusterMember clusterMember) {
        clusterMembers.put(clusterName, clusterMember);
    }
}
