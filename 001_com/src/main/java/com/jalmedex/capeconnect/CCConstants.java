package com.jalmedex.capeconnect;

/**
 * Holds constants 
 */
public interface CCConstants {
    /**
     * The directory, where XSL-files are stored
     */
    public  static final String XSL_FILES_DIR = "stylesheets";
    
    /**
     * The directory, where configuration files for web services reside
     */
    public  static final String WEB_SERVICE_DIR_NAME = "webservices";
    
    /**
     * Default name of log-file
     */    
    public static final String LOG_FILENAME =  "log.xml";

    /**
     * Default logging directory
     */    
    public static final String LOG_DIR = "log";

    /**
     * Default name of trace-file
     */    
    public static final String TRACE_FILENAME =  "trace.xml";

    /**
     * Default tracing directory
     */    
    public static final String TRACE_DIR = "trace";
    
    
    /**
     * Default name of route-file
     */    
    public static final String ROUTE_FILENAME =  "_route.xml";
    
    /**
     * Route enabled logging directory
     */    
    public static final String ROUTE_DIR = TRACE_DIR + "/messages";

    /**
     * Default sub-directory for message-dumps
     */    
    public static final String LOG_MESSAGES_DIR = "messages";

    /**
     * Default sub-directory for the dumps of attachments
     */    
    public static final String LOG_ATTACHMENTS_DIR = "attachments";

    /**
     * System property containing an URL with additional file-extension/file-type mappings
     */    
    public static final String MIME_TYPES_MAP_FILE_PROP = "mimeTypesMapFile";

    /**
     * Key for the base-url of the stylesheets
     */    
    public static final String STYLESHEET_KEY = "stylesheetsBaseUrl";

    /**
     * Path to simplified XSLT-stylesheet
     */    
    public static final String SIMPLIFIED_XSLT = XSL_FILES_DIR + "/simplified-xslt.xsl";
    
    /**
     * Path to simplified WSDL-stylesheet
     */    
    public static final String SIMPLIFIED_WSDL_XSLT = XSL_FILES_DIR + "/simplified-wsdl.xsl";
    
    /**
     * Path to logfile-stylesheet
     */    
    public static final String ERROR_LOG_XSLT = XSL_FILES_DIR + "/error-logfile.xsl";

    /**
     * Path to tracefile-stylesheet
     */    
    public static final String TRACE_LOG_XSLT = XSL_FILES_DIR + "/trace-logfile.xsl";

    /**
     * Path to routefile-stylesheet
     */    
    public static final String ROUTE_LOG_XSLT = XSL_FILES_DIR + "/route-logfile.xsl";

    /**
     * System properties to indicate whether the server performs a
     * strict WS-I validation
     */    
    public static final String PROP_WSI_STRICT = "wsi.strict";


}
