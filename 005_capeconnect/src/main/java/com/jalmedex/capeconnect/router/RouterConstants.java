package com.jalmedex.capeconnect.router;

import java.io.File;

/**
 * This class is used to contain all the constant values that is used within the
 * <b>Routing Framework</b>.
 *
 */
public abstract class RouterConstants {

	// properties passed in to the router from the soap properties

	public static final String ROUTER_MESSAGE_UUID_PROP = "MESS_UUID_PROP";
	
	/**
	 * Relative to the home directory, e.g. conf/templates/router with "/" or conf\templates\router
	 * with "\", depending on the platform separator.
	 */
	public static final String ROUTER_TEMPLATES_DIR = new StringBuffer()
		.append("conf").append( File.separator )
		.append("templates").append( File.separator )
		.append("router").toString();

	// properties defined by the service application

	/** The relative location of <b>ROUTER_TABLE</b> from the webservices directory  */	

	public static final String ROUTER_TABLE_PROP              = "router.table";
	
    /** The names of the routing handler classes, comma separated */
	public static final String ROUTING_HANDLERS_PROP			= "routing.handler.classnames";

	/** The urls of the intermediary routers, comma separated */	
	public static final String ROUTING_URLS_PROP				= "router.intermediary.urls";

	/** Enables trace logging of routed messages. */	
	public static final String ROUTING_TRACE_ENABLED_PROP       = "router.trace.log.enabled";
	/** Enables trace logging of the attachments of routed messages. */
	public static final String ROUTING_TRACE_ATTACHMENTS_ENABLED_PROP  = "router.trace.log.attachments.enabled";
	
	/** Name of the trace log for these messages */
	public static final String ROUTER_TRACE_LOG_FILE            = "trace";
	
	/**
	 * Context property holding the Path_t of a message; SOAPRouter.getUUID takes the message id
	 * from it when present.
	 */
	public static final String WSROUTING_HANDLER_PATH_PROP  = "WSR_PATH_PROP";

	/**
	 * Same key text as ROUTING_URLS_PROP, so both constants read the same init parameter.
	 */
	public static final String ROUTER_HANDLER_URLS_PROP       = "router.intermediary.urls";

	// named clustering constants
	public static final String DEST_HTTP_TYPE                      = "HTTP";
	public static final String DEST_HTTPS_TYPE                     = "HTTPS";
	public static final String DEST_JBOSS_TYPE                     = "JBOSS JMS";
	public static final String DEST_IBMMQ_TYPE                     = "IBMMQ JMS";
	
	// JMS specific properties
	public static final String DEST_JMS_QUEUE_CONNECTION_FACT_PROP = "capeconnect.jms.connection.queueConnectionFactory";
	public static final String DEST_JMS_TOPIC_CONNECTION_FACT_PROP = "capeconnect.jms.connection.topicConnectionFactory";
	public static final String DEST_JMS_APPNAME_PROP = "capeconnect.jms.transport.appname.property";
	public static final String DEST_JMS_NAMING_PROVIDER_PROP = "java.naming.provider.url";
	public static final String DEST_JMS_NAMING_FACTORY_PROP = "java.naming.factory.url.pkgs";
	public static final String DEST_JMS_NAMING_FACTORY_INITIAL_PROP = "java.naming.factory.initial";

	// constants for the default provider
	public static final String DEFAULT_PROVIDER_TYPE                = "default";
	public static final String NAME_OF_DESTINATION_PROP            = "name.of.destination";

    // constants for the clustering provider
	public static final String CLUSTERING_PROVIDER_TYPE             = "clustering";
	public static final String CLUSTERING_DESTINATIONS_PROP         = "name.of.destinations";
	public static final String CLUSTERING_XPATH_PREFIX_PROP         = "unavailable.xpath.";
	/**
	 * Built from the prefix, giving the key "unavailable.xpath.namespaces".
	 */
	public static final String CLUSTERING_XPATH_NAMESPACE_PROP      = CLUSTERING_XPATH_PREFIX_PROP + "namespaces";
	public static final String CLUSTERING_UNREACHABLE_RETRY_MILLIS_PROP = "unreachable.destination.retry.seconds";
	public static final String CLUSTERING_UNAVAILABLE_RETRY_MILLIS_PROP = "unavailable.destination.retry.seconds";
	public static final int MAXIMUM_XPATH_EXPRESSIONS               = 10;

	// constants for the routing provider
	public static final String ROUTING_PROVIDER_TYPE                = "routing";
	public static final String ROUTING_MESSAGE_VIA_PROP             = "route.message.via";
	public static final String ROUTING_MESSAGE_REVERSE_VIA_PROP     = "route.message.reverse.via";
	
	public static final String ROUTING_MESSAGE_ORIGINATOR_ID_PROP  = "route.message.originator.id";
	public static final String ROUTING_MESSAGE_ACTION_PROP          = "route.message.action";
	public static final String ROUTING_HUB_IS_ROUTER_PROP           = "route.hub.is.router";
	public static final String DESTINATION_FORWARDING_EP_PROP       = "DEST_FORMATTED_EP";			
}
