package com.jalmedex.capeconnect.transport.jms.server;

import com.jalmedex.capeconnect.transport.jms.JmsConfig;
import com.jalmedex.capeconnect.transport.jms.JmsConfigReader;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.Map;

/**
 * Configuration Reader for JMS Server transport. Reads the server-specific
 * properties into the config object on top of the common JMS configuration.
 */
public class JmsServerConfigReader extends JmsConfigReader {

    /**
     * Instance of the logger for this class
     */
    private static final Logger logger = LogControl.getLogger(JmsServerConfigReader.class);
    private static final I18NHelper resources = I18NHelper.getInstance(JmsServerConfigReader.class);

    /**
     * The prefix for JMS Server configuration properties.
     */
    public static final String JMS_SERVER_CONFIG_PREFIX = "capeconnect.jms.server.";

    /**
     * The complete name of the server thread count property.
     */
    public static final String THREAD_COUNT_PROPERTY = JMS_SERVER_CONFIG_PREFIX + "threadCount";

    /**
     * The complete name of the property storing the capacity of the server.
     */
    public static final String INBOUND_CAPACITY_PROPERTY = JMS_SERVER_CONFIG_PREFIX + "inboundCapacity";

    /**
     * The complete name of the property storing the value of the max retries.
     */
    public static final String MAX_SEND_RETRIES_PROPERTY = JMS_SERVER_CONFIG_PREFIX + "maxSendRetries";

    /**
     * The complete name of the property storing the value of the target appname.
     */
    public static final String SINGLE_TARGET_APP_PROPERTY = JMS_SERVER_CONFIG_PREFIX + "singleTargetApp";

    /**
     * If present, indicates the application or header property that is set to indicate success or failure
     * The property is set on the reply to the success or failure value.
     */
    public static final String SUCCESS_INDICATOR_NAME_PROPERTY = JMS_SERVER_CONFIG_PREFIX + "successIndicatorProperty";


    /**
     * By default, the success value property (above) is set to "yes", if this property
     * is defined, it overrides it with a new value.
     */
    public static final String SUCCESS_VALUE_PROPERTY = JMS_SERVER_CONFIG_PREFIX + "successValue";

    /**
     * By default, the failure value property (above) is set to "no", if this property
     * is defined, it overrides it with a new value.
     */
    public static final String FAILURE_VALUE_PROPERTY = JMS_SERVER_CONFIG_PREFIX + "failureValue";

    /**
     * The complete name of the property storing the JMS reader/writer implementation class name.
     */
    public static final String READER_WRITER_CLASS_PROPERTY = JMS_SERVER_CONFIG_PREFIX + "readerWriterClass";

    /**
     * The complete name of the property storing the name of the property
     * that holds extra path information for requests.
     */
    public static final String EXTRA_PATH_INFO_NAME_PROPERTY = JMS_SERVER_CONFIG_PREFIX + "extraPathInfoProperty";

    /**
     * The complete name of the property storing a SOAP envelope, used when
     * the message content is carried in an attachment.
     */
    public static final String SOAP_ENVELOPE_PROPERTY = JMS_SERVER_CONFIG_PREFIX + "SoapEnvelope";

    /**
     * Read configuration properties from a map into
     * a configuration object that is specific to JMS server
     * application.
     */
    public void readInto(Map aMap, JmsConfig aJmsConfig) {

        // First make sure we read everything that client transport needs
        // to know about.
        super.readInto(aMap, aJmsConfig);

        // this is all server-specific now
        JmsServerConfig _result = (JmsServerConfig) aJmsConfig;

        // check if it was set explicitly
        if (aMap.containsKey(THREAD_COUNT_PROPERTY)) {

            // Each value must be a String: a non-String value fails the cast, and a key present
            // with a null value fails on trim. Values are trimmed, so " 4 " reads as 4.
            String _propValue = ((String) aMap.get(THREAD_COUNT_PROPERTY)).trim();

            // ---------------------------------------
            // Processing thread count
            // ---------------------------------------
            try {
                // Only parse errors are caught: "four" logs a warning and keeps the default of 1,
                // while "0" or "-1" parses and the setter then throws IllegalArgumentException out
                // of readInto.
                _result.setProcessingThreadCount(
                    Integer.parseInt(_propValue));
            }
            catch (NumberFormatException e) {
                logger.warning(
                    resources.msg(
                        "jmsserverconfigreader.warn.invalid.threadCount",
                        _propValue));
            }
        }

        // ---------------------------------------
        // Inbound capacity
        // ---------------------------------------
        if (aMap.containsKey(INBOUND_CAPACITY_PROPERTY)) {
            String _propValue = ((String) aMap.get(INBOUND_CAPACITY_PROPERTY)).trim();
            try {
                // Same rules as the thread count: unparsable values keep the current capacity
                // (1000 by default), while non-positive ones throw IllegalArgumentException.
                _result.setInboundCapacity(
                    Integer.parseInt(_propValue));
            }
            catch (NumberFormatException e) {
                logger.warning(
                    resources.msg(
                        "jmsserverconfigreader.warn.invalid.inboundCapacity",
                        _propValue));
            }
        }

        // ---------------------------------------
        // Max retry count
        // ---------------------------------------
        if (aMap.containsKey(MAX_SEND_RETRIES_PROPERTY)) {
            String _propValue = ((String) aMap.get(MAX_SEND_RETRIES_PROPERTY)).trim();
            try {
                // "0" is accepted and means one send attempt with no retries; a negative value
                // throws IllegalArgumentException.
                _result.setMaxSendRetries(
                    Integer.parseInt(_propValue));
            }
            catch (NumberFormatException e) {
                logger.warning(
                    resources.msg(
                        "jmsserverconfigreader.warn.invalid.maxSendRetries",
                        _propValue));
            }
        }

        // ---------------------------------------
        // target app name (optional)
        // ---------------------------------------
        if (aMap.containsKey(SINGLE_TARGET_APP_PROPERTY)) {
            String _propValue = ((String)aMap.get(SINGLE_TARGET_APP_PROPERTY)).trim();
            // A value that is empty after trimming is stored as an empty name, not as null.
            _result.setTargetAppName(_propValue);
        }

        // ---------------------------------------
        // success indicator property name
        // ---------------------------------------
        if (aMap.containsKey(SUCCESS_INDICATOR_NAME_PROPERTY)) {
            String _propValue = ((String)aMap.get(SUCCESS_INDICATOR_NAME_PROPERTY)).trim();
            // A blank value becomes null in the setter, which turns the success indicator off.
            _result.setSuccessIndicatorProperty(_propValue);
        }

        // ---------------------------------------
        // success indicator success value
        // ---------------------------------------
        if (aMap.containsKey(SUCCESS_VALUE_PROPERTY)) {
            String _propValue = ((String)aMap.get(SUCCESS_VALUE_PROPERTY)).trim();
            // An empty value is stored and is then written as an empty indicator value on
            // successful replies.
            _result.setSuccessValue(_propValue);
        }

        // ---------------------------------------
        // success indicator failure value
        // ---------------------------------------
        if (aMap.containsKey(FAILURE_VALUE_PROPERTY)) {
            String _propValue = ((String)aMap.get(FAILURE_VALUE_PROPERTY)).trim();
            _result.setFailureValue(_propValue);
        }

        // ---------------------------------------
        // JMS reader/writer implementation class name
        // ---------------------------------------
        if (aMap.containsKey(READER_WRITER_CLASS_PROPERTY)) {
            String _propValue = ((String)aMap.get(READER_WRITER_CLASS_PROPERTY)).trim();
            // Only the class name is stored here; this reader neither loads nor checks the class.
            _result.setJmsReaderWriterClass(_propValue);
        }

        // ---------------------------------------
        // Name of property for extracting extra path info from
        // (optional)
        // ---------------------------------------
        if (aMap.containsKey(EXTRA_PATH_INFO_NAME_PROPERTY)) {
            String _propValue = ((String)aMap.get(EXTRA_PATH_INFO_NAME_PROPERTY)).trim();
            // An empty value is kept as an empty property name rather than turning extra path info
            // off, since only null turns it off.
            _result.setExtraPathInfoProperty(_propValue);
        }

        // ---------------------------------------
        // A soap envelope
        // ---------------------------------------
        if (aMap.containsKey(SOAP_ENVELOPE_PROPERTY)) {
            String propertyValue = ((String)aMap.get(SOAP_ENVELOPE_PROPERTY)).trim();
            // Trimming removes only leading and trailing whitespace of the whole envelope text.
            _result.setSoapEnvelope(propertyValue);
        }
    }

}
