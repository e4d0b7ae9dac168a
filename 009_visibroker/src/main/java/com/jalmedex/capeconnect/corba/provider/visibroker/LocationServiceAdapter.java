package com.jalmedex.capeconnect.corba.provider.visibroker;

import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.inprise.vbroker.ObjLocation.Desc;

import java.util.Properties;

/**
 * Interfaces to the VisiBroker Location Service.  Used to locate objects on the network.
 * 
 * The CORBA Location Service allows the mapping of object type ids (interface names)
 * to stringified IOR's (the value remote proxy lookups return).
 */
public class LocationServiceAdapter implements IVisiBrokerAdapter
{
    /** Our logger */
    private static final Logger logger = 
        LogControl.getLogger( LocationServiceAdapter.class);
    
    /** Our resources and i18n messages */
    private static final I18NHelper resources = 
        I18NHelper.getInstance( LocationServiceAdapter.class);
    
    /** Resource prefix string to insure unique keys */
    private static final String RESOURCE_PREFIX = 
        "visilocadapter.";

    /** The ORB to use */
    private org.omg.CORBA.ORB orb;
    
    /** Location agent */
    private com.inprise.vbroker.ObjLocation.Agent locAgent;


    /**
     * Initialize the ORB and reference the Location Agent for the VisiBroker
     * Location Service.
     * 
     * @param props ORB initialization parameters
     */
    public void init( Properties props) throws TargetException
    {
        if( logger.isDebugEnabled()) {
            logger.debug( "Try to resolve VisiBroker location service...");
        }
        try {
            // With no command-line arguments, the ORB is configured only from props.
            orb = org.omg.CORBA.ORB.init( (String[])null, props);
            // Cleared before resolving so that a failed resolve never leaves the agent from an
            // earlier init in place.
            locAgent = null;
            org.omg.CORBA.Object locationServiceRef =
                    orb.resolve_initial_references("LocationService");
            locAgent =
                com.inprise.vbroker.ObjLocation.AgentHelper.narrow(locationServiceRef);
        } catch( org.omg.CORBA.ORBPackage.InvalidName invNameExc) {
            // InvalidName means the ORB has no "LocationService" initial reference; every other
            // failure, including a failed narrow, gets the general message below.
            throw new TargetException(
                resources.msg( RESOURCE_PREFIX + ".error.resolve_location_service"),
                invNameExc);
        } catch( Exception exc) {
            throw new TargetException(
                resources.msg( RESOURCE_PREFIX + ".error.locate_location_service"),
                exc
            );
        }
        if( logger.isDebugEnabled()) {
            logger.debug("VisiBroker location agent is:" + locAgent);
        }
    }

    /**
     * Use the VisiBroker Location Service Agent to lookup
     * registered IOR's for the supplied instance name and 
     * interface name (class name)
     * 
     * @param instanceName name registered with Location Agent
     * @param interfaceName Interface name of the interface registered
     *          with the Location Agent.
     */
    public String[] lookup(String instanceName, String interfaceName) 
        throws TargetException
    {
        // Checked once because the per-descriptor debug message stringifies each IOR, which is
        // skipped entirely when debug is off.
        boolean logDebug = logger.isDebugEnabled();
        if( logDebug) logger.debug( "entering lookup()");
        
        /*
         * Locate and instantiate the remote component via the VisiBroker
         * Location Agent.  We first need to get the reposit_id.
         *
         * The repositoryid is made up of the following:
         * "IDL:" + interface name with '.' to '/' + ":1.0"
         *
         * for example:
         *  - class name: sample.Example 
         *  - repository id IDL:sample/Example:1.0
         */
        String repositoryid =
            "IDL:" + interfaceName.replace( '.', '/') + ":1.0";
        Desc[] descriptors;
        try {
            /* Get the remote component */
            if( logDebug) { logger.debug(
                "About to do Location agent lookup (all_replica_descs) " +
                "using repository_id=" + repositoryid +
                " : instance_name=" + instanceName);
            }

            // Needs init to have succeeded first. A Fail from the agent becomes a TargetException
            // carrying its reason.
            descriptors = locAgent.all_replica_descs(repositoryid, instanceName);
            if( logDebug) { logger.debug(
                "Agent returned " + descriptors.length +
                " object references for repositoryid=" + repositoryid);
            }

            // print all of the found instances and collect the matching ones
            String[] matchingIors = new String[ descriptors.length];
            int totalmatches = 0;
            String ior = null;
            for (int i = 0; i < descriptors.length; i++) {
                if( logDebug) { logger.debug(
                    "Object name #" + (i + 1) + ":" +
                    descriptors[i].instance_name + "\n" +
                    "Stringified IOR #" + (i + 1) + ":" +
                    orb.object_to_string(descriptors[i].ref) + "\n");
                }

                // Only descriptors whose instance_name equals instanceName are kept, so a replica
                // registered under another name is logged but not returned; a null instanceName
                // matches none.
                if( descriptors[i].instance_name.equals( instanceName)) {
                    ior = orb.object_to_string(descriptors[i].ref);
                    if( logDebug) { logger.debug(
                        "Name matches - Stringified IOR is: " + ior + "\n");
                    }
                    // matchingIors has one slot per descriptor, so totalmatches can never run past its
                    // end.
                    matchingIors[ totalmatches++] = ior;
                }
            }

            // Copy matches to return array
            String[] target = new String[ totalmatches];
            if( totalmatches > 0) {
                for( int i=0; i<totalmatches; i++) {
                    target[i] = matchingIors[i];
                }
            }

            return( target);
            
        } catch( com.inprise.vbroker.ObjLocation.Fail exc) {
            throw new TargetException(
                resources.msg(
                    RESOURCE_PREFIX + "error.obj_location_fail", 
                    exc.reason.toString()
                ),
                exc
            );
        }
    }
}
