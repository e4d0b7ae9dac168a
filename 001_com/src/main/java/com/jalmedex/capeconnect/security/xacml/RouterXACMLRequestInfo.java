package com.jalmedex.capeconnect.security.xacml;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import javax.xml.rpc.handler.MessageContext;

/**
 *
 * This class is just a wrapper for the normal XACMLRequestInfo class.
 * When the router is installed it overwrites the appName with the
 * application name taken from the path info of the request.
 *
 *
 */
public class RouterXACMLRequestInfo extends XACMLRequestInfo{
    private static final Logger logger = LogControl.getLogger(RouterXACMLRequestInfo.class);

    public RouterXACMLRequestInfo() {
    }

    /**
     * super runs first because it sets appName from the call context. The path segment must
     * overwrite it afterwards, not the other way round.
     */
    protected void setValues(MessageContext callRequest) {
        super.setValues(callRequest);

        // restore appName with the information from the router pathInfo
        setDestinationAppName();
    }

    private void setDestinationAppName() {
        if (logger.isDebugEnabled()) {
            logger.debug("Router install so setting AppName in request to " + getPathInfo());
        }
        // This is null when the path info is missing, empty or "/".
        setAppName(getPathInfo());
    }
}
