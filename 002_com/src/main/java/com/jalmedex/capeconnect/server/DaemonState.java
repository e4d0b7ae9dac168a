package com.jalmedex.capeconnect.server;

/**
 * The CapeConnect Daemon state
 * <P>   
 *
 */
public class DaemonState
{

    /** Stopped state - This the initial state */
    public static final DaemonState STOPPED = new DaemonState( 1, "STOPPED" );

    /** Initializing state */
    public static final DaemonState INITIALIZING = new DaemonState( 2, "INITIALIZING" );
    
    /** Started state */
    public static final DaemonState STARTED = new DaemonState( 3, "STARTED" );

    /** Handling Requests state */
    public static final DaemonState HANDLING_REQUESTS = new DaemonState( 4, "HANDLING_REQUESTS" );

    /** Shutdown state */
    public static final DaemonState SHUTDOWN = new DaemonState( 5, "SHUTDOWN" );

    /** Fault State */
    public static final DaemonState FAULT = new DaemonState( 6, "FAULT" );

    /** Array of the CapeConnect Daemon States */
    private static final DaemonState[] states =
    {
        STOPPED, INITIALIZING, STARTED, HANDLING_REQUESTS, SHUTDOWN, FAULT 
    };


    /** 
     * Array of downstream (from) to upstream states. 
     * This is only index by the current state.
     */
    private static final DaemonState[][] nextStates =
    {
        // From Stopped State
        { INITIALIZING, STARTED },
        // From Initializing State
        { STARTED },
        // From Started State
        { STOPPED, HANDLING_REQUESTS },
        // From HandlingRequests State
        { STARTED, SHUTDOWN },
        // From Shutdown State 
        { STOPPED },
        // From Fault - Same functionality as from Shutdown
        { STOPPED }
    };

    /** The 'Current' state */
    private static DaemonState currentState = STOPPED;


    /** Caches the States Name */
    private final String stateName;

    /** Unique 'ordered' number for a State (idea) */
    private final int stateCode;

    /** The fault description associated to this Daemon state */
    private String faultDescription;


    /**
     * Constuct an Instance of the CapeConnect Daemon State class.
     */
    private DaemonState(final int stateCode,
                        final String name)
    {
        // Codes must run 1 to 6 in the order of the states and nextStates arrays, since both are
        // indexed by code minus one.
        this.stateName = name;
        this.stateCode = stateCode;
    }


   /**
    * Return a String representation of this DaemonState instance.
    * @return the String representation
    */
    public String toString()
    {
        // Only FAULT appends its reason. Before any description is set this gives "FAULT
        // reason=null".
        return getStateName() + (this == FAULT ? " reason="+faultDescription : "");
    }


    /**
     * Return the Human Readable Name of the DaemonState instance.
     * @return the human readable name
     */
    public String getStateName()
    {
        return this.stateName;
    }

    
    /**
     * Return any 'ordered' number given to this State (Idea).
     * @return order code
     */
    public int getStateCode()
    {
        return this.stateCode;
    }


    /**
     * Sets the FaultDescription of this DaemonState.
     * Other states throw IllegalArgumentException as this is a Fault State Feature.
     * @param faultDesc a fault description 
     */
    public void setFaultDescription(String faultDesc)
    {
        // FAULT is one shared instance, so it keeps the last description set, even after the
        // daemon leaves FAULT.
        if (this != DaemonState.FAULT)
            throw new IllegalArgumentException("Cannot set fault description for none-fault state");
        this.faultDescription = faultDesc;
    }


    /**
     * Retrieves any current fault description of this Daemon state.
     * @return any fault description state is FAULT, otherwise it may be <code>null</code> 
     */
    public String getFaultDescription()
    {
        return this.faultDescription;
    }


    /**
     * Retrieve the 'currently' configured State of the CapeConnect Daemon.
     * @return the current state
     */
    public static DaemonState getCurrentState()
    {
        return currentState;
    }


    /**
     * Set the CapeConnect Daemon State.
     * @param newState the daemon state
     */
    public static void setCurrentState(final DaemonState newState)
    {
        // The new state is not checked against nextStates, so any state can be set from any other.
        currentState = newState;
    }


    /**
     * Set the State of the CapeConnect Daemon to the FAULT state.
     * @param faultDesc the fault description 
     */
    public static void setFaultState(final String faultDesc)
    {
        // The state is set before the description. A reader in between sees FAULT with the
        // previous description.
        DaemonState.currentState = DaemonState.FAULT;
        DaemonState.FAULT.setFaultDescription(faultDesc);
    }


    /**
     * Is the 'currentState' of the CapeConnect Daemon for the given State instance ?
     * @param state test for 
     * @return true if the current state is the given state
     */
    public static boolean isCurrentState( DaemonState state )
    {
        // Identity comparison is enough because the constructor is private and only the six
        // constants exist.
        return currentState == state;
    }


    /**
     * Retrieve the Name for the given State (or Idea).
     * Note the State has an implied order from 1 to N.
     * @param stateNum ordered number of the State to retrieve the 'human readable' name for
     * @return the state name
     */
    public String getStateName( int stateNum )
    {
        // Valid range is 1 to states.length (6). For example, 3 maps to states[2] and gives
        // "STARTED".
        if (stateNum < 1 || stateNum > states.length)
            throw new IllegalArgumentException( "state code out of range: "+ stateNum );
        return states[ stateNum - 1 ].getStateName();
    }
    

    /**
     * Retrieve the associated valid next State for the 'current' State.
     * @return array of valid next states for the current State
     */
    public DaemonState[] getNextStates()
    {
        // Uses the static current state, not this instance. For example, with STARTED (code 3) it
        // returns row 2: STOPPED, HANDLING_REQUESTS.
        return nextStates[ DaemonState.currentState.getStateCode() - 1 ];
    }
}
