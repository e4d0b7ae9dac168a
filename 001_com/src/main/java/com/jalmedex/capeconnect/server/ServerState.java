package com.jalmedex.capeconnect.server;

import com.jalmedex.utils.types.EnumType;

import java.util.HashMap;
import java.util.Map;

/**
 * The type-safe enum of possible states for
 * classes in which this may be used.<p>
 *
 */
public class ServerState extends EnumType {
    private static final long serialVersionUID = 5640370860208913776L;

    /**
     * Backing map storing mapping of values onto
     * their Java type instances.
     */
    private static final Map VALUE_MAP = new HashMap(11);
   /**
     * Idle state of server.
     */
    public static final ServerState IDLE = new ServerState( "idle");
    /**
     * Startup state of server.
     */
    public static final ServerState STARTING = new ServerState(  "starting" );
    /**
     * Running state of server.
     */
    public static final ServerState RUNNING = new ServerState( "running" );
    /**
     * Shutdown state of server.
     */
    public static final ServerState STOPPING = new ServerState( "stopping" );

    /**
     * Private, so the four constants above are the only instances.
     */
    private ServerState(String theDescription)
    {
        super(theDescription);
    }

    /**
     * VALUE_MAP is declared above the constants, so static initialisation makes it non-null before
     * any constant is constructed.
     */
    protected Map getValueMap()
    {
        return VALUE_MAP;
    }

    /**
     * Maps the given string onto its enum instance.
     * @param string string to return enum instance for
     * @return enum instance matching the input string, if any
     * @throws IllegalArgumentException if no enum instance can be
     * found with the name of the string passed in
     */
    public final static ServerState fromString(String string)
        throws IllegalArgumentException
    {
        return (ServerState) fromString(
            ServerState.class
            , VALUE_MAP, string);
    }

    /**
     * Returns the enum instance for this value.
     *
     * @param value value to get enum for
     * @return the enum instance matching that value.
     * @throws IllegalArgumentException if the value has no matching enum instance.
     */
    public final static ServerState fromValue(Object value) throws IllegalArgumentException
    {
        return (ServerState) fromValue(
            ServerState.class
            , VALUE_MAP, value);
    }

}
