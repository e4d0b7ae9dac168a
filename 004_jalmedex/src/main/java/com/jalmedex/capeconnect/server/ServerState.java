package com.jalmedex.capeconnect.server;

/**
 * State of the Server.  The server may be in any one state at any one time.
 */
public class ServerState
{
    /**
     * The four constants are the only instances because the constructor is private, which is why
     * Server compares states with ==.
     */
    private final static String STATE = "State:";
    /**
     * The server is idle.
     */
    public static final ServerState IDLE = new ServerState("idle");
    /**
     * The server is starting, but has not yet reached a running state.
     */
    public static final ServerState STARTING = new ServerState("starting");
    /**
     * The server is running.
     */
    public static final ServerState RUNNING = new ServerState("running");
    /**
     * The server is in the process of stopping.
     */
    public static final ServerState STOPPING = new ServerState("stopping");
    /**
     * The description for the state
     */
    private String description;

    /**
     * Private construction takes the server state
     */
    private ServerState(String theDescription)
    {
        description = theDescription;
    }

    public String toString()
    {
        // For example, RUNNING prints as "State:running".
        return STATE + description;
    }
}
