package com.jalmedex.capeconnect.server;

import com.jalmedex.utils.net.SSLUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/** This is the bootstrap programme for CapeConnect.
 *
 */
public class Bootstrap {
    public final static String PREFIX = "capeconnect.";
    public final static String CAPECONNECT_CONFIGURATION
        = PREFIX + "configuration";
    public final static String CAPECONNECT_ENDPOINT
        = PREFIX + "endpoint";

    /** Given a text file that contains key value pairs in a Property
     * format it will assume they are bootstrap properties
     */
    public static Bootstrap fromFile(String aPropertiesFile) throws
        IOException
    {
        Properties properties = new Properties();
        // Properties.load reads key=value lines as ISO-8859-1; a key repeated in the file keeps
        // its last value.
        FileInputStream in = new FileInputStream(aPropertiesFile);
        try {
            properties.load( in );
        } finally {
            in.close();
        }
        return new Bootstrap(properties);
    }

    /**
     * System properties are set before SSL initialisation, so any SSL setup that reads them
     * already sees the bootstrap values.
     */
    public Bootstrap(Map aMap) {
        // Pull in the bootstrap props as system properties
        setSystemProperties(aMap);
        // Initialize handler for HTTPS
        SSLUtils.initSSL();
    }

    /** Gets the configuration URL to use to start CapeConnect.
     *  That is read from the system property "capeconnect.configuration".
     */
    public String getConfigURL() {
        // Null when neither the bootstrap file nor the JVM defined this property.
        return System.getProperty(CAPECONNECT_CONFIGURATION);
    }

    public String getServerEndpoint() {
        return System.getProperty(CAPECONNECT_ENDPOINT);
    }

    /** Copies all the entries of the given map into System
     * properties, unless there is already a property with the same
     * name.
     *
     * @param aMap Map to pull name-value pairs to set on the
     * the System properties
     * @return the resulting "capeconnect.configuration" system property.
     */
    private static String setSystemProperties(Map aMap) {
        String result = "";
        for( Iterator eachEntry = aMap.entrySet().iterator();
             eachEntry.hasNext(); )
        {
            Map.Entry each = (Map.Entry)eachEntry.next();
            // Keys and values must be Strings; an entry of any other type throws
            // ClassCastException.
            String key = (String)each.getKey();
            String value = (String)each.getValue();
            // A property already set, for example by -D on the command line, wins over the map,
            // even if its value is empty.
            if( null == System.getProperty(key) ) {
                System.setProperty(key,value);
            }
        }
        result = System.getProperty(CAPECONNECT_CONFIGURATION);
        return result;
    }
}
