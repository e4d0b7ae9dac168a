/*
 * Carries calls and messages between cluster components over JGroups. Synchronous calls go through
 * an RpcDispatcher, either to the one member whose address comes from the target URI's host and
 * port, or to the whole group. Asynchronous messages go through a PullPushAdapter keyed by
 * component name, and inbound ones reach a ComponentCallback through the inner MessageBroker. Call
 * setChannel and setMessageAdapter before setComponentRpcMessageBroker, because the dispatcher is
 * built on the adapter. Every outgoing call first checks that the channel is connected.
 */
package com.jalmedex.capeconnect.cluster.impl.member.component;

import com.jalmedex.capeconnect.cluster.member.ClusterUtils;
import com.jalmedex.capeconnect.cluster.member.MemberConstants;
import com.jalmedex.capeconnect.cluster.member.component.ComponentCallback;
import com.jalmedex.capeconnect.cluster.member.component.ComponentException;
import com.jalmedex.capeconnect.cluster.member.component.ComponentMessageBroker;
import com.jalmedex.capeconnect.cluster.member.component.ComponentMessagingHelper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;

import java.io.Serializable;
import java.net.URI;
import java.util.Vector;

import org.jgroups.Address;
import org.jgroups.Channel;
import org.jgroups.Message;
import org.jgroups.MessageListener;
import org.jgroups.blocks.GroupRequest;
import org.jgroups.blocks.PullPushAdapter;
import org.jgroups.blocks.RpcDispatcher;
import org.jgroups.stack.IpAddress;
import org.jgroups.util.RspList;

/**
 *         A Utility class for handling various inter-Component communication via JGroups
 */
public class ComponentMessagingHelperJGroupsImpl implements ComponentMessagingHelper {
    final static private Logger logger = com.jalmedex.logger.LogControl
        .getLogger(ComponentMessagingHelperJGroupsImpl.class);

    /**
     * Timeout in milliseconds passed to each synchronous remote call and broadcast.
     */
    private long responseTimeout = MemberConstants.RPC_DEFAULT_REQUEST_TIMEOUT_MILLIS;
    /**
     * Number of attempts callMethod makes; zero or a negative value means no attempt is made and
     * an exception is thrown at once.
     */
    private int sendMessageRetries = MemberConstants.RPC_DEFAULT_REQUEST_MAX_RETRIES;
    /**
     * Pause in milliseconds after each failed attempt in callMethod, including after the final one
     * before the exception is thrown.
     */
    private long sendMessageRetryWaitMillis = MemberConstants.RPC_DEFAULT_REQUEST_RETRY_WAIT_MILLIS;
    /**
     * Stays null until setComponentRpcMessageBroker runs, so stop and all RPC-based methods depend
     * on that call.
     */
    private RpcDispatcher rpcDispatcher = null;
    /**
     * Serves both as the transport under the RpcDispatcher and for the asynchronous sends, which
     * it routes by component name.
     */
    private PullPushAdapter messageAdapter = null;
    /**
     * Read only by checkConnected, to decide whether any outgoing call may proceed.
     */
    private Channel channel = null;
    
    /**
     * @param responseTimeout The responseTimeout to set.
     */
    public void setResponseTimeout(long responseTimeout) {
        this.responseTimeout = responseTimeout;
    }

    public void setMaxSendRetries(int sendMessageRetries) {
        this.sendMessageRetries = sendMessageRetries;
    }

    public void setSendMessageRetryWaitMillis(long sendMessageRetryWaitMillis) {
        this.sendMessageRetryWaitMillis = sendMessageRetryWaitMillis;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setMessageAdapter(PullPushAdapter adapter) {
        this.messageAdapter=adapter;
    }
    
    
    /**
     * Removes any earlier listener under the same name first, so each component name keeps at most
     * one callback. Does nothing at all when no adapter has been set.
     */
    public synchronized void registerListener(String componentName, ComponentCallback componentCallback) {
        //Register interest in messages
        if (this.messageAdapter!=null) {
        	messageAdapter.unregisterListener(componentName);
        	messageAdapter.registerListener(componentName,new MessageBroker(componentCallback));
        }
    }
    
    public void setComponentRpcMessageBroker(ComponentMessageBroker messageBroker) {
        // Wraps whatever adapter is set at this moment, so a later setMessageAdapter does not
        // affect the dispatcher. Incoming remote calls are invoked by method name on
        // messageBroker.
        this.rpcDispatcher= new RpcDispatcher(this.messageAdapter, null, null, null, messageBroker);

    }
    
    public void stop() {
    	// Depends on setComponentRpcMessageBroker having created the dispatcher.
    	this.rpcDispatcher.stop();
    }

    public Serializable getMetaData(URI targetComponent) throws ComponentException {
        if (logger.isDebugEnabled()) {
            logger.debug("calling getMetaData on component " + targetComponent);
        }
        // The component name goes to the remote side as the first argument, so the remote broker
        // can pick the target component there.
        String targetComponentName = ClusterUtils.getComponentName(targetComponent);
        this.checkConnected("capeconnect.cluster.component.error.rpc.notconnected", targetComponentName);
        try {
            // The member address is built from the URI's host and port, e.g. a URI with host h and
            // port 7800 addresses the member at h:7800.
            Address memberAddr = new IpAddress(targetComponent.getHost(), targetComponent.getPort());
            // GET_FIRST waits for the first reply up to responseTimeout. Any failure, including a
            // timeout, is wrapped in a ComponentException carrying the component name and the
            // cause's message. There is no retry here, unlike callMethod.
            return (Serializable)this.rpcDispatcher.callRemoteMethod(memberAddr, "getMetaData",
                new Object[] { targetComponentName }, new String[] { "java.lang.String" },
                GroupRequest.GET_FIRST, this.responseTimeout);
        } catch (Throwable e) {
            throw new ComponentException(
                new ResourceKey("capeconnect.cluster.component.error.getting.meta.data"),
                new Object[] { targetComponentName, e.getLocalizedMessage() }, e);
        }
    }

    public Serializable getSharedState(URI targetComponent) throws ComponentException {
        if (logger.isDebugEnabled()) {
            logger.debug("calling getSharedState on component " + targetComponent);
        }
        // Same single-attempt pattern as getMetaData, with a different remote method name and
        // error key.
        String targetComponentName = ClusterUtils.getComponentName(targetComponent);
        this.checkConnected("capeconnect.cluster.component.error.rpc.notconnected", targetComponentName);

        try {
            Address memberAddr = new IpAddress(targetComponent.getHost(), targetComponent.getPort());
            return (Serializable)this.rpcDispatcher.callRemoteMethod(memberAddr, "getSharedState",
                new Object[] { targetComponentName }, new String[] { "java.lang.String" },
                GroupRequest.GET_FIRST, this.responseTimeout);

        } catch (Throwable e) {
            throw new ComponentException(new ResourceKey(
                "capeconnect.cluster.component.error.getting.shared.state"), new Object[] {
                targetComponentName, e.getLocalizedMessage() }, e);
        }
    }

    public void setSharedState(URI targetComponent, Serializable state) throws ComponentException {
        if (logger.isDebugEnabled()) {
            logger.debug("calling setSharedState on component " + targetComponent
                + " state is : " + state);
        }
        // Sends the name and the state as two arguments. The reply is discarded, so only failures
        // reach the caller.
        String targetComponentName = ClusterUtils.getComponentName(targetComponent);
        this.checkConnected("capeconnect.cluster.component.error.rpc.notconnected", targetComponentName);
        try {
            Address memberAddr = new IpAddress(targetComponent.getHost(), targetComponent.getPort());
            this.rpcDispatcher.callRemoteMethod(memberAddr, "setSharedState", new Object[] {
                targetComponentName, state }, new String[] { "java.lang.String",
                "java.io.Serializable" }, GroupRequest.GET_FIRST, this.responseTimeout);
        } catch (Throwable e) {
            throw new ComponentException(new ResourceKey(
                "capeconnect.cluster.component.error.setting.shared.state"), new Object[] {
                targetComponentName, e.getLocalizedMessage() }, e);
        }
    }

    public void coordinationStarted(URI targetComponent, URI coordinator) throws ComponentException {
        // The remote method name differs from this method's name. The coordinator URI is sent as
        // the Serializable parameter.
        this.callMethod("coordinationStarting", targetComponent, coordinator);
    }

    public void coordinationFinished(URI targetComponent, URI coordinator) throws ComponentException {
        this.callMethod("coordinationFinished", targetComponent, coordinator);
    }

    public Serializable sendMessage(URI targetComponent, Serializable message) throws ComponentException {
        // Routed through callMethod, so it is retried up to sendMessageRetries times.
        return this.callMethod("handleMessage", targetComponent, message);
    }

    
    /**
     * mode is passed unchanged as the GroupRequest mode, which decides how many replies the call
     * waits for.
     */
    public Serializable[] broadcastMessage(String targetComponentName, Serializable message, int mode) throws ComponentException {
        if (logger.isDebugEnabled()) {
            logger.debug("calling synchronous broadcastMessage with message : "
                + message);
        }
        this.checkConnected("capeconnect.cluster.component.error.send.notconnected", targetComponentName);
        try {
            // A null destination list addresses every current group member.
            RspList responseList = this.rpcDispatcher.callRemoteMethods(null,
                "handleMessage",
                new Object[] { targetComponentName, message },
                new String[] { "java.lang.String","java.io.Serializable" }, mode,
                this.responseTimeout);
            // Collects the values returned by members. Their order and count depend on the mode
            // and on which members answered in time.
            Vector results = responseList.getResults();
            return (Serializable[]) results.toArray(new Serializable[results.size()]);
        } catch (Exception e) {
            throw new ComponentException(new ResourceKey(
                "capeconnect.cluster.component.error.handling.message"), new Object[] {
                targetComponentName, e.getLocalizedMessage() }, e);
        }
    }
    
    
    public void sendAsynchMessage(URI targetComponent, Serializable obj) throws ComponentException {
        if (logger.isDebugEnabled()) {
            logger.debug("calling sendAsynchMessage on component " + targetComponent
                + ", message : " + obj);
        }
        String targetComponentName = ClusterUtils.getComponentName(targetComponent);
        this.checkConnected("capeconnect.cluster.component.error.send.notconnected", targetComponentName);
        try {
            Address dest = new IpAddress(targetComponent.getHost(), targetComponent.getPort());
            // The destination is the single member taken from the URI. The null source leaves the
            // sender address to the stack.
            org.jgroups.Message message = new org.jgroups.Message(dest,null,obj);
            // Sent under the component name, so on the receiving member only a listener registered
            // under that name gets it.
            this.messageAdapter.send(targetComponentName,message);
        } catch (Exception e) {
            throw new ComponentException(new ResourceKey(
                "capeconnect.cluster.component.error.send.unknown"), new Object[] {
                targetComponent, targetComponentName }, e);
        }
    }
    
    public void broadcastAsynchMessage(String targetComponentName, Serializable obj) throws ComponentException {
        if (logger.isDebugEnabled()) {
            logger.debug("calling broadcast AsynchMessage on component " + targetComponentName
                + ", message : " + obj);
        }
        this.checkConnected("capeconnect.cluster.component.error.broadcast.notconnected", targetComponentName);

        // A null destination sends the message to the whole group rather than to one member.
        org.jgroups.Message message = new org.jgroups.Message(null,null,obj);
        try {
            this.messageAdapter.send(targetComponentName,message);
        } catch (Exception e) {
            throw new ComponentException(new ResourceKey(
                "capeconnect.cluster.component.error.broadcast.unknown"), new Object[] {
                targetComponentName }, e);
        }
    }
        
    
    /**
     * Retries the remote call up to sendMessageRetries times and returns the first reply that
     * arrives. For example, with 3 retries and a 1000 ms wait, three failing attempts take three
     * timeouts plus three sleeps, and then the exception carries the last error.
     */
    private Serializable callMethod(String methodName, URI targetComponentURI, Object param) throws ComponentException {
        if (logger.isDebugEnabled()) {
            logger.debug("calling method " + methodName + "on component " + targetComponentURI + ",param:" + param);
        }
        // The connection check runs once before the loop and is not repeated between attempts.
        String targetComponent = ClusterUtils.getComponentName(targetComponentURI);
        this.checkConnected("capeconnect.cluster.component.error.rpc.notconnected", targetComponent);
        
        Throwable error = null;
        for (int i = 0; i < this.sendMessageRetries; i++) {
            try {
                // The address is rebuilt on each attempt from the same URI.
                Address memberAddr = new IpAddress(targetComponentURI.getHost(), targetComponentURI
                    .getPort());
                Serializable response = (Serializable)this.rpcDispatcher.callRemoteMethod(memberAddr, methodName,
                    new Object[] { targetComponent, param }, new String[] { "java.lang.String",
                        "java.io.Serializable" }, GroupRequest.GET_FIRST, this.responseTimeout);
                return response;
            } catch (Throwable e) {
                error = e;
                if (logger.isDebugEnabled()) {
                    logger.debug("send message attempt#" + i + " to " + targetComponentURI
                        + " failed!, reason:" + e.getLocalizedMessage());
                }
                try {
                    Thread.sleep(this.sendMessageRetryWaitMillis);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag and stops retrying. The failure that preceded
                    // the sleep is still reported below.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // error stays null only when the loop never ran, that is, when sendMessageRetries is zero
        // or less.
        if (error != null) {
            throw new ComponentException(new ResourceKey(
                "capeconnect.cluster.component.error.handling.message"), new Object[] {
                targetComponent, error.getLocalizedMessage() }, error);
        } else {
            throw new ComponentException(
                new ResourceKey("capeconnect.cluster.component.error.handling.message"),
                new Object[] { targetComponent, "" });
        }
    }

    /**
     * Passes only when a channel is set and reports being connected. Otherwise it throws using the
     * caller's message key, with the component name as the argument.
     */
    private void checkConnected(String errorMsgKey, String component) throws ComponentException {
        if ((this.channel != null) && this.channel.isConnected()) {
            return;
        } else {
            throw new ComponentException(new ResourceKey(errorMsgKey), new Object[] { component });
        }
    }

    /**
     * Adapts a ComponentCallback to the JGroups listener interface that registerListener hands to
     * the adapter.
     */
    private class MessageBroker implements MessageListener {
        private ComponentCallback callback;

        public MessageBroker(ComponentCallback componentCallback) {
            this.callback=componentCallback;
        }

        public void receive(org.jgroups.Message msg) {
            // Each received payload is cast to Serializable and passed to the callback on the
            // adapter's receiving thread.
            this.callback.handleMessage((Serializable) msg.getObject());
        }
        
        /**
         * Offers no state for transfer and always returns an empty array.
         */
        public byte[] getState() {
            if(logger.isDebugEnabled()) {
                logger.debug("called getState...");
            }
            return new byte[0];
        }

	    /**
	     * Discards any state it is given and only logs the call.
	     */
	    public void setState(byte[] state) {
	        if(logger.isDebugEnabled()) {
	            logger.debug("called setState...");
	        }
	    }
    }
}
