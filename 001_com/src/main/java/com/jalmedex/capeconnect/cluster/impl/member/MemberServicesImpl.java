/*
 * Keeps the local member's cluster name, JGroups channel and local IP address, and builds a URI
 * that identifies this member. setChannel fills all three from a channel. setClusterName and stop
 * keep only the name and drop the channel and address. getMemberURI succeeds only while a channel
 * is set and connected.
 */
package com.jalmedex.capeconnect.cluster.impl.member;

import com.jalmedex.capeconnect.cluster.member.MemberException;
import com.jalmedex.capeconnect.cluster.member.MemberServices;
import com.jalmedex.resource.ResourceKey;

import java.net.URI;
import java.net.URISyntaxException;

import org.jgroups.JChannel;
import org.jgroups.stack.IpAddress;

/**
 * The MemberServicesImpl class is an implementation of 
 * the MemberServices interface.
 *
 */
public class MemberServicesImpl implements MemberServices
{

	private JChannel channel = null;
	private String clusterName = null;
	private IpAddress ipAddress = null;
	
	/**
	 * Constructor for MemberServicesImpl.
	 */
	MemberServicesImpl()
	{
		super();
	}
	
	public synchronized void setClusterName(String clusterName)
	{
		// Dropping the channel and address makes getMemberURI throw the notconnected error until
		// setChannel is called again.
		this.channel = null;
		this.clusterName = clusterName;
		this.ipAddress = null;
	}
	
	public synchronized void setChannel(JChannel channel)
	{
		// A null channel throws NullPointerException here before any field changes.
		this.clusterName = channel.getChannelName();
		this.ipAddress = (IpAddress)channel.getLocalAddress();
		this.channel = channel;
	}

	/* (non-Javadoc)
	 * @see com.jalmedex.capeconnect.cluster.member.MemberServices#getClusterName()
	 */
	public String getClusterName()
	{
		return clusterName;
	}

	public void stop()
	{
		// Passing the current name back keeps it but disconnects this object from the channel.
		setClusterName(clusterName);
	}
	
	/* (non-Javadoc)
	 * @see com.jalmedex.capeconnect.cluster.member.MemberServices#getMemberURI()
	 */
	public synchronized URI getMemberURI()
		throws MemberException
	{
		if (clusterName != null && channel != null && channel.isConnected())
		{
			try
			{
				// The address comes from when setChannel ran, while the name is read from the
				// channel now.
				return ClusterImplUtils.createMemberURI(ipAddress, channel.getChannelName());
			}
			catch (URISyntaxException e)
			{
				throw new MemberException(new ResourceKey( 
					"capeconnect.cluster.member.error.gettinguri.baduri"), e);
			}
		}
		throw new MemberException(new ResourceKey( 
			"capeconnect.cluster.member.error.gettinguri.notconnected"));
	}
}
