package com.jalmedex.capeconnect.cluster.impl.member.component;

import com.jalmedex.capeconnect.cluster.member.ClusterUtils;
import com.jalmedex.capeconnect.cluster.member.ClusterView;
import com.jalmedex.capeconnect.cluster.member.MemberException;
import com.jalmedex.capeconnect.cluster.member.MemberServices;
import com.jalmedex.capeconnect.cluster.member.component.Component;
import com.jalmedex.capeconnect.cluster.member.component.ComponentCallback;
import com.jalmedex.capeconnect.cluster.member.component.ComponentException;
import com.jalmedex.capeconnect.cluster.member.component.ComponentMemberServices;
import com.jalmedex.capeconnect.cluster.member.component.ComponentMessageBroker;
import com.jalmedex.capeconnect.cluster.member.component.ComponentMessagingHelper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;

import java.io.Serializable;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is the main implementation class that provides clustering
 * capabilities to components.
 *
 */
public class ComponentMemberServicesImpl implements ComponentMemberServices
{
// ---------- constants and class members -------------------------------------

    private static final Logger logger = LogControl.getLogger(ComponentMemberServicesImpl.class);


// ---------- instance data ---------------------------------------------------

    /** the core member services instance */
    private MemberServices memberServices;


    /** the callbacks for locally registered components */
    private Map componentCallbacks = new HashMap();

    private ViewHolder viewHolder;

    /** the thread used to process incoming cluster view change events */
    private ViewChangeWorkerThread vcThread;

    /** the messaging helper we use to handle our messaging */
    private ComponentMessagingHelper messagingHelper;

// ---------- public methods --------------------------------------------------

    /**
     * sets the component messaging helper used to send and receive messages to/from components
     */
    public void setComponentMessagingHelper(ComponentMessagingHelper messagingHelper)
    {
        this.messagingHelper = messagingHelper;
    }

    /**
     * sets the MemberServices instance that provides the functionality of a clustered
     * member.
     */
    public synchronized void setMemberServices(MemberServices memberServices)
    {
        this.memberServices = memberServices;
    }

    /**
     * initializes this ComponentMemberServices implementation; should be called prior to
     * using any of the remaining methods.
     */
    public synchronized void init()
        throws MemberException
    {
        // initialize the internal structures we use for handling remote
        // component messaging and view events
        ComponentMessageBroker rpcBroker =
            new ComponentMessageBrokerImpl(componentCallbacks);

        // update all of our internal ComponentListener objects with information about
        // the current set of callback handlers.  this ensures that if callback
        // handlers were registered prior to init() being called, we will
        // still handle messages sent to them
        updateComponentListeners();

        // Precondition: setComponentMessagingHelper must be called before init(), or this line
        // throws a NullPointerException. The broker is built on the live componentCallbacks map,
        // not a copy, so later registrations are visible to it without rebuilding.
        messagingHelper.setComponentRpcMessageBroker(rpcBroker);

        // spawn the view change listener thread
        vcThread = new ViewChangeWorkerThread(this);

        // Precondition: setMemberServices must be called before init(), since getMemberURI() reads
        // it here.
        vcThread.setName(getMemberURI()+"VCThread");
        // Must be assigned before start(): run() reads owner.viewHolder as soon as the thread
        // begins.
        viewHolder = new ViewHolder();
        vcThread.start();

    }

    /**
     * shuts this ComponentMemberServices implementation down by stopping the
     * messaging helper and the view change thread.
     */
    public void stop()
    {
        // shutdown the messaging helper
        if (messagingHelper != null)
        {
            messagingHelper.stop();
        }

        // stop the view change listener thread
        if ( vcThread != null && vcThread.isAlive() )
        {
            // Clear the flag before interrupting. The interrupt only ends the current wait; run()
            // then re-checks the flag and exits. Interrupting without clearing the flag would just
            // loop again.
            vcThread.stopProcessing();
            vcThread.interrupt();
            vcThread = null;
        }
    }

    public String getClusterName()
    {
        return memberServices.getClusterName();
    }

    public URI getMemberURI()
        throws MemberException
    {
        return memberServices.getMemberURI();
    }

    /**
     * register the given clustered component with this clustering implementation.
     *
     *	@param componentName a unique name for the component being registered
     * 	@param callback the callback instance to be invoked on messages received
     * 		from other components in the cluster
     *  @throws ComponentException if a component already exists with the given name
     */
    public synchronized void registerComponent(String componentName, ComponentCallback callback)
        throws ComponentException
    {
        // A duplicate name is rejected, and the existing callback stays registered.
        if ( componentCallbacks.containsKey(componentName) )
            throw new ComponentException(new ResourceKey(
                "capeconnect.cluster.component.error.registering.alreadyregistered"),
                new Object[] { componentName });

        if ( logger.isDebugEnabled() )
            logger.debug("registering clustered application "+componentName);

        // Every registered name is pushed to the messaging helper again, not just this one. Before
        // init() this does nothing, and init() replays all entries.
        componentCallbacks.put(componentName, callback);
        updateComponentListeners();
    }

    /**
     * get the component that was previously registered with the given
     * component name.
     *
     * @param componentName the component name that was passed to a
     * call to {@link #registerComponent}
     * @return the component that was registered with the given
     * componentName.
     *
     * @throws ComponentException if there is no registered component with
     * the given name.
     *
     * @see #registerComponent
     */
    public synchronized ComponentCallback getRegisteredComponent(String componentName)
        throws ComponentException
    {
        if ( componentCallbacks.containsKey(componentName) )
            return (ComponentCallback)componentCallbacks.get(componentName);

        throw new ComponentException(new ResourceKey(
            "capeconnect.cluster.component.error.no.such.component"),
            new Object[] { componentName });
    }

    /**
     * queries if a component is registered with a given name.
     *
     * @param componentName the component name
     * @return true if a component with the given name is registered,
     * false otherwise.
     */
    public synchronized boolean isRegisteredComponent(String componentName)
    {
        return componentCallbacks.containsKey(componentName);
    }


    /**
     * unregisters the clustered component with the given name from
     * this clustering implementation.
     *
     * @param componentName the name of the component to unregister
     */
    public synchronized void unregisterComponent(String componentName)
    {
        if ( logger.isDebugEnabled() )
            logger.debug("unregistering clustered application "+componentName);

        // The broker shares this map, so remote calls for this name now fail with "no such
        // component". Removing an unknown name does nothing.
        componentCallbacks.remove(componentName);
    }

    /**
     * returns the unique names of all of the currently registered
     * components.
     *
     * @return the unique names of all of the currently registered
     * components.
     */
    public synchronized String[] getRegisteredComponentNames()
    {
        // Returns a snapshot taken under the lock; it is an empty array when nothing is
        // registered.
        return (String[])componentCallbacks.keySet().
            toArray(new String[componentCallbacks.size()]);
    }


    /**
     * this methods sends a message in an <strong>asynchronous</strong> manner
     * to the clustered component with a given name on the member
     * with the given URI.
     *
     *  @param memberURI the member to communicate with
     *  @param componentName the name of the component within the cluster
     * 	@param obj the message to send
     * 	@throws ComponentException if an error occurs while sending the
     *  message
     */
    public void sendAsynchMessage(URI memberURI, String componentName, Serializable obj)
        throws ComponentException
    {
        messagingHelper.sendAsynchMessage(
            ClusterUtils.createComponentURI(memberURI, componentName), obj);
    }

    /** Sends a message to the named component on the given member, expecting a response.
     *
     * @param memberURI the memberURI of the machine we should contact.
     * @param componentName the name of the component within the cluster
     * @param message the message to send
     * @return the response from the target.
     * @throws ComponentException if an error occurs sending or receiving the message.
     */
    public Serializable sendMessage(URI memberURI, String componentName, Serializable message)
        throws ComponentException
    {
        return messagingHelper.sendMessage(
            ClusterUtils.createComponentURI(memberURI, componentName), message);
    }

    /** Sends a message to the target component, expecting a response.
     *
     * @param componentURI the URI of the target component
     * @param message the message to send
     * @return the response from the target.
     * @throws ComponentException if an error occurs sending or receiving the message.
     */
    public Serializable sendMessage(URI componentURI, Serializable message)
        throws ComponentException
    {
        return messagingHelper.sendMessage(componentURI, message);
    }




    /** broadcasts a message <strong>asynchronously</strong> to every instance of the specified component
     * in the cluster
     */
    public void broadcastAsynchMessage(String componentName, Serializable obj)
        throws ComponentException
    {
        messagingHelper.broadcastAsynchMessage(componentName, obj);
    }

    /**
     * notification from the underlying cluster membership system that there has
     * been a view change.  all application objects registered with this
     * implementation will be informed of this view change
     * after this method is called.
     *
     * @param newView the new cluster view
     */
    public void processClusterViewChange(ClusterView newView)
    {
        // This only hands the view over. Coordination and clusterChanged callbacks happen later on
        // the VCThread, not on the caller's thread.
        viewHolder.setView(newView);
    }

// ---------- private methods -------------------------------------------------

    /**
     * updates all of the currently registered component listeners with the current
     * set of registered component callbacks.
     */
    private synchronized void updateComponentListeners()
    {
        // nothing to do until a messaging helper has been set
        if (messagingHelper != null)
        {
            // Runs under this object's lock, so the map cannot change during the walk. Each call
            // re-registers the same callbacks with the helper.
            Iterator iter = componentCallbacks.keySet().iterator();
            while ( iter.hasNext() )
            {
                String componentName = (String)iter.next();
                ComponentCallback callback = (ComponentCallback)componentCallbacks.get(componentName);

                messagingHelper.registerListener(componentName, callback);

            }
        }
    }


    /**
     * this method will do the work to coordinate the cluster due to a view change
     * event.  Components are processed in an unspecified order, so it is possible that
     * depending on how things come back from the coordinate callbacks that component A
     * in the same jvm as component B may join the cluster before or after component B.
     *
     * @param view the view change event
     * @throws ComponentException if an error occurs remotely informing other components of
     * of the coordination activity.
     * @throws MemberException if the component URI cannot be determined
     */
    synchronized void coordinateComponents(ClusterView view)
        throws ComponentException, MemberException
    {
        //coordinate the cluster
        logger.info("member "+memberServices.getMemberURI()+
            " elected coordinator - coordinating components...");

        if ( logger.isDebugEnabled() )
            logger.debug("coordinating components with view \n"+view);

        // The lock is held for the whole pass, including every remote call, so register/unregister
        // calls block until coordination ends. HashMap order decides which component goes first.
        // An exception from any component ends the pass, and later components are not coordinated
        // for this view.
        Iterator iter = componentCallbacks.keySet().iterator();
        while ( iter.hasNext() )
        {
            String componentName = (String)iter.next();

            // the URI of the locally coordinating component
            URI coordinatingComponentUri =
                ClusterUtils.createComponentURI(
                getMemberURI(), componentName);

            if ( logger.isDebugEnabled() )
            {
                logger.debug("Coordinating component uri:"+
                    coordinatingComponentUri);
            }


            // look up the callback for the local registered component
            ComponentCallback coordinator =
                (ComponentCallback)componentCallbacks.get(componentName);


            // calculate the set of left components for the component
            Component[] leftComponents =
                new Component[view.getLeftMembers().length];

            // Each member URI is combined with this component's name, so the targets are that
            // component's instances on the left members.
            for ( int i = 0; i < leftComponents.length; i++)
            {
                leftComponents[i] = new RemoteComponentMemberImpl(
                    ClusterUtils.createComponentURI(
                    view.getLeftMembers()[i], componentName), messagingHelper);
            }

            // calculate the set of joined components
            Component[] joinedComponents =
                new Component[view.getJoinedMembers().length];

            for ( int i = 0; i < joinedComponents.length; i++)
            {
                joinedComponents[i] = new RemoteComponentMemberImpl(
                    ClusterUtils.createComponentURI(
                    view.getJoinedMembers()[i], componentName), messagingHelper);
            }

            // calculate the set of current components
            Component[] currentComponents =
                new Component[view.getCurrentMembers().length];

            for ( int i = 0; i < currentComponents.length; i++)
            {
                currentComponents[i] = new RemoteComponentMemberImpl(
                    ClusterUtils.createComponentURI(
                    view.getCurrentMembers()[i], componentName), messagingHelper);
            }

            // tell the other current component instances that we are about
            // to start our coordination
            for ( int i = 0; i < currentComponents.length; i++)
            {
                // Every current instance is told before the local coordinator runs. If
                // coordinateCluster throws, coordinationFinished is never sent for this component.
                currentComponents[i].coordinationStarted(coordinatingComponentUri);
            }

            // let the local coordinator coordinate the cluster for this component
            coordinator.coordinateCluster(leftComponents, joinedComponents,
                currentComponents);

            // tell the other current component instances that we are finished
            // with coordination
            for ( int i = 0; i < currentComponents.length; i++)
            {
                currentComponents[i].coordinationFinished(coordinatingComponentUri);
            }


        }



    }

    /**
     * iterates over every ComponentCallback registered with this component and
     * invokes its {@link ComponentCallback#clusterChanged } method.
     *
     * @param view the current view to include in the cluster change event
     */
    synchronized void propagateViewChangeEvent(ClusterView view)
    {
        if ( logger.isDebugEnabled() )
            logger.info("invoking view change callbacks with view: "+view);

        // Runs for every view, after coordinateComponents when this member coordinates. Callbacks
        // run on the VCThread while holding this object's lock.
        Iterator iter = componentCallbacks.values().iterator();
        while ( iter.hasNext() )
        {
            ComponentCallback cb = (ComponentCallback)iter.next();
            cb.clusterChanged(view);
        }

    }

 /**
     * This thread is responsible for servicing view change events that
     * are passed in to this MemberServices instance as a result of
     * membership addition/removal.
     */
    private static class ViewChangeWorkerThread extends Thread
    {
        /**
         * Set true at construction; only stopProcessing() clears it.
         */
        private boolean continueProcessing;
        ClusterView clusterViewCopy;
        private final ComponentMemberServicesImpl owner;
        private ViewChangeWorkerThread(ComponentMemberServicesImpl owner)
        {
            super();
            this.owner = owner;
            this.continueProcessing = true;
            this.clusterViewCopy = null;
        }

        public void stopProcessing()
        {
            this.continueProcessing = false;
        }

        public void run()
        {
            // The loop ends only when the flag is cleared. An interrupt on its own is logged and
            // the loop continues.
            while ( continueProcessing )
            {
                try
                {
                    // getLatestClusterView declares InterruptedException; the outer catch handles
                    // it, so stop() can end this call.
                    clusterViewCopy = owner.viewHolder.getLatestClusterView();
                    if (logger.isDebugEnabled())
                        logger.debug(getName()+": started processing view change");

                    // Any Exception from one view is logged and swallowed, so a failing component
                    // does not end the thread. Errors are not caught here.
                    try
                    {
                        // if we are the cluster coordinator, we should coordinate
                        // the components
                        if ( clusterViewCopy.isCoordinatingView() )
                        {
                            // Coordination finishes before any clusterChanged callback for the
                            // same view is invoked.
                            owner.coordinateComponents(clusterViewCopy);
                        }

                        // propagate the regular cluster change event to all
                        // of our local component instances
                        owner.propagateViewChangeEvent(clusterViewCopy);

                    }
                    catch (Exception e)
                    {
                        logger.error("unexpected error occurred processing view change event", e);
                    }
                    finally
                    {
                        if (logger.isDebugEnabled())
                            logger.debug(getName()+": finished processing view change event");
                    }
                }
                catch (InterruptedException ie)
                {
                    // An interrupt skips the current view entirely; nothing is coordinated or
                    // propagated for it.
                    if (logger.isDebugEnabled())
                        logger.debug(getName()+" thread interrupted");
                }
            }
        }
    }
}
