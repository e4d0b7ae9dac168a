package com.jalmedex.capeconnect.security.authentication;

import com.jalmedex.api.security.authentication.IAuthenticationProvider;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.security.authentication.IAuthenticationManagement;
import com.jalmedex.capeconnect.appmanager.AppManager;
import com.jalmedex.capeconnect.appmanager.data.AppDetails;
import com.jalmedex.capeconnect.security.session.SessionManager;
import com.jalmedex.capeconnect.wsmanager.WebServiceManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtilities;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

/**
 *
 *  The authentication manager class.
 *  <BR>
 *  <B>Description: </B><BR>
 *
 *		IAuthenticationManagement implementation.
 *
 *<br>
 */
public class AuthenticationManager
	implements IAuthenticationManagement
{

	/**
	 *
	 *  Constructor (public)
	 *
	 *  @param  inMaxSessions The maximum number of sessions.
     * @param  inSessionTimeoutMs The inactive session timeout in milliseconds.
     */
   	public AuthenticationManager (int    inMaxSessions,
								  int    inSessionTimeoutMs,
								  String inAuthProviderClassName,
								  String inAuthProviderClassPath,
								  Properties inAuthProviderParams,
                                                                  String inWebAppFileName,
                                                                  int inWebAppFileRefreshPeriodMs)
			throws ClassNotFoundException
	{
        // Any failure to find, construct or cast the provider is reported as
        // ClassNotFoundException with the cause attached. In that case no session manager is
        // created.
        try {
            loadAuthenticationProvider(inAuthProviderClassName,
									   inAuthProviderClassPath,
									   inAuthProviderParams);
        } catch (Exception ex) {
            throw(new ClassNotFoundException(
                "Unable to load class <" + inAuthProviderClassName + ">\n" +
                " from path <" + inAuthProviderClassPath + ">.", ex));
        }

	    // Created only after the provider has loaded successfully.
	    sessionManager = new SessionManager (inMaxSessions,
										    inSessionTimeoutMs);

        // Get a handle to the web application manager
        wsManager = this.getWebServiceManager();

    }


    /**
     *
     *  See com.jalmedex.capeconnect.api.security.authentication.IAuthenticationManagement
     *  interface for details.
     */
    public boolean isAuthenticationRequired(String webApp)
    {
        //
        //Get handle to the web app data
        AppManager appManager = wsManager.getAppManager();

        // A null or empty name, and an unknown application, both fall back to the server-wide
        // default.
        if ((webApp == null) || (webApp.length() == 0))
	    return appManager.getDefaultIsSecurityEnabled();

        AppDetails appDetails = appManager.getAppDetails(webApp);
        if (appDetails == null)
	    return appManager.getDefaultIsSecurityEnabled();

        return appDetails.isSecurityEnabled();
     }


	/**
	*  See com.jalmedex.capeconnect.api.security.authentication.IAuthenticationManagement
	*  interface for details.
	*/
	public String login(String username,
						String passphrase,
						InetAddress callersAddress,
						CCMessage request)
			throws CCException
	{
		// An empty passphrase is allowed; only an empty username is rejected. Bad input throws,
		// whereas rejected credentials return null.
		if ((username == null) ||
		    (passphrase == null) ||
			(username.length() == 0))
			throw (new CCException (
				CCErrorCodeManager.ERROR_SECURITY_OPERATION,
			    "Invalid username/password for login request"));


		boolean isGood =
			authenticationProvider.authenticate(username,
												passphrase,
												callersAddress);

		// A session is created only after the provider accepts the credentials, and it is tied to
		// the caller's address.
		if (!isGood)
			return(null);
		else
			return(sessionManager.createNewSession (username, callersAddress));
	}

	/**
	*  See com.jalmedex.capeconnect.api.security.authentication.IAuthenticationManagement
	*  interface for details.
	*/
	public void logout(String sessionTicket, CCMessage request)
			throws CCException
	{
		if ((sessionTicket == null) ||
			(sessionTicket.length() == 0))
			throw (new CCException (
				CCErrorCodeManager.ERROR_SECURITY_OPERATION,
			    "Invalid session ticket for logout request"));

		sessionManager.destroySession(sessionTicket);

	}


	/**
	*  See com.jalmedex.capeconnect.api.security.authentication.IAuthenticationManagement
	*  interface for details.
	*/
	public boolean sessionIsValid (String sessionTicket,
								   InetAddress callersAddress)
	{
        boolean isValid = false;
        // A null ticket is answered false without consulting the session manager.
        if (sessionTicket == null)
            isValid = false;
        else
            isValid = sessionManager.sessionIsValid (sessionTicket,
                                                     callersAddress);

      	if (logger.isDebugEnabled())
    	    logger.debug ("AuthenticationManager.sessionIsValid( " +
				           sessionTicket + " ) : " + isValid);

        return isValid;
	}

 	/**
	 *
	 * Loads the authentication provider instance from the
	 * given class name and source.
	 *
	 *  @param  inClassName The class name of the class to load.
	 *  @param  inClassPath File containing the class. If null, will
	 * 		  assume that the class is already on the classpath.
     *  @exception  Exception The exception thrown when there's an
	 * 		   error loading the class.
	 */
	protected void loadAuthenticationProvider(final String inClassName,
											 final String inClassPath,
											 Properties inAuthProviderParams)
		throws Exception
	{
    	if (logger.isDebugEnabled())
    	    logger.debug ("AuthenticationManager.loadAuthenticationProvider( " +
    	    	inClassName + ", " + inClassPath + " )");

		//
		// Load the class inside a privileged section
		//
		Object theAuthObject;

		Class theClass = null;
        try
        {
           // Loading runs with this code's own permissions regardless of the callers on the stack.
           // A checked exception comes back wrapped in PrivilegedActionException.
           theClass = (Class)AccessController.doPrivileged(
              new PrivilegedExceptionAction()
              {
                 public Object run()
                 throws ClassNotFoundException
                 {
                    return loadAuthenticationProviderClass(inClassName,
													  	   inClassPath);
                 }
              }
           );
        } catch(PrivilegedActionException pae) {
            // run() declares only ClassNotFoundException, so that is the only checked exception
            // that can be wrapped here.
            throw (ClassNotFoundException)pae.getException();
        } catch (SecurityException se) {
        	logger.error( "Error finding config file", se);
            throw se;
        }

 		//
		// Now that we have the class, instantiate an instance of it
		//	If possible, use the constructor that accepts properties
		//
		try {
			// A constructor taking Properties is preferred. If it is absent, the no-arg
			// constructor is used and the parameters are ignored; if it fails, loading fails.
			Constructor theConstructor =
				theClass.getConstructor(Properties.class);
			theAuthObject = theConstructor.newInstance(inAuthProviderParams);
		} catch (NoSuchMethodException exc) {
			theAuthObject = theClass.newInstance();
		}

		//
		// Reassign to type IAuthenticationProvider
		//
		authenticationProvider = (IAuthenticationProvider)theAuthObject;

    }

 	/**
	 *
	 * Loads the given authentication class from the given
	 * source.
	 *
	 *  @param  className The class name of the class to load.
	 *  @param  source File containing the class. If null,
	 *		    will assume that the class is already on the
	 *          classpath.
     */
	protected Class loadAuthenticationProviderClass(String className,
												 String source)
			throws ClassNotFoundException
	{
		Class theClass;

        // A null source means the class must already be on the existing classpath.
        if (source == null) {

			if (logger.isDebugEnabled())
    	    	logger.debug ("Trying to load class "
								+ className
	    	    	            + " from existing classpath");
        	theClass = ClassUtilities.loadClass (className);

        } else {

            if (logger.isDebugEnabled())
    	    	logger.debug ("Trying to load class "
								+ className
	    	    	            + " from location "
								+ source);

           	try {

				// The source is a file path, turned into a URL for a new class loader created on
				// each call.
				URL theURL = (new File(source)).toURL ();
			    if (logger.isDebugEnabled())
		    		logger.debug ("Source url = " + theURL);

	     	    URLClassLoader theLoader =
	            	new URLClassLoader (new URL[] { theURL });
				theClass = theLoader.loadClass (className);

			} catch (MalformedURLException mue) {
                logger.error( "Error getting file url for "
                    + source + " : " + mue);
                throw (
                    new ClassNotFoundException(
                        "Cannot load file url "
                            + source + " : " + mue.getMessage()));
			}

		}

  	    if (logger.isDebugEnabled())
   		    logger.debug ("Got authentication class = "
								+ theClass);

		return (theClass);
	}

    public int getActiveSessionCount ()
    {
        return(sessionManager.getActiveSessionCount());
    }

    public boolean isSessionManagerHousekeepingInProgress()
    {
        return(sessionManager.isHousekeepingScanInProgress());
    }

    /**
	 *  Close the session manager.
	 *
	 */
	public void close()
	{
			sessionManager.close();
	}

	/***************************************************
	 * Instance variables
	 */

	private static final String MODULE =
		"capeconnect.security.AuthenticationManager";

	protected final static Logger logger = LogControl.getLogger(MODULE);

    // Web service manager, used to look up application security settings
    private WebServiceManager wsManager;

    IAuthenticationProvider authenticationProvider = null;

 	/**
	 * System session manager (one instance for entire system.)
	 */
	SessionManager sessionManager = null;

	/***************************************************
	 * Protected methods
	 */

    /**
     *  protected method to get webservice manager instance.
     *
     */
	protected WebServiceManager getWebServiceManager()
	{
	    // The instance is fetched once and kept; the constructor calls this, so wsManager is set
	    // before any lookup.
	    if (wsManager == null)
	        wsManager = WebServiceManager.getInstance();

	    return wsManager;
	}

    /***************************************************
     * IAuthenticationManagement methods
     */

	/*
	 * (non-Javadoc)
	 *
	 * @see com.jalmedex.capeconnect.api.security.authentication.IAuthenticationManagement#getSessionPrincipal(java.lang.String, java.net.InetAddress)
	 */
	public Principal getSessionPrincipal(String aSessionTicket,
										 InetAddress aCallersAddress) throws CCException
	{
		return sessionManager.getSessionPrincipal(aSessionTicket, aCallersAddress);
	}
}
