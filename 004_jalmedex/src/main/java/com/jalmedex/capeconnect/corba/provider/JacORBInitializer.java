package com.jalmedex.capeconnect.corba.provider;

import java.util.Properties;

import org.omg.CORBA.ORB;

/**
 * This class performs some init properties setup for JacORB so that
 * further calls to the jacorb ORB classes use the init properties.
 */
public class JacORBInitializer {

    /**
     * The ORB instance, created once on first use.
     */
    private static ORB orb = null;

    /**
     * Args used for ORB initialisation.
     */
    private static String[] initArgs = null;

    /**
     * Get the ORB instance. ORB.init is only called once, on the
     * first call; later calls return the same instance.
     *
     * @return The ORB to use for a service.
     */
    public static synchronized ORB getORBInstance() {
    // The method is synchronized, so concurrent first calls still run ORB.init only once.
    if(orb != null)
        return orb;

    // Setup the main orb properties
    final Properties initProperties = new Properties();
    // Passed as init properties rather than system properties, so the JacORB class choice applies
    // to this init call.
    initProperties.setProperty("org.omg.CORBA.ORBClass","org.jacorb.orb.ORB");
    initProperties.setProperty("org.omg.CORBA.ORBSingletonClass","org.jacorb.orb.ORBSingleton");

    // Init the orb with the JacORB properties above
    orb = ORB.init(initArgs,initProperties);

    return orb;
    }
}
