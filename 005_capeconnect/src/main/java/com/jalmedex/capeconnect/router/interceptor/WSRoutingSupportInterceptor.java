/*
 * Implements a JAX-RPC handler that reads, checks and rewrites the WS-Routing path header of SOAP
 * messages. init reads the header namespace and element name, the intermediary flag and optional
 * extra identity URLs from the handler configuration. The first handleRequest then calls
 * runtimeInit, which registers the WSR types against a schema loaded from the module home
 * directory and builds the identity URL list from the application's transport endpoints plus
 * localhost variants. Each request's path is validated, handed to WSRoutingPathHelper as an
 * intermediary or ultimate-receiver hop, and written back into the message; in the intermediary
 * case the path is also kept in the WSR_PATH_PROP context property so that handleResponse and
 * handleFault can write it into the outgoing message.
 */
package com.jalmedex.capeconnect.router.interceptor;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.router.handler.wsr.WSRoutingException;
import com.jalmedex.capeconnect.router.handler.wsr.WSRoutingPathHelper;
import com.jalmedex.capeconnect.router.wsr.Fwd_t;
import com.jalmedex.capeconnect.router.wsr.Path_t;
import com.jalmedex.capeconnect.router.wsr.Via_t;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.CCTypeMapping;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.binding.CCTypeMappingBinding;
import com.jalmedex.serialization.literal.LiteralTypeMappingBinding;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

import org.xml.sax.InputSource;

public class WSRoutingSupportInterceptor implements Handler
{
	private static final Logger logger  = LogControl.getLogger (WSRoutingSupportInterceptor.class);
	private static final I18NHelper resources = I18NHelper.getInstance(WSRoutingSupportInterceptor.class);
	
	/**
	 * Relative path, resolved against the module registry's home directory in addWSRTypeMappings.
	 */
	private static final String WS_ROUTING_SCHEMA_FILE = "pub/schemas/wsrouting.xsd";
	
	/**
	 * Name under which the transport manager module is looked up in the application's module
	 * registry.
	 */
	private static final String TRANSPORT_MANAGER =  "TransportManager";
	
	private static final String HTTP_SCHEME  		 = "http://";
	private static final String HTTPS_SCHEME   		 = "https://";
	private static final String LOCAL_HOST      	 = "localhost";

	// properties used
	private static final String WSR_HEADER_ELEMENT_NAMESPACE_PROP = "wsr.header.element.ns";
	private static final String WSR_HEADER_ELEMENT_PROP 		  = "wsr.header.element";
	/**
	 * Comma-separated list; its entries are placed ahead of the endpoint-derived URLs in
	 * idWSRWebServiceURLs.
	 */
	private static final String WSR_URLS_PROP 					  = "wsr.id.urls";
	/**
	 * Parsed with Boolean.valueOf, so only "true" in any letter case turns intermediary handling
	 * on; "yes" or "1" leave it off.
	 */
	private static final String WSR_INTERMEDIARY_PROP 			  = "wsr.request.response.intermediary";
	
	private String wsrNamespace 		  = null;
	private String wsrHeaderElementName   = null;
	/**
	 * Endpoint-derived URLs, set in runtimeInit and set back to null once they have been merged
	 * with the configured extra URLs.
	 */
	private String[] baseWSRWebServiceURLs ;
	/**
	 * Stays null when the wsr.id.urls property is absent or empty.
	 */
	private String[] additionalWSRWebserviceURLs  = null;
	/**
	 * The identity URLs passed to WSRoutingPathHelper for every request; not populated until
	 * runtimeInit has run.
	 */
	private String[] idWSRWebServiceURLs;
	private boolean wsrIntermediary;
	
	/**
	 * Volatile so the unsynchronised first check in handleRequest sees the value written inside
	 * runtimeInit by another thread.
	 */
	private volatile boolean runtimeInitialised = false;

    public void init (HandlerInfo info)
    {
		// Without a HandlerInfo there is no configuration map, so initialisation fails at once
		// rather than later with null fields.
		if (info == null)
			throw new JAXRPCException(resources.msg("missing.configuraiton", getClass().getName()));

        // check for correctly configured properties
		Map cfg = info.getHandlerConfig();

		wsrNamespace = (String)cfg.get(WSR_HEADER_ELEMENT_NAMESPACE_PROP);
		wsrHeaderElementName = (String) cfg.get(WSR_HEADER_ELEMENT_PROP);
		String intermediaryURLList = (String) cfg.get(WSR_URLS_PROP);
		String wsrIntermediaryString = (String) cfg.get(WSR_INTERMEDIARY_PROP);

		checkPropertyNotNull(WSR_HEADER_ELEMENT_NAMESPACE_PROP, wsrNamespace);
		checkPropertyNotNull(WSR_HEADER_ELEMENT_PROP, wsrHeaderElementName);
		checkPropertyNotNull(WSR_INTERMEDIARY_PROP, wsrIntermediaryString);	
	
		// StringTokenizer skips empty tokens and does not trim: "a,,b" yields two URLs, and "a, b"
		// yields "a" and " b" with the leading space kept.
		if(intermediaryURLList != null && intermediaryURLList.length() > 0)
		{
			StringTokenizer st = new StringTokenizer(intermediaryURLList,",");
			additionalWSRWebserviceURLs = new String[st.countTokens()];
			for(int i=0;i<additionalWSRWebserviceURLs.length;i++)
			{
				additionalWSRWebserviceURLs[i] = st.nextToken();
			}
		}
		
		// checkPropertyNotNull has already rejected a null or empty value, so the string parsed
		// here is always non-empty.
		wsrIntermediary = Boolean.valueOf(wsrIntermediaryString).booleanValue();
		
		if (logger.isDebugEnabled())
		{
	
			StringBuffer buff = new StringBuffer();
			buff.append("\n initialised handler:"+this.getClass().getName());
		
			buff.append("\n"+WSR_HEADER_ELEMENT_NAMESPACE_PROP+":"+wsrNamespace);
			buff.append("\n"+WSR_HEADER_ELEMENT_PROP+":"+wsrHeaderElementName);
			
			if(additionalWSRWebserviceURLs!= null)
			{
				buff.append("\nadditional handler WSR id URLs:");
				for(int i=0;i<additionalWSRWebserviceURLs.length;i++)
				{
					buff.append("\n#"+i+":"+additionalWSRWebserviceURLs[i]);				
				}
			}
			
			buff.append("\n"+WSR_INTERMEDIARY_PROP+":"+wsrIntermediary);
					
			logger.debug(buff.toString());
		}
    }

    /**
     * Holds no resources to release, so nothing is done.
     */
    public void destroy ()
    {

    }

	/**
	 * Returns the headers this handler understands: the WSR header, identified by
	 * its namespace URI and element name.
	 */
    public QName[] getHeaders ()
    {		
        // Calling this before init has stored the properties throws, because both fields are still
        // null.
        checkPropertyNotNull(WSR_HEADER_ELEMENT_NAMESPACE_PROP, wsrNamespace);
		checkPropertyNotNull(WSR_HEADER_ELEMENT_PROP, wsrHeaderElementName);
		
		return new QName[]{ new QName( wsrNamespace, wsrHeaderElementName) };		
    }

    public boolean handleRequest (MessageContext context)
    {
		// Runtime setup needs the application context, which only a message context supplies, so
		// it runs on the first request; other requests wait until it is done.
		if (!runtimeInitialised)
			synchronized (this) { if (!runtimeInitialised) runtimeInit(context); }

		// Stays null when the helper reports code 701, so such messages fall through to the final
		// return true untouched.
		Path_t wsrPath = null;
        try
        {
			// The cast assumes a SOAP message context; a ClassCastException here is caught by the
			// generic catch and reported as a bad WSR header.
			wsrPath = WSRoutingPathHelper.getPath((SOAPMessageContext)context);
			// only interested in requests that contain WS-R messages
		}
        catch (WSRoutingException wsre)
		{
			// code 701 (missing path header) is ignored; every other code is re-thrown
			if (wsre.getCode() != 701L)
				throw new JAXRPCException (wsre.getMessage (), wsre);
		}
        catch (Exception e)
		{
			// The full exception goes to the log, while the thrown exception carries only its
			// message text.
			logger.error ("error reading WS-R header", e);
			throw new JAXRPCException (resources.msg("bad.wsr.header", e.getMessage()));
		}
		
		if (wsrPath!=null)
		{
            try
			{
				//validate path elements followed by derivative processing
				WSRoutingPathHelper.validatePath(wsrPath, false);
							
				// Counts the forward vias; a path with no fwd element or no vias counts as zero.
				Fwd_t fwd = wsrPath.getFwd();

				int numFwdVias = 0;
				if(fwd!=null)
				{
					Via_t[] vias = fwd.getVia();
					numFwdVias = vias!=null?vias.length:0;
				}
				boolean toElementSpecified = wsrPath.getTo()!=null && wsrPath.getTo().length()>0;
				
				// derivative web service
				if(wsrIntermediary==true && ((numFwdVias==1 && toElementSpecified) || numFwdVias>1))
				{
					wsrPath = WSRoutingPathHelper.processIntermediaryHeader(idWSRWebServiceURLs,wsrPath);
					// Only intermediary hops store the path, so handleResponse and handleFault
					// restore the header only for those exchanges.
					context.setProperty("WSR_PATH_PROP",wsrPath);
				}
				// ultimate receiver web service
				else
				{
					wsrPath = WSRoutingPathHelper.processUltimateReceiverHeader(idWSRWebServiceURLs,wsrPath);					
				}
				// Replaces the header in the outgoing message with the path returned by the helper
				// in either branch.
				WSRoutingPathHelper.setPath((SOAPMessageContext)context, wsrPath);
				

				
				// Test if SOAP message body contains a SOAP fault message
				SOAPMessage soapMessage = ((SOAPMessageContext)context).getMessage ();
				// When the body holds a fault, returning false stops the rest of the request
				// handler chain under JAX-RPC handler rules.
				boolean isSOAPFault = soapMessage.getSOAPPart ().getEnvelope ().getBody ().hasFault ();

                if (!isSOAPFault)
				{
					return true;
				}
				return false;

			}
			catch(Exception ex)
			{
                // Failures in validation, path processing or the fault check all surface as one
                // JAXRPCException with the original as its cause.
                String message = resources.msg ("error.handling.request", ex.getMessage ());
				logger.error (message, ex);
				throw new JAXRPCException (message, ex);				
			}		
		}        
		return true;
    }

    public boolean handleResponse (MessageContext context)
    {
		// get WS-R string stored away
		Path_t wsrPath = (Path_t)context.getProperty("WSR_PATH_PROP");

		// Exchanges without a stored path (non-WSR messages or ultimate-receiver hops) pass
		// through unchanged.
		if (wsrPath != null)
		{
            try
            {
	            WSRoutingPathHelper.setPath((SOAPMessageContext)context,wsrPath);
	            return true;
            }
            catch (Exception ex)
            {
                String message = resources.msg ("error.handling.response", ex.getMessage ());
                // Only the message is logged here; the original exception is attached as the cause
                // of the thrown one.
                logger.error (message);
                throw new JAXRPCException (message, ex);
            }
		}
	    return true;
    }

	/**
	 * Sets the WSR action of the stored path to the SOAP fault action
	 * before writing the path header into the fault message.
	 */
    public boolean handleFault (MessageContext context)
    {
        Path_t wsrPath = (Path_t)context.getProperty("WSR_PATH_PROP");

		if (wsrPath != null)
		{
            try
            {
	            // Changes the action on the same Path_t object held in the context property before
	            // it is written into the fault message.
	            wsrPath.setAction("http://schemas.xmlsoap.org/soap/fault");
	            WSRoutingPathHelper.setPath((SOAPMessageContext)context,wsrPath);
	            return true;
            }
            catch (Exception ex)
            {
                String message = resources.msg ("error.handling.fault", ex.getMessage ());
                logger.error (message);
                throw new JAXRPCException (message);
            }
		}
		return true;
    }

    /**
     * Treats both a null value and an empty string as missing and throws with the property name in
     * the message.
     */
    private void checkPropertyNotNull (String propertyName, String propertyValue)
		{
        if (propertyValue == null || propertyValue.length () < 1)
            throw new JAXRPCException (resources.msg ("missing.configuration.property", propertyName, getClass ().getName ()));
		}

	private void runtimeInit(MessageContext context) throws JAXRPCException
	{
        // The application context is read from the message context, which is why this setup cannot
        // run in init.
        ServerApplicationContext appCtx =(ServerApplicationContext) context.getProperty("_a_c_");
        // Type mappings are registered first, so a schema or class loading failure stops setup
        // before any URLs are computed.
        addWSRTypeMappings (appCtx);
			
		TransportManager manager = (TransportManager)appCtx.getModuleRegistry().getModule(TRANSPORT_MANAGER);
		// Throws when the application has no transport endpoints, leaving runtimeInitialised false
		// so the next request retries.
		baseWSRWebServiceURLs = getWSRWebServiceURLs(manager, appCtx.getApplicationName ());
				
		if(additionalWSRWebserviceURLs == null)
		{
			idWSRWebServiceURLs = baseWSRWebServiceURLs;
		}
		else
		{			
			// Merge example: configured ["a","b"] and endpoint-derived ["x","y","z"] give
			// ["a","b","x","y","z"], configured URLs first.
			int divide = baseWSRWebServiceURLs.length;
			int additionalValuesLength = additionalWSRWebserviceURLs.length;	
			
			idWSRWebServiceURLs = new String[divide + additionalValuesLength];
			System.arraycopy(additionalWSRWebserviceURLs,0,idWSRWebServiceURLs, 0, additionalValuesLength);
			System.arraycopy(baseWSRWebServiceURLs,0,idWSRWebServiceURLs,additionalValuesLength,divide);

			// Both source arrays are dropped after the merge, leaving idWSRWebServiceURLs as the
			// only holder of the URLs.
			baseWSRWebServiceURLs = null;
			additionalWSRWebserviceURLs = null;
		}		 
			
		//dump WSR ID urls to log when debugging
		if (logger.isDebugEnabled())
		{
			logger.debug("Using WSR ID URLs:");
            for (int i=0; i<idWSRWebServiceURLs.length; i++)
                logger.debug("URL:" + idWSRWebServiceURLs[i]);
		}	

		// Set only after the mappings and the id URLs are all in place. If any step above fails,
		// the next request runs runtimeInit again.
		runtimeInitialised = true;
	}
   	 	    	    
    
		/**
		 * Returns an array of URLs that the Application within ConnectManager
		 * will receive Runtime messages on
		 *
		 * @param  appName			string of application name
		 * @return 					string array of runtime http/s URLs
		 * @throws JAXRPCException thrown if any problem
		 */
		private String[] getWSRWebServiceURLs(TransportManager manager, String appName) throws JAXRPCException
		{
			// Endpoints registered with the transport manager for this application name.
			String[] endpoints = manager.getEndpoints(appName);

			if (null == endpoints || 0 == endpoints.length )
			{
				throw new JAXRPCException("Cannot find any transport endpoints for the application: " + appName);
			}

			return getWSRWebServiceURLs(endpoints);
		}

	   /**
		* Return all endpoint URLs, including localhost replacement URLs if appropriate
		*
		* @param endpoints array of endpoint URLs
		* @return return array of all endpoint URLs as described above
		*/
	   private static String[] getWSRWebServiceURLs(String[] endpoints)
	   {
			String localHostEndpoint;
			// Initial capacity only; the list grows as each endpoint and its localhost variant are
			// added.
			List endpointList = new ArrayList(4);

			for(int i =0; i<endpoints.length; i++)
			{
				if(endpoints[i].startsWith(HTTP_SCHEME))
				{
					endpointList.add(endpoints[i]);

					localHostEndpoint = getLocalhostEndpoint(HTTP_SCHEME, endpoints[i]);
					if (!endpoints[i].equals(localHostEndpoint))
						endpointList.add(localHostEndpoint);
				}
			   else
			   {
					if(endpoints[i].startsWith(HTTPS_SCHEME))
					{
						endpointList.add(endpoints[i]);

						localHostEndpoint = getLocalhostEndpoint(HTTPS_SCHEME, endpoints[i]);
						if (!endpoints[i].equals(localHostEndpoint))
							endpointList.add(localHostEndpoint);
					}
				}
			}

		   // Convert the list to an array
		   String [] urlArray = new String[endpointList.size()];
		   for(int j=0; j<urlArray.length; j++)
			   urlArray[j] = (String)endpointList.get(j);

		   return urlArray;
	   }

	   /**
		* Given an endpoint, this method will check that is has <code>localhost</code> as the
		* hostname, and if not will return a modified endpoint that is identical to the
		* given endpoint but with <code>localhost</code> used as the hostname.
		*
		* @param http_scheme either http:// or https://
		* @param endpoint Endpoint to test
		* @return Endpoint identical to given endpoint except that <code>localhost</code> is used as the hostname
		*/
	   private static String getLocalhostEndpoint(String http_scheme, String endpoint)
	   {
			String localEndpoint = endpoint;

			// -------------------
		   // Get the hostname
		   // -------------------
			int portIndex = endpoint.indexOf(':', http_scheme.length());
			if (-1 == portIndex)
		   {
				// no port specified, maybe resources specified
			   portIndex = endpoint.indexOf('/', http_scheme.length());
			   if (-1 == portIndex)
			   {
				   // no resource specified
				   portIndex = endpoint.length();
			   }
		   }
		   String hostname = endpoint.substring(http_scheme.length(), portIndex);

			// -------------------------------------------------------
		   // check the hostname
		   // --------------------------------------------------------
			if (!LOCAL_HOST.equals(hostname))
		   {
				// --------------------------------------
		       // substitute with localhost
		       // --------------------------------------
			   localEndpoint = http_scheme + LOCAL_HOST + endpoint.substring(portIndex);
		   }
		   // Returns the input unchanged when its host is already localhost, which the caller
		   // detects with equals to avoid duplicates.
		   return localEndpoint;
	   }

   
	private void addWSRTypeMappings (ServerApplicationContext appCtx) throws JAXRPCException
	  	{
			try
			{
                if (logger.isDebugEnabled ())
                    logger.debug ("registering mappings");

                // get the Service's Registry and add CC+ mappings to it
                com.jalmedex.serialization.CCTypeMapping literal;
                ClassLoader cl;
                Service service = appCtx.getService();

                TypeMappingRegistry reg = service.getTypeMappingRegistry ();

                // The cast fails unless the registry holds a CCTypeMapping under this key; that
                // failure is wrapped by the catch below.
                literal = (com.jalmedex.serialization.CCTypeMapping)reg.getTypeMapping ("");

                File schema = new File(appCtx.getModuleRegistry().getHomeDir(),WS_ROUTING_SCHEMA_FILE);
                // The binding must be set from the WSR schema before the registrations below refer
                // to its types by QName.
                literal.setBinding(createBinding(schema));

                // Classes are loaded through the thread's context class loader rather than this
                // class's own loader.
                cl = Thread.currentThread ().getContextClassLoader ();

			// Each call binds a Java class to a schema type name in the configured WSR namespace;
			// the simple text types all map to String and faultcode_t maps to BigInteger.
			literal.register(cl.loadClass("com.jalmedex.capeconnect.router.wsr.Path_t"), new QName(wsrNamespace,"path_t"), null, null );
 			literal.register(cl.loadClass("java.lang.String"), new QName(wsrNamespace,"action_t"), null, null );
 			literal.register(cl.loadClass("java.lang.String"), new QName(wsrNamespace,"to_t"), null, null );
			literal.register(cl.loadClass("com.jalmedex.capeconnect.router.wsr.Via_t"), new QName(wsrNamespace,"via_t"), null, null );
			literal.register(cl.loadClass("com.jalmedex.capeconnect.router.wsr.Fwd_t"), new QName(wsrNamespace,"fwd_t"), null, null );
			literal.register(cl.loadClass("com.jalmedex.capeconnect.router.wsr.Rev_t"), new QName(wsrNamespace,"rev_t"), null, null );
       		literal.register(cl.loadClass("java.lang.String"), new QName(wsrNamespace,"from_t"), null, null );
			literal.register(cl.loadClass("java.lang.String"), new QName(wsrNamespace,"id_t"), null, null );
       		literal.register(cl.loadClass("java.lang.String"), new QName(wsrNamespace,"relatesTo_t"), null, null );
       		literal.register(cl.loadClass("java.math.BigInteger"), new QName(wsrNamespace,"faultcode_t"), null, null );
 			literal.register(cl.loadClass("java.lang.String"), new QName(wsrNamespace,"faultreason_t"), null, null );
 			literal.register(cl.loadClass("com.jalmedex.capeconnect.router.wsr.Found_t"), new QName(wsrNamespace,"found_t"), null, null );
 			literal.register(cl.loadClass("com.jalmedex.capeconnect.router.wsr.Fault_t"), new QName(wsrNamespace,"fault_t"), null, null );
			}
			catch (Exception ex)
			{
				// Any failure here, such as an unreadable schema file, an unloadable class or a
				// failed cast, is reported as one header-mapping error.
				throw new JAXRPCException(resources.msg("error.setting.header.mappings", ex.getMessage()), ex);
			}
		}

    /**
     * Wraps the parsed schema in a literal type mapping binding; the two extra constructor
     * arguments are passed as null.
     */
    private CCTypeMappingBinding createBinding(File file)
            throws IOException, SchemaValidityException, SerializationException
    {
        SchemaManager manager = loadSchema(file);
        CCTypeMappingBinding binding = new LiteralTypeMappingBinding (manager, null, null);

        return binding;
    }

    /**
     * Parses one schema file into a fresh SchemaManager; FileReader decodes the file with the
     * platform default character set, and the file path is passed to the parser alongside the
     * reader.
     */
    private static SchemaManager loadSchema(File file)
            throws IOException, SchemaValidityException
    {
        SchemaManager contextSchemas = SchemaManager.newInstance();
        FileReader fr = new FileReader(file);
        Schema schema = contextSchemas.getSchemaParser().parse(new InputSource(fr), file.getPath(), true);
        contextSchemas.addSchema(schema);

        return contextSchemas;
    }

    }
