package com.jalmedex.capeconnect.server;

import com.jalmedex.utils.net.SSLUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Holds the bootstrap properties. Constructing one copies every entry whose key lies outside the
 * "capeconnect." namespace into the system properties, then initialises SSL.
 */
public class Bootstrap
{
    public static final String PREFIX = "capeconnect.";
    public static final String CAPECONNECT_CONFIGURATION = PREFIX + "configuration";
    // property naming the server endpoint.
    public static final String CAPECONNECT_ENDPOINT = PREFIX + "endpoint";

    private Map properties;

    /**
     * Throws IOException if the file cannot be opened or parsed.
     */
    public static Bootstrap fromFile(String propertiesFileName) throws IOException
    {
        Properties _properties = new Properties();
        FileInputStream _in = new FileInputStream(propertiesFileName);
        try
        {
            _properties.load(_in);
        }
        finally
        {
            _in.close();
        }
        return new Bootstrap(_properties);
    }
    
    public Bootstrap(Map bootstrapProps)
    {
        // The given map is kept as passed, not copied. Its keys and values must be Strings, or the
        // casts below throw ClassCastException.
        properties = bootstrapProps;
        // System properties are set before SSL is initialised
        setSystemProperties(properties);
        SSLUtils.initSSL();
    }

    public String getConfigURL()
    {
        return (String) properties.get(CAPECONNECT_CONFIGURATION);
    }

    public String getServerEndpoint()
    {
        return (String) properties.get(CAPECONNECT_ENDPOINT);
    }

    /**
     * Iterate through the map and set every property whose key does not
     * start with "capeconnect." as a system property.
     * <p>
     * Properties starting with "capeconnect." are not set as system properties.
     * The value of "capeconnect.configuration" is returned if it is present.
     * <p>
     * aMap is not changed.
     */
    private static String setSystemProperties(Map aMap)
    {
        // By default, returned string is ""
        String _result = "";
        Iterator i = aMap.entrySet().iterator();
        while(i.hasNext())
        {
            Map.Entry _me = (Map.Entry)i.next();
            String _key = (String)_me.getKey();
            String _value = (String)_me.getValue();
            if(CAPECONNECT_CONFIGURATION.equals(_key))
            {
                _result = _value;
            }
            // Keys under the prefix, including the configuration key, never become system
            // properties.
            if(!_key.startsWith(PREFIX))
            {
                System.setProperty(_key, _value);
            }
        }
        return _result;
    }

}
