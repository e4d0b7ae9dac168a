package com.jalmedex.capeconnect.cluster.impl.member;

import com.jalmedex.capeconnect.cluster.member.ClusterView;

import java.net.URI;

public class ClusterViewImpl implements ClusterView 
{
	private boolean isCoordinatingView;
	private URI[] leftMembers;
	private URI[] joinedMembers;
	private URI[] currentMembers;
	
	public ClusterViewImpl()
	{
		isCoordinatingView = false;
	}

	/** 
	 * @see com.jalmedex.capeconnect.cluster.member.ClusterView#isCoordinatingView()
	 */
	public boolean isCoordinatingView()
	{
		return isCoordinatingView;
	}

	/**
	 * Sets the coordinatingView.
	 * @param coordinatingView The coordinatingView to set
	 */
	void setCoordinatingView(boolean coordinatingView)
	{
		isCoordinatingView = coordinatingView;
	}

	/** 
	 * @see com.jalmedex.capeconnect.cluster.member.ClusterView#getLeftMembers()
	 */
	public URI[] getLeftMembers()
	{
		return leftMembers;
	}

	/**
	 * Sets the leftMembers.
	 * @param leftMembers The leftMembers to set
	 */
	void setLeftMembers(URI[] leftMembers)
	{
		this.leftMembers = leftMembers;
	}

	/** 
	 * @see com.jalmedex.capeconnect.cluster.member.ClusterView#getJoinedMembers()
	 */
	public URI[] getJoinedMembers()
	{
		return joinedMembers;
	}

	/**
	 * Sets the joinedMembers.
	 * @param joinedMembers The joinedMembers to set
	 */
	void setJoinedMembers(URI[] joinedMembers)
	{
		this.joinedMembers = joinedMembers;
	}

	/**
	 * @see com.jalmedex.capeconnect.cluster.member.ClusterView#getCurrentMembers()
	 */
	public URI[] getCurrentMembers()
	{
		return currentMembers;
	}

	/**
	 * Sets the currentMembers.
	 * @param currentMembers The currentMembers to set
	 */
	public void setCurrentMembers(URI[] currentMembers)
	{
		this.currentMembers = currentMembers;
	}

	/**
	 * Returns a string representation of the cluster
	 * 
	 * @return a string representation of the cluster
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Cluster View:");
		sb.append("is coordinating view:");
		sb.append(isCoordinatingView);
		sb.append('\n');

		sb.append("left members:");
		sb.append('\n');
		for (int i = 0; i < leftMembers.length; i++)
		{
			sb.append(leftMembers[i]);
			sb.append('\n');
		}
		sb.append("joined members:");
		sb.append('\n');
		for (int i = 0; i < joinedMembers.length; i++)
		{
			sb.append(joinedMembers[i]);
			sb.append('\n');
		}
		sb.append("current members:");
		sb.append('\n');
		for (int i = 0; i < currentMembers.length; i++)
		{
			sb.append(currentMembers[i]);
			sb.append('\n');
		}

		return sb.toString();
	}

}
