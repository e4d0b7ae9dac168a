/*
 * Adds a named transport listener to a server configuration file, built from a template. The main
 * method loads the server config and finds the module definition named by TRANSPORT_MANAGER_KEY to
 * learn which class to read the transport manager parameters into. It then scans the templates
 * file for a template matching both type and name, renames it, and applies key=value overrides.
 * Finally it stores the template in those parameters and writes the config back.
 */
package com.jalmedex.capeconnect.tools;

import com.jalmedex.capeconnect.configstore.impl.FileConfigStore;
import com.jalmedex.capeconnect.module.ModuleDefinition;
import com.jalmedex.capeconnect.module.ModuleDefinitions;
import com.jalmedex.capeconnect.transport.manager.TransportListenerDefinition;
import com.jalmedex.capeconnect.transport.manager.TransportManagerParams;
import com.jalmedex.utils.net.NetUtils;

import java.util.Map;

/**
 * Sets up the <cc-home>/config/server/capeconnect.xml configuration file
 * to include a new TransportListener, based on a named transport type.
 */
public class TransportSetup {

    /**
     * Used both to find the module definition and as the key under which the transport manager
     * parameters are read and saved back.
     */
    private static final String TRANSPORT_MANAGER_KEY = "TransportManager";

    /**
     * The reference key for the transports element in the transport template document.
     */
    private static final String TRANSPORTS_KEY = "transports";

    private static final String MODULE_DEFINITIONS_KEY = "ModuleDefinitions";

    /**
     * Update the capeconnect.xml
     */
    public static void main(String[] args)
            throws Exception
    {
        // Five positional arguments are required; any arguments from index 5 on are optional
        // property overrides.
        if (args.length < 5) {
            throw new Exception("Usage: TransportSetup " +
                    "<path_to_server_config_file> " +
                    "<templates/transports.xml> " +
                    "<transport_type> " +
                    "<template_transport_name> " +
                    "<target_transport_name> " +
                    "[property1=value1]");
        }


        String capeconnectXmlFile = args[0];
        String templateFile       = args[1];
        String transportType      = args[2];
        String tmplTransportName  = args[3];
        String newTransportName   = args[4];
        int propArgIndex = 5;

        /*
         * Load up the TransportManagerParams, with its default values.
         */

        FileConfigStore ccconfig = new FileConfigStore(NetUtils.getURL(null, capeconnectXmlFile));

        ModuleDefinitions moduleDefs = (ModuleDefinitions)ccconfig.getObject(MODULE_DEFINITIONS_KEY, 
                ModuleDefinitions.class);
        
        ModuleDefinition moduleDefArray[] = moduleDefs.getModuleDefs();
        
        Class transportConfigClass = null;
        // The loop does not break, so if several module definitions share this name, the last
        // one's config class is used.
        for(int i=0; i<moduleDefArray.length; i++)
        {
            if(moduleDefArray[i].getName().equals(TRANSPORT_MANAGER_KEY))
            {
                String transportConfigClassName = moduleDefArray[i].getConfigClassName();
                transportConfigClass = Class.forName(transportConfigClassName);
            }
        }
        
        if(transportConfigClass == null)
        {
            throw new RuntimeException("Unable to locate configuration class name for " + TRANSPORT_MANAGER_KEY 
                + " in " + ccconfig.getConfigURL().toExternalForm());
        }
        
        // The cast fails with ClassCastException unless the configured class is
        // TransportManagerParams or a subclass of it.
        TransportManagerParams defaultTransportManagerParms =
                (TransportManagerParams)ccconfig.getObject(TRANSPORT_MANAGER_KEY, transportConfigClass);

        /*
         * Load up the transport templates
         */
        FileConfigStore templates = new FileConfigStore(NetUtils.getURL(null, templateFile));

        TransportDefinitions transpDefs = (TransportDefinitions)templates.getObject(TRANSPORTS_KEY, 
                       TransportDefinitions.class);

        boolean foundMatch = false;
        // The foundMatch test ends the scan after the first template whose type and name both
        // match.
        for(int i=0; !foundMatch && i<transpDefs.transport.length; i++) {
            final TransportListenerDefinition def = transpDefs.transport[i];
    
            if(transportType.equals(def.getType())
            && tmplTransportName.equals(def.getName())) {
                // Only the in-memory template is renamed; the templates file is never written.
                def.setName(newTransportName);
                Map properties = def.getProperties();
    
                /* Process properties off the command-line for overrides/default values */
                for(int j = propArgIndex; j < args.length; j++)
                {
                    // The split is at the first '=', so "a=b=c" gives name "a" and value "b=c".
                    int equalsIndex = args[j].indexOf('=');
                    if (equalsIndex < 0) {
                        throw new Exception("Invalid property override '" + args[j]
                                + "'; expected [property1=value1]");
                    }
                    String name = args[j].substring(0, equalsIndex);
                    String value = args[j].substring(equalsIndex + 1);
                    // Overrides replace template values of the same name, and a later argument
                    // with a repeated name wins over an earlier one.
                    properties.put(name, value);
                }
                def.setProperties(properties);
                defaultTransportManagerParms.storeTransportDef(def);
    
                /* Overwrite the old version of the TransportManagerParams */
                ccconfig.saveObject(TRANSPORT_MANAGER_KEY, defaultTransportManagerParms);
                // The saved object only reaches the file through write(), which must come before
                // stop().
                ccconfig.write();
                ccconfig.stop();
                foundMatch = true;
            }
        }

        if( !foundMatch ) {
            throw new RuntimeException("Unable to locate matching transport template type " 
                            + transportType + ", named " + tmplTransportName );
        }
    }
    
    /**
     * Holds the array of templates read under TRANSPORTS_KEY; main scans it in order.
     */
    public static class TransportDefinitions {
        TransportListenerDefinition[] transport;
    }
}
