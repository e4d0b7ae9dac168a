/*
 * Reads the server-side JMS options from a property map into a JmsServerConfig, after the base
 * reader has applied the common settings. Each of the three numeric options is trimmed and parsed
 * as an int. A value that fails to parse is logged as a warning and its setter is skipped, so the
 * config keeps whatever value it already had. The target application name is copied as a trimmed
 * string without any check.
 */
package com.jalmedex.capeconnect.transport.jms.server;

import com.jalmedex.capeconnect.transport.jms.JmsConfig;
import com.jalmedex.capeconnect.transport.jms.JmsConfigReader;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.Map;

public class JmsServerConfigReader extends JmsConfigReader {
    private static final Logger logger = LogControl.getLogger(JmsServerConfigReader.class);
    private static final I18NHelper resources = I18NHelper.getInstance(JmsServerConfigReader.class);

    /**
     * The map is raw, so values are cast to String. A non-String value throws ClassCastException,
     * and a key mapped to null throws NullPointerException at trim.
     */
    public void readInto(Map aMap, JmsConfig aJmsConfig) {
        // The base reader runs first, so the server-only keys below are applied on top of the
        // common ones.
        super.readInto(aMap, aJmsConfig);

        // Callers must pass a JmsServerConfig; any other JmsConfig makes this cast throw
        // ClassCastException.
        JmsServerConfig _result = (JmsServerConfig) aJmsConfig;

        if (aMap.containsKey("capeconnect.jms.server.threadCount")) {
            // Trimming lets a value such as " 4 " parse as 4, while "4.0" or "four" falls into the
            // warning branch.
            String _propValue = ((String) aMap.get("capeconnect.jms.server.threadCount")).trim();
            try {
                _result.setProcessingThreadCount(Integer.parseInt(_propValue));
            } catch (NumberFormatException e) {
                logger.warning(resources.msg("jmsserverconfigreader.warn.invalid.threadCount", _propValue));
            }
        }

        if (aMap.containsKey("capeconnect.jms.server.inboundCapacity")) {
            String _propValue = ((String) aMap.get("capeconnect.jms.server.inboundCapacity")).trim();
            try {
                _result.setInboundCapacity(Integer.parseInt(_propValue));
            } catch (NumberFormatException e) {
                logger.warning(resources.msg("jmsserverconfigreader.warn.invalid.inboundCapacity", _propValue));
            }
        }

        if (aMap.containsKey("capeconnect.jms.server.maxSendRetries")) {
            String _propValue = ((String) aMap.get("capeconnect.jms.server.maxSendRetries")).trim();
            try {
                _result.setMaxSendRetries(Integer.parseInt(_propValue));
            } catch (NumberFormatException e) {
                logger.warning(resources.msg("jmsserverconfigreader.warn.invalid.maxSendRetries", _propValue));
            }
        }

        if (aMap.containsKey("capeconnect.jms.server.singleTargetApp")) {
            String _propValue = ((String) aMap.get("capeconnect.jms.server.singleTargetApp")).trim();
            // An empty or blank value is stored as an empty string rather than being rejected.
            _result.setTargetAppName(_propValue);
        }

    }

}
