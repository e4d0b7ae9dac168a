package com.jalmedex.capeconnect.cluster.impl.member.component;

import com.jalmedex.capeconnect.cluster.member.ClusterUtils;
import com.jalmedex.capeconnect.cluster.member.ClusterView;
import com.jalmedex.capeconnect.cluster.member.component.Component;
import com.jalmedex.capeconnect.cluster.member.component.ComponentCallback;
import com.jalmedex.capeconnect.cluster.member.component.ComponentException;
import com.jalmedex.capeconnect.cluster.member.component.ComponentMessagingHelper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Iterator;
import java.util.Map;

/**
 * The ComponentMemberServicesHelper contains implementation
 * logic for ComponentMemberServicesImpl.
 * 
 */
public class ComponentMemberServicesHelper
{
	
	private static final Logger LOGGER = LogControl.getLogger(ComponentMemberServicesHelper.class);
	
	/**
	 * Constructor for ComponentMemberServicesHelper.
	 */
	public ComponentMemberServicesHelper()
	{
		super();
	}
	
	/**
	 * Executes cluster coordiantion on behalf of ComponentMemberServicesImpl.
	 * 
	 * @param view The cluster view object.
	 * @param componentCallbacks The cache map of component callback objects.
	 * @param messagingHelper the ComponentMessagingHelper used to create RemoteComponentMemberImpl objects.
	 * 
	 */
	static synchronized void coordinateComponents(
		ClusterView view, 
		Map componentCallbacks,
		ComponentMessagingHelper messagingHelper)
		throws ComponentException
    {
        if (LOGGER.isDebugEnabled()) 
        {
            LOGGER.debug("coordinating components...");
        }
        
        // For each registered component, wrap the view's member URIs as remote
        // components and let the local callback coordinate them.
        Iterator iter = componentCallbacks.keySet().iterator();
        while (iter.hasNext()) 
        {
            String componentName = (String) iter.next();
            ComponentCallback coordinator = (ComponentCallback) componentCallbacks.get(componentName);

			Component[] leftComponents = new Component[view.getLeftMembers().length];
			for (int i = 0; i < leftComponents.length; i++)
			{
				leftComponents[i] = new RemoteComponentMemberImpl(
					ClusterUtils.createComponentURI(view.getLeftMembers()[i], componentName), 
					messagingHelper);
			}
            
			Component[] joinedComponents = new Component[view.getJoinedMembers().length];
			for (int i = 0; i < joinedComponents.length; i++)
			{
				joinedComponents[i] = new RemoteComponentMemberImpl(
					ClusterUtils.createComponentURI(view.getJoinedMembers()[i], componentName), 
					messagingHelper);
			}

            
			Component[] currentComponents = new Component[view.getCurrentMembers().length];
			for (int i = 0; i < currentComponents.length; i++)
			{
				currentComponents[i] = new RemoteComponentMemberImpl(
					ClusterUtils.createComponentURI(view.getCurrentMembers()[i], componentName), 
					messagingHelper);
			}
            
            coordinator.coordinateCluster(leftComponents, joinedComponents, currentComponents);
        }
	}

}
