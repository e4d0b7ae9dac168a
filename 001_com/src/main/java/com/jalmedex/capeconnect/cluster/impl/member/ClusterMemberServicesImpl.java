/*
 * Connects cluster members over a JGroups channel. Membership queries read the channel's current
 * view. Outgoing objects are wrapped in a Message and sent through the PullPushAdapter. Incoming
 * messages and cluster-view changes go to every registered MemberCallback. The channel, adapter
 * and MemberServices must be set through the package-private setters before use. stop() clears the
 * channel and adapter, so later queries and broadcasts throw the not-connected MemberException.
 * Callback registration, message delivery and view-change dispatch all synchronize on this
 * instance, so a callback cannot be added or removed while a delivery is running.
 */
package com.jalmedex.capeconnect.cluster.impl.member;

import com.jalmedex.capeconnect.cluster.member.ClusterMemberServices;
import com.jalmedex.capeconnect.cluster.member.ClusterView;
import com.jalmedex.capeconnect.cluster.member.MemberCallback;
import com.jalmedex.capeconnect.cluster.member.MemberException;
import com.jalmedex.capeconnect.cluster.member.MemberServices;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.MessageListener;
import org.jgroups.blocks.PullPushAdapter;
import org.jgroups.stack.IpAddress;

/**
 * The ClusterMemberServicesImpl class is an implementation of 
 * the ClusterMemberServices interface.
 *
 */
public class ClusterMemberServicesImpl implements ClusterMemberServices, MessageListener
{

	private static final Logger LOGGER = LogControl.getLogger(ClusterMemberServicesImpl.class);
	private JChannel channel;
	private PullPushAdapter messageAdapter;
	private MemberServices memberServices;
	/**
	 * Registered MemberCallback objects. It is a HashSet, so registering the same callback twice
	 * keeps one entry, and delivery order is unspecified.
	 */
	private Set memberCallbacksSet;	
	
	/**
	 * Constructor for ClusterMemberServicesImpl.
	 */
	ClusterMemberServicesImpl()
	{
		super();
		memberCallbacksSet = new HashSet();
	}
	
	/**
	 * Sets the channel for ClusterMemberServicesImpl.
	 * @param channel The channel to set
	 */
	void setChannel(JChannel channel) 
	{
		this.channel = channel;
	}
	
	/**
	 * Sets the messageAdapter for ClusterMemberServicesImpl.
	 * @param messageAdapter The messageAdapter to set
	 */
	void setMessageAdapter(PullPushAdapter messageAdapter) 
	{
		this.messageAdapter = messageAdapter;
	}
	
	/**
	 * Sets the memberServices for this.
	 * @param memberServices The memberServices to set
	 */
	void setMemberServices(MemberServices memberServices) 
	{
		this.memberServices = memberServices;
	}
	
	/**
	 * Initialize implementation
	 */
	void init()
	{
	}
	
	/**
	 * Shutdown implementation
	 */
	public void stop()
	{
		// memberServices is kept, so getClusterName and getMemberURI still delegate after stop.
		channel = null;
		messageAdapter = null;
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

	public URI[] getClusterMemberURIs()
		throws MemberException
	{
		// Builds one URI per member of the channel's current view, in view order, using this
		// cluster's name. A single URISyntaxException aborts the whole call with the bad-uri
		// MemberException.
		if (channel != null && channel.isConnected())
		{
			Vector members = channel.getView().getMembers();
			URI[] memberURIs = new URI[members.size()];
			for (int i = 0; i < memberURIs.length; i++)
			{
				// The cast requires every view member to be an IpAddress; any other Address type
				// raises ClassCastException here.
				IpAddress ipAddr = (IpAddress) members.get(i);
				try
				{
					memberURIs[i] = 
						ClusterImplUtils.createMemberURI(ipAddr, memberServices.getClusterName());
				}
				catch (URISyntaxException e)
				{
					throw new MemberException(new ResourceKey( 
						"capeconnect.cluster.member.error.gettinguri.baduri"), e);
				}
			}
			return memberURIs;
		}
		else
		{
			throw new MemberException(new ResourceKey(
				"capeconnect.cluster.member.error.gettinguris.notconnected"));
		}
	}

	public synchronized void registerMemberCallback(MemberCallback callback)
	{
		memberCallbacksSet.add(callback);
	}

	public synchronized void unregisterMemberCallback(MemberCallback callback)
	{
		memberCallbacksSet.remove(callback);
	}
	
	public void broadcastMessage(Serializable message) throws MemberException
	{
		if (channel != null && channel.isConnected())
		{
			// A null destination addresses the message to the whole group, with this node's local
			// address as sender.
			Message bcMessage = new Message(null, channel.getLocalAddress(), message);
			try
			{
				if (LOGGER.isDebugEnabled()) 
				{
					LOGGER.debug(new StringBuffer().append("broadcasting message:")
						.append(message).toString());
				}
				// The message is sent under the cluster name as the adapter identifier. Any
				// exception from the send is wrapped in a MemberException whose message argument
				// is the cluster name.
				messageAdapter.send(getClusterName(),bcMessage);
			}
			catch (Exception e)
			{
				throw new MemberException(
					new ResourceKey("capeconnect.cluster.member.error.broadcast.unknown"), 
					new Object[] {getClusterName()}, e);
			}
		}
		else
		{
			throw new MemberException(new ResourceKey(
				"capeconnect.cluster.member.error.broadcast.notconnected"));
		}
	}

	/* (non-Javadoc)
	 * @see org.jgroups.MessageListener#receive(org.jgroups.Message)
	 */
	public synchronized void receive(Message msg)
	{
		if (LOGGER.isDebugEnabled()) 
		{
			LOGGER.debug(new StringBuffer().append("received message:").append(msg).toString());
		}
		// The payload is extracted once, and the same object is handed to every callback in turn.
		// An exception thrown by one callback stops delivery to the rest.
		Serializable m = (Serializable)msg.getObject();
		
		Iterator iter = memberCallbacksSet.iterator();
		while (iter.hasNext())
		{
			MemberCallback mc = (MemberCallback)iter.next();
			mc.handleMessage(m);
		}
	}

	/* (non-Javadoc)
	 * @see org.jgroups.MessageListener#getState()
	 */
	public byte[] getState()
	{
		// No group state is offered for transfer, and setState ignores whatever it receives.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.jgroups.MessageListener#setState(byte[])
	 */
	public void setState(byte[] state) 
	{
	}

	public synchronized void processClusterViewChange(ClusterView newView)
	{
		// A null view is ignored. Otherwise every callback receives clusterChanged with the same
		// view object.
		if (newView != null)
		{
			Iterator iter = memberCallbacksSet.iterator();
			while (iter.hasNext())
			{
				MemberCallback mc = (MemberCallback)iter.next();
				mc.clusterChanged(newView);
			}
		}
	}

	public void suspect(Address suspected_mbr)
	{
		// not processed
	}

	public void block()
	{
		// not processed
	}


}
