package com.jalmedex.capeconnect.router.destination;

import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * The MessageFormat based pattern used to determine a destination endpoint.
 */
public class DestinationEndpointPattern {

    private static final Logger logger = LogControl.getLogger(DestinationEndpointPattern.class);
    private MessageFormat formatter;

    /**
     * Creates a formatter that substitutes replaceables of
     * the form {#} (where # is a number starting from 0) starting
     * with the 0th replaceable, the application name, and
     * subsequent replaceables starting the from the leftmost
     * data separated by a forward slash eg. /currency/foreign/sterling
     * would result in:
     * foo{1}
     * where 1 = currency
     * foo{2}
     * where 2 = foreign
     * foo{3}
     * where 3 = sterling
     */
    public DestinationEndpointPattern(String endpoint) throws RouterConfigurationException{
        // A malformed pattern makes MessageFormat throw an unchecked IllegalArgumentException, not
        // RouterConfigurationException.
        this.formatter = new MessageFormat(endpoint);
    }

    public String getFormattedEndpoint(String appName, String extraPathInfo){
        Object[] args = getArgs(appName, extraPathInfo);
        // Args always hold at least the app name, so the loop always leaves a trailing comma for
        // deleteCharAt to remove.
        if(logger.isDebugEnabled()){
            StringBuffer buff = new StringBuffer();
            buff.append("formatting endpoint with args:");
            for(int i= 0; i < args.length; i++){
                buff.append(args[i]);
                buff.append(",");
            }
            // remove the last comma
            buff.deleteCharAt(buff.length() - 1);
            logger.debug(buff.toString());
        }
        // MessageFormat instances are not thread-safe, and one formatter is shared by all callers
        // of this pattern.
        synchronized(formatter){
            return formatter.format(args);
        }
    }

    /**
     * Returns the app name as argument 0, followed by each slash-separated segment. For example,
     * "/currency/foreign/sterling" gives {app, "currency", "foreign", "sterling"}.
     */
    private Object[] getArgs(String appName, String extraPathInfo){
        // With no path info, only {0} can be filled.
        if(extraPathInfo == null || extraPathInfo.length() == 0){
            return new Object[]{appName};
        }
        ArrayList list = new ArrayList();
        list.add(appName);
        int pos = 0;
        int slashPos;
        while(pos != -1){
            // Searching from pos+1 always skips the first character, so the path is expected to
            // start with '/'. A trailing '/' adds an empty last argument.
            slashPos = extraPathInfo.indexOf("/", pos+1);
            if(slashPos != -1){
                // then found another "/"
                list.add(extraPathInfo.substring(pos+1, slashPos));
            }else{
                // no more slashes, add the substring from pos
                // to the end of the line
                list.add(extraPathInfo.substring(pos+1));
            }
            pos = slashPos;
        }
        return list.toArray();
    }
} // end class
