package com.jalmedex.activation;

import java.net.URL;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.MailcapCommandMap;

/**
 * Factory class for creating DataHandlers
 */
public class DataHandlerFactory {
    
    /**
     * Property name, used with <code>System.getProperty</code>
     * method to determine whether the MailCap CommandMap should
     * be loaded.
     */
    public static final String PROP_USE_DEFAULT_DATAHANDLER = "cc.default.datahandler";
    
    /**
     * Our "internal" mailcap registrations.
     */
    private static final String[] MAILCAPS = {
        "text/xml;; x-java-content-handler=com.jalmedex.capeconnect.attachments.activation.XMLDataContentHandler",
        "application/xml;; x-java-content-handler=com.jalmedex.capeconnect.attachments.activation.XMLDataContentHandler",
        "application/soap+xml;; x-java-content-handler=com.jalmedex.capeconnect.attachments.activation.XMLDataContentHandler",
        "image/gif;; x-java-content-handler=com.jalmedex.capeconnect.attachments.activation.ImageDataContentHandler",
        "image/jpeg;; x-java-content-handler=com.jalmedex.capeconnect.attachments.activation.ImageDataContentHandler",
        "image/jpg;; x-java-content-handler=com.jalmedex.capeconnect.attachments.activation.ImageDataContentHandler",
        "application/octet-stream;; x-java-content-handler=com.jalmedex.capeconnect.attachments.activation.OctetStreamDataContentHandler"
        };
    
    /**
     * The default CommandMap instance, registered with the MailCap
     * database. If this is set to null, then the system default is 
     * used. 
     */
    private static MailcapCommandMap defaultCommandMap = null;
    
    /**
     * Static initialization.
     */
    static {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case. The
        // property is read once at class load, so later changes have no effect.
        boolean loadDefaults = !Boolean.getBoolean(PROP_USE_DEFAULT_DATAHANDLER);
        if (loadDefaults) {
            // only register our own mailcaps if the system property is not set
            defaultCommandMap = new MailcapCommandMap();
            // Entries are added in array order to a single map, which every handler made here
            // shares.
            for (int i = 0; i < MAILCAPS.length; i++) {
                defaultCommandMap.addMailcap(MAILCAPS[i]);
            }
        }
    }
    
    /**
     * Create a DataHandler for the provided content and mime type
     * @param content   The content to be encoded into the DataHandler
     * @param mimeType  The mimeType of the content
     * @return A DataHandler for the provided content and mime type
     */
    public static DataHandler createDataHandler (Object content, String mimeType) {
        DataHandler result = new DataHandler (content, mimeType);
        // When the property disabled our map, the handler keeps the system default CommandMap.
        if (defaultCommandMap != null) {
            result.setCommandMap (defaultCommandMap);
        }
        return result;
    }
    
    /**
     * Create a DataHandler for the content at the supplied URL.
     * 
     * @param url
     * @return A DataHandler for the DataSource at the URL.
     */
    public static DataHandler createDataHandler (URL url) {
        // Same command map rule as the content-based factory method.
        DataHandler result = new DataHandler (url);
        if (defaultCommandMap != null) {
            result.setCommandMap (defaultCommandMap);
        }
        return result;
    }
    
    /**
     * Create a DataHandler for the supplied DataSource.
     * 
     * @param ds
     * @return A DataHandler for the supplied DataSource.
     */
    public static DataHandler createDataHandler (DataSource ds) {
        // Same command map rule as the content-based factory method.
        DataHandler result = new DataHandler (ds);
        if (defaultCommandMap != null) {
            result.setCommandMap (defaultCommandMap);
        }
        return result;
    }
}
