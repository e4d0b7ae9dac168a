package com.jalmedex.capeconnect.bpel.application;

import com.jalmedex.capeconnect.application.ContextInitializer;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.bpel.BpelException;
import com.jalmedex.capeconnect.bpel.BpelProcess;
import com.jalmedex.capeconnect.bpel.metadata.BpelProcessInfo;
import com.jalmedex.capeconnect.bpel.parser.BpelParser;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.net.NetUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * BPEL context initializer loads the BPEL process.
 */
public class BpelInitializer implements ContextInitializer {

    /**
     * Storage of the resources.
     */   
    private static final I18NHelper resources = I18NHelper.getInstance(BpelInitializer.class);

	/**
	 * Stored reference to the logger.
	 */
	private static final Logger logger = LogControl.getLogger(BpelInitializer.class);

	/**
	 * Construct BPEL context initalizer.
	 */
	public BpelInitializer() {
		super();
	}

	/** <p>Initialize the application using the application context. </p>*/
	public void initFromContext(ServerApplicationContext ctx) 
	{
		// assume the worst
	    BpelProcess process = null;
		
		// look up init parameters
		Map params = ctx.getInitParams();
		// With no init params nothing is loaded, process stays null and the application is
		// disabled below.
		if (null != params)
		{
		    // extract the location of the BPEL document
	        String bpelLocation = (String) params.get("bpel.location");

	        // get the BPEL document URL
	        URL bpelURL = getDocumentURL(ctx.getBaseURL(), bpelLocation);

	        // try to load the configuration
	        BpelProcessInfo processInfo = getProcessInfo(bpelURL);

	        // try to create the BPEL process
	        if (null != processInfo)
	        {
	            // A bad location or parse error leaves processInfo null and skips creation, and a
	            // creation error is only logged; in all three cases the application ends up
	            // disabled.
	            try 
	            {
					process = processInfo.createProcess(ctx);
				} 
	            catch (BpelException e) 
				{
				    // log an error
				    logger.error(resources.msg("error.bpel.process.create", bpelURL), e);
				}	            
	        }
		}
		
		// check whether we have loaded a process successfully
		if (null != process)
		{
		    // make the process available
		    params.put("bpel.process", process);
		}
		else
		{
		    // make sure the application stays disabled
		    ctx.getApplicationDescr().setEnabled(false);
		}
	}

    /**
     * Get the URL for the BPEL document.
     * 
     * @param baseURL The base URL of the application context.
     * @param bpelLocation The location of the BPEL process description.
     * @return The full location of the BPEL document (may be relative to the base URL).
     */
    private URL getDocumentURL(URL baseURL, String bpelLocation)
    {
        URL bpelURL = null;
        
        try 
        {
            // A malformed location is logged, not thrown, and null is returned and still passed on
            // to getProcessInfo.
            bpelURL = NetUtils.getURL(baseURL, bpelLocation);
        } 
        catch (MalformedURLException exp) 
        {
            logger.error(resources.msg("error.bpel.location", bpelLocation), exp);
        }

        return bpelURL;
    }

    /**
     * Extract the process information from the URL of the BPEL document.
     * 
     * @param bpelURL The URL of the BPEL document.
     * @return A new <code>BpelProcessInfo</code> or <code>null</code> if the 
     *         document could not be parsed or loaded.
     */
    private BpelProcessInfo getProcessInfo(URL bpelURL)
    {
        BpelProcessInfo processInfo = null;
        
        try 
        {
            // A new parser is used on each call; parse errors are logged and reported as a null
            // result.
            processInfo = new BpelParser().parse(bpelURL);
        } 
        catch (BpelException e) 
        {
            logger.error(resources.msg("error.bpel.parse", bpelURL), e);
        }
        
        return processInfo;
    }
}
