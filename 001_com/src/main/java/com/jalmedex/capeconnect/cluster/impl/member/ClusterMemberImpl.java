/*
 * Joins a JGroups cluster and feeds its membership changes to two service objects, which share one
 * MemberServicesImpl. setProperties reads the configuration, and init and join need it to run
 * first: init passes on the cluster name, and join uses the name and the protocol string. join
 * opens and connects a channel, wraps it in a PullPushAdapter and hands both to the services. It
 * then registers itself for membership events and processes the current view at once. viewAccepted
 * works out the joined, left and current members against the last view and passes the result to
 * both services. leave stops everything and closes the channel.
 */
package com.jalmedex.capeconnect.cluster.impl.member;

import com.jalmedex.capeconnect.cluster.impl.member.component.ComponentMemberServicesImpl;
import com.jalmedex.capeconnect.cluster.impl.member.component.ComponentMessagingHelperJGroupsImpl;
import com.jalmedex.capeconnect.cluster.member.ClusterMember;
import com.jalmedex.capeconnect.cluster.member.ClusterMemberServices;
import com.jalmedex.capeconnect.cluster.member.ClusterView;
import com.jalmedex.capeconnect.cluster.member.MemberConstants;
import com.jalmedex.capeconnect.cluster.member.MemberException;
import com.jalmedex.capeconnect.cluster.member.component.ComponentMemberServices;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Vector;

import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.MembershipListener;
import org.jgroups.View;
import org.jgroups.blocks.PullPushAdapter;
import org.jgroups.stack.IpAddress;

public class ClusterMemberImpl implements ClusterMember, MembershipListener {

    private static final Logger logger = LogControl.getLogger(ClusterMemberImpl.class);

    /**
     * Keeps the map exactly as it was given to setProperties.
     */
    private Map properties;

    /**
     * JGroups protocol stack configuration, passed to the JChannel constructor in join. It is null
     * if the key is absent.
     */
    private String channelProperties;

    private String clusterName = null;

    private JChannel channel;

    /**
     * Holds the last view that was accepted for processing. It is read and written only under
     * viewLock, and leave resets it to null.
     */
    private View oldView;

    /**
     * Makes the compare-and-replace of oldView atomic, so a view delivered twice (once by join and
     * once by the adapter) is processed only once.
     */
    private final Object viewLock = new Object();

    private PullPushAdapter messageAdapter;

    private MemberServicesImpl memberServices;

    private ClusterMemberServicesImpl clusterMemberServices;

    private ComponentMemberServicesImpl componentMemberServices;

    /**
     * The three messaging settings start at MemberConstants defaults and keep them unless
     * setProperties supplies a value.
     */
    private long messagingTimeoutMillis = MemberConstants.RPC_DEFAULT_REQUEST_TIMEOUT_MILLIS;

    private int messagingMaxRetries = MemberConstants.RPC_DEFAULT_REQUEST_MAX_RETRIES;

    private long messagingRetryWaitMillis = MemberConstants.RPC_DEFAULT_REQUEST_RETRY_WAIT_MILLIS;

    /**
     * The services are created here, so their getters return non-null objects even before join.
     * Both service objects get the same MemberServicesImpl instance.
     */
    public ClusterMemberImpl() {
        super();

        memberServices = new MemberServicesImpl();

        clusterMemberServices = new ClusterMemberServicesImpl();
        clusterMemberServices.setMemberServices(memberServices);

        componentMemberServices = new ComponentMemberServicesImpl();
        componentMemberServices.setMemberServices(memberServices);
    }

    /**
     * The map must be non-null. Each optional key left missing or empty keeps its current value.
     */
    public void setProperties(Map properties) {
        this.properties = properties;
        this.channelProperties = (String) properties.get("cluster.protocol.config");
        this.clusterName = (String) properties.get("cluster.name");

        String timeoutSecs = (String) properties.get("cluster.messaging.timeout.secs");
        if (!StringUtils.isNullOrEmpty(timeoutSecs, true)) {
            // The setting is in seconds. For example, "30" gives 30 * 1000 = 30000 millis,
            // computed in int arithmetic before being stored as long. Non-numeric text throws
            // NumberFormatException from this method.
            int secs = Integer.parseInt(timeoutSecs);
            messagingTimeoutMillis = secs * 1000;
        }

        String maxRetries = (String) properties.get("cluster.messaging.max.retries");
        if (!StringUtils.isNullOrEmpty(maxRetries, true)) {
            messagingMaxRetries = Integer.parseInt(maxRetries);
        }

        String retryWaitMillis = (String) properties.get("cluster.messaging.retry.wait.millis");
        if (!StringUtils.isNullOrEmpty(retryWaitMillis, true)) {
            messagingRetryWaitMillis = Long.parseLong(retryWaitMillis);
        }

        logger.info("cluster messaging timeout millis:" + messagingTimeoutMillis +
                            ",retries:" + messagingMaxRetries + ",retry wait millis:" + messagingRetryWaitMillis);
    }

    public Map getProperties() {
        return properties;
    }

    /**
     * Only pushes the cluster name on, so it is null unless setProperties ran first.
     */
    public synchronized void init() {
        memberServices.setClusterName(clusterName);
    }

    public String getName() {
        return clusterName;
    }

    /**
     * Refuses a second join while a channel is connected. A closed or never-created channel allows
     * a new join.
     */
    public synchronized void join() throws MemberException {
        if (channel != null && channel.isConnected()) {
            throw new MemberException(new ResourceKey("capeconnect.cluster.member.already.joined"),
                                      new Object[]{getName()});
        }

        try {
            logger.info("joining cluster " + getName());

            channel = new JChannel(channelProperties);

            // The cluster name serves as the JGroups group name. Members configured with the same
            // name end up in one group.
            channel.connect(clusterName);

            messageAdapter = new PullPushAdapter(channel);

            memberServices.setChannel(channel);

            clusterMemberServices.setChannel(channel);
            clusterMemberServices.setMessageAdapter(messageAdapter);
            clusterMemberServices.init();

            // The adapter routes this group's messages to clusterMemberServices under the cluster
            // name. leave unregisters the listener with the same key.
            messageAdapter.registerListener(getName(), clusterMemberServices);

            // A new helper is built on every join, so the messaging settings read at that moment
            // apply until the next join.
            ComponentMessagingHelperJGroupsImpl messagingHelper = new ComponentMessagingHelperJGroupsImpl();

            logger.info("cluster messaging timeout set to " + messagingTimeoutMillis + " millis");

            messagingHelper.setResponseTimeout(messagingTimeoutMillis);
            messagingHelper.setMaxSendRetries(messagingMaxRetries);
            messagingHelper.setSendMessageRetryWaitMillis(messagingRetryWaitMillis);
            messagingHelper.setChannel(channel);
            messagingHelper.setMessageAdapter(messageAdapter);

            componentMemberServices.setComponentMessagingHelper(messagingHelper);
            componentMemberServices.init();

            //register the member to receive membership change events
            messageAdapter.addMembershipListener(this);

            // Processes the view current at join time directly. If the adapter later delivers the
            // same view, isSameView makes viewAccepted skip it.
            viewAccepted(channel.getView());
        }
        catch (Throwable t) {
            // Any failure, checked or not, closes the channel before it is wrapped in
            // MemberException. isJoined then reports false, and a later join is allowed.
            if (channel != null) {
                channel.close();
            }
            throw new MemberException(new ResourceKey("capeconnect.cluster.member.error.joining"),
                                      new Object[]{getName()},
                                      t);
        }
    }

    /**
     * Failures while stopping the adapter or services are logged rather than thrown. The finally
     * block always disconnects and closes the channel.
     */
    public synchronized void leave() throws MemberException {
        if (channel == null || !channel.isConnected()) {
            throw new MemberException(new ResourceKey("capeconnect.cluster.member.already.left"),
                                      new Object[]{getName()});
        }

        try {
            if (messageAdapter != null) {
                messageAdapter.stop();
                messageAdapter.unregisterListener(getName());
            }

            if (memberServices != null) {
                memberServices.stop();
            }

            if (componentMemberServices != null) {
                clusterMemberServices.stop();
            }

            if (componentMemberServices != null) {
                componentMemberServices.stop();
            }
        }
        catch (Throwable t) {
            logger.warning("unexpected error occurred leaving cluster " + getName(), t);
        }
        finally {
            if (channel != null) {
                channel.disconnect();
                channel.close();
            }
            // Clearing the view means that after a rejoin, the first view counts every member as
            // joined.
            oldView = null;
        }
    }

    public synchronized boolean isJoined() {
        return channel != null && channel.isConnected();
    }

    /**
     * Delegates to the shared MemberServicesImpl, so the URI depends on the state join gave it.
     */
    public synchronized URI getURI() throws MemberException {
        return memberServices.getMemberURI();
    }

    public synchronized ComponentMemberServices getComponentMemberServices() {
        return componentMemberServices;
    }

    public synchronized ClusterMemberServices getClusterMemberServices() {
        return clusterMemberServices;
    }

    /**
     * Runs on the adapter's event delivery and also directly from join. Failures in the logging
     * section are caught, so they never stop the view from being processed.
     */
    public void viewAccepted(View newView) {
        //log cluster status if logging enabled
        try {
            logger.info("member " + getURI() +
                                " has received cluster membership change event");

            // Each member is cast to IpAddress when printed. A ClassCastException there is caught
            // below and only logged.
            Vector members = newView.getMembers();

            StringBuffer sb = new StringBuffer();
            sb.append("new cluster members are now :");

            for (int i = 0; i < members.size(); i++) {
                sb.append("\n\tcluster member #")
                        .append(i + 1)
                        .append(": ")
                        .append(ClusterImplUtils.createMemberURI((IpAddress) members.get(i),
                                                                 getName()));
            }

            logger.info(sb.toString());
        }
        catch (Exception e) {
            logger.error("unexpected error",
                         e);
        }

        //log JGroups membership details
        if (logger.isDebugEnabled()) {
            try {
                logger.debug("member " + getURI() +
                                     " new view: " + newView.printDetails());
            }
            catch (MemberException me) {
                logger.debug("unexpected debug error",
                             me);
            }
        }

        //check if a new view was received
        View previousView;
        // Comparing and replacing happen under one lock. Two threads with the same new view cannot
        // both get past this check.
        synchronized (viewLock) {
            if (ClusterImplUtils.isSameView(oldView,
                                            newView)) {
                //do nothing (already processed)
                return;
            }
            // The previous view is copied out so the diff can be computed after the lock is
            // released.
            previousView = oldView;
            //reset old view to current view
            oldView = newView;
        }

        if (logger.isDebugEnabled()) {
            logger.info("processing new view");
        }

        // The new view is recorded before calculation, so even when calculation fails that view is not
        // processed again. With no previous view an empty vector is passed, so every member counts
        // as joined and none as left.
        try {
            //get the cluster view
            ClusterView clusterView = ClusterImplUtils.calculateClusterView(clusterName,
                                                                            channel.getLocalAddress(),
                                                                            (previousView != null ? previousView.getMembers() : new Vector()),
                                                                            newView.getMembers());

            // Exceptions from getURI here are dropped, so debug logging cannot abort processing of
            // the view.
            if (logger.isDebugEnabled()) {
                try {
                    logger.debug("member " + getURI() +
                                         " has scheduled for processing cluster view : " + clusterView);
                }
                catch (Exception e) {
                    //ignore errors logs
                }
            }

            //process the cluster view
            clusterMemberServices.processClusterViewChange(clusterView);
            // Runs only after the cluster-level services have taken the same view. Only
            // URISyntaxException is caught, so an unchecked exception from either call leaves this
            // method.
            componentMemberServices.processClusterViewChange(clusterView);
        }
        catch (URISyntaxException e) {
            logger.error("unexpected error occurred processing view change event",
                         e);
        }
    }

    /**
     * Invoked when a member is requested to be suspected.
     *
     * @param suspected The address of the suspected member.
     */
    public void suspect(Address suspected) {}

    /**
     * Invoked when the member is suspended from receiving/sending messages
     * to the cluster while the membership is updated
     */
    public void block() {}
}
