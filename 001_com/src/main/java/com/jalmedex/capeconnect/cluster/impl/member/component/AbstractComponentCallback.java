package com.jalmedex.capeconnect.cluster.impl.member.component;

import com.jalmedex.capeconnect.cluster.member.ClusterUtils;
import com.jalmedex.capeconnect.cluster.member.ClusterView;
import com.jalmedex.capeconnect.cluster.member.MemberConstants;
import com.jalmedex.capeconnect.cluster.member.component.Component;
import com.jalmedex.capeconnect.cluster.member.component.ComponentCallback;
import com.jalmedex.capeconnect.cluster.member.component.ComponentException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.Serializable;
import java.net.URI;

/**
 * The AbstractComponentCallback is an abstract 
 * base class which can be subclassed by component
 * implementations to reduce implementation
 * overhead.  The base methods do not perform
 * any processing and can be overridden by
 * subclasses.
 */
public abstract class AbstractComponentCallback implements ComponentCallback
{

	private static final Logger LOGGER = LogControl.getLogger(AbstractComponentCallback.class);
	
	protected static final I18NHelper resources = 
		I18NHelper.getInstance("CapeConnectResourceBundle", MemberConstants.class.getClassLoader());

	protected URI coordinatingComponentUri;
	
	// false until the coordination process is finished
	protected boolean isCoordinated;
	
	/**
	 * Constructor for AbstractComponentCallback
	 * 
	 */
	public AbstractComponentCallback()
	{
		super();
		coordinatingComponentUri = null;
	}
	
	/**
	 * When coordinating the cluster, this method should 
	 * do things like send messages to the joinedComponents telling them to
	 * do a state transfer. It is called by the MemberServices impl
	 * when a coordinating cluster view is recieved.
	 * 
	 * @param leftComponents An array of Component objects which specify
	 *   the remote components which have left the cluster.
	 * @param joinedComponents An array of Component objects which specify
	 *   the remote components which have joined the cluster.
	 * @param currentComponents An array of Component objects which specify 
	 * 	the remote components for the current cluster.
	 */
	public synchronized void coordinateCluster(
		Component[] leftComponents, 
		Component[] joinedComponents, 
		Component[] currentComponents)
	{
		if (LOGGER.isDebugEnabled()) 
		{
			LOGGER.debug("coordinating");
		}
	}


	/**
	 * Accepts an asynchronous message and excutes the 
	 * receiving logic on that message.
	 * 
	 * @param message The message that was recieved.
	 */
	public void handleMessage(Serializable message)
	{
		if (LOGGER.isDebugEnabled()) 
		{
			LOGGER.debug(new StringBuffer().append("handling message:").append(message).toString());
		}
	}


	/**
	 * The ClusterView argument is a snapshot of the current cluster
	 * state.  This could be used, perhaps, to update a log and display
	 * a list of the current members.
	 * 
	 * @param newView a ClusterView object providing a snapshot of the cluster.
	 */
	public void clusterChanged(ClusterView newView)
	{
		if (LOGGER.isDebugEnabled()) 
		{
			LOGGER.debug(new StringBuffer().append("handling cluster view changed event:").append(newView).toString());
		}
	}

	
	/**
	 * Returns meta data about this component.
	 * 
	 * @return Serializable objects that contains meta data about the component.
	 * @throws ComponentException if the meta data cannot be retrieved.
	 */
	public Serializable getMetaData() throws ComponentException
	{
		if (LOGGER.isDebugEnabled()) 
		{
			LOGGER.debug("getting meta data");
		}
		return null;
	}
	

	/**
	 * This method allows the coordinating component to get the shared state of the
	 * component.
	 * 
	 * The shared state is used by a joining component to synchronize its state with
	 * other components within the cluster. The retrieved shared state will be set by
	 * the coordinating component on the joining component via the setSharedState method.
	 * 
	 * @return Serializable objects that contains the state of the coordinated component.
	 */
	public Serializable getSharedState() throws ComponentException
	{
		if (LOGGER.isDebugEnabled()) 
		{
			LOGGER.debug("getting shared state");
		}
		return null;
	}
	

	/**
	 * Sets the shared state of this component.
	 * 
	 * @param state Object which represents the state of the component.
	 */
	public void setSharedState(Serializable state) throws ComponentException
	{
		if (LOGGER.isDebugEnabled()) 
		{
			LOGGER.debug(new StringBuffer().append("setting shared state to:").append(state).toString());
		}
	}
	

	/**
	 * Records the coordinating component and resets the
	 *  isCoordinated flag until {@link ComponentCallback#coordinationFinished(URI)
	 *  coordinationFinished(URI)} is called.
	 * 
	 * @param componentUri The URI of the component that is coordinating the cluster.
	 */
	public void coordinationStarting(URI componentUri)
	{
		if (componentUri != null)
		{
			LOGGER.info(resources.msg(
				"capeconnect.cluster.manager.cluster.join.coord.start.info", 
				new Object[] { ClusterUtils.getComponentName(componentUri), componentUri}));
		}
		isCoordinated = false;
		coordinatingComponentUri = componentUri;
	}

	
	/**
	 * If the component (specified by componentURI) is the one that
	 * called {@link ComponentCallback#coordinationStarting(URI)
	 * coordinationStarting(URI)}, <tt>isCoordinated</tt> is set to true.
	 * 
	 * @param componentUri The URI of the component that is calling this method,
	 * 	   which triggered <tt>coordinationStarting(URI)</tt>
	 */
	public void coordinationFinished(URI componentUri)
	{
		if (componentUri != null)
		{
			LOGGER.info(resources.msg(
				"capeconnect.cluster.manager.cluster.join.coord.finish.info", 
				new Object[] { ClusterUtils.getComponentName(componentUri), componentUri}));
		}
		if (coordinatingComponentUri != null && coordinatingComponentUri.equals(componentUri))
		{
			isCoordinated = true;
		}
	}

	
	/**
	 * @return Returns true when coordinationFinished() is called.
	 */
	public boolean isCoordinated()
	{
		return coordinatingComponentUri != null && isCoordinated;
	}
	
	/**
	 * @return Returns the URI of the component which is currently
	 *   coordinating the cluster.
	 */
	public URI getCoordinatingComponent()
	{
		return coordinatingComponentUri;
	}

	
	/**
	 * This method allows implementations of ComponentCallback
	 * to handle synchronous messages and return synchronous 
	 * responses.
	 * 
	 * @param message The message that was sent.
	 * @return Returns a response to the message.
	 */
	public Serializable sendMessage(Serializable message) throws ComponentException
	{
		if (LOGGER.isDebugEnabled()) 
		{
			LOGGER.debug(new StringBuffer().append("handling synchronous message:").append(message).toString());
		}
 		return message;
	}

}
