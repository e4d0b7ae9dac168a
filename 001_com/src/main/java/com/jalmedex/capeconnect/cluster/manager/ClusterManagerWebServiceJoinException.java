package com.jalmedex.capeconnect.cluster.manager;

/**
 * Failure of a join request made through the cluster manager web service; it tells
 * the caller whether the server ended up joined to the cluster despite the error.
 */
public class ClusterManagerWebServiceJoinException extends ClusterManagerWebServiceException
{
    private boolean joined;

    public ClusterManagerWebServiceJoinException()
    {
        super();
    }

    public ClusterManagerWebServiceJoinException(String message)
    {
        super(message);
    }

    public boolean isJoined()
    {
        return joined;
    }

    public void setJoined(boolean joined)
    {
        this.joined = joined;
    }
}
