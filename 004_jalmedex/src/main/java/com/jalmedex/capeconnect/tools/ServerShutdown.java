package com.jalmedex.capeconnect.tools;

import com.jalmedex.capeconnect.security.authentication.CCAuthenticate;
import com.jalmedex.capeconnect.server.Bootstrap;
import com.jalmedex.capeconnect.services.manage.ManagementService;
import com.jalmedex.capeconnect.soap.proxy.authenticator.CCAuthenticator;
import com.jalmedex.capeconnect.soap.proxy.dynamic.DynSoapProxy;
import com.jalmedex.utils.I18NHelper;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.Stub;

/**
 * A simple command line tool used to shutdown a running server instance.
 *
 */
public class ServerShutdown {

	/**
	 * Appended to the base URL to form the endpoint, and also used as the local part of the
	 * service QName.
	 */
	private static final String   MANAGEMENT_APP_NAME = "cc-manage";
	private static final String   MANAGEMENT_PORT = "ManagementService";
	private static final String   MANAGEMENT_NAMESPACE = "http://www.jalmedex.com/capeconnect/40/cc-manage.wsdl";
	/**
	 * Appended to a service endpoint to fetch its WSDL, giving "<base>/cc-manage?wsdl".
	 */
	public static final String   WSDL_ENDPOINT_SUFFIX = "?wsdl";
	private static final String   AUTHENTICATE_APP_NAME = "cc-authenticate";
	private static final String   AUTHENTICATE_PORT = "CCAuthenticate";
	private static final String   AUTHENTICATE_NAMESPACE = "http://www.jalmedex.com/cc-authenticate.wsdl";
    private static final String   USERNAME_SWITCH = "-u";
    private static final String   PASSWORD_SWITCH = "-p";

	private Bootstrap bootstrap;//Bootstrap config

	private String             baseURL;//URL to the server.
    private String             userName;//User Name
    private String             password;//password

	private ServerShutdown() {}

	/**
	 * Expects the following arguments:
	 * <OL>
	 *   <LI> Mandatory Bootstrap Config file argument.</LI>
	 *   <LI> Optional user name and password, each given after its switch.</LI>
	 *   <LI> Optional server base URL; if absent the server endpoint from the
	 *        Bootstrap config is used.</LI>
	 * </OL>
	 */
    public static void main(String[] args) throws Exception{

        // Only the bootstrap file is required; the credentials and URL are optional.
        if (args.length < 1) {
			System.err.println ("Usage: ServerShutdown <location-of-bootstrap.properties-file> "
								+ "[" + USERNAME_SWITCH  + " userName]"
								+ " [" + PASSWORD_SWITCH  + " password]"
								+ " [server-endpoint]");
            System.exit (1);
        }

		ServerShutdown terminator = new ServerShutdown();
		terminator.parseArguments(args);
		terminator.shutdown();
    }

	  // Asks the server to shut down, prompting for missing credentials.
    private void shutdown() throws Exception {
		I18NHelper resources =
			I18NHelper.getInstance(ServerShutdown.class);

		// Must be set before ServiceFactory.newInstance() runs in createProxy, because that call
		// reads this property to choose the factory class.
		System.setProperty ("javax.xml.rpc.ServiceFactory", "com.jalmedex.capeconnect.rpc.CCServiceFactory");

		System.out.println (resources.msg("servershutdown.request", baseURL));

		// The proxy is built before the prompts, so an unreachable WSDL fails before the user is
		// asked for anything.
		ManagementService shutdownProxy =
			createProxy (baseURL + "/" + MANAGEMENT_APP_NAME);

        // If no username or password supplied on the command line prompt the user for their credentials.
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        // Null only when the switch was absent; an empty value given after -u is kept.
        if(userName == null){
            System.out.print(resources.msg("servershutdown.prompt.username"));
            userName = br.readLine();
        }

        if(password == null){
            System.out.print(resources.msg("servershutdown.prompt.password"));
            password = br.readLine();
            if (password == null) {
                throw new EOFException("End of input reached before a password was entered");
            }
        }
        // Closing this reader also closes System.in; nothing reads from it afterwards.
        br.close();

        ((DynSoapProxy)shutdownProxy).setAuthenticator(getAuthenticator (baseURL, userName, password));

		// Login already happened in getAuthenticator, so bad credentials fail before this request
		// is sent.
		shutdownProxy.shutdownServer();

		System.out.println (resources.msg("servershutdown.init"));
    }

    private static ManagementService createProxy (String serviceEndpoint)
			throws ServiceException, MalformedURLException {
		// The WSDL is fetched from the endpoint plus "?wsdl", while calls are sent to the plain
		// endpoint set below.
		URL serviceURL = new URL(serviceEndpoint + WSDL_ENDPOINT_SUFFIX);

		// create Service from WSDL
		ServiceFactory factory = ServiceFactory.newInstance();

		// Get a service by qname
		Service service = factory.createService(serviceURL,
												new QName(MANAGEMENT_NAMESPACE,
														  MANAGEMENT_APP_NAME));

		ManagementService managementService =
			(ManagementService) service.getPort (new QName(MANAGEMENT_NAMESPACE,
														   MANAGEMENT_PORT),
												 ManagementService.class);

		// set the endpoint address explicitly
		Stub stub = (Stub)managementService;
		// Overrides the address declared in the WSDL, so calls go to the URL from the command line
		// or bootstrap.
		stub._setProperty (Stub.ENDPOINT_ADDRESS_PROPERTY, serviceEndpoint);

		return managementService;
	}

	private static CCAuthenticator getAuthenticator (String baseEndpoint,
													 String userName,
													 String password)
			throws Exception {

		// The authentication service is expected under the same base URL as the management
		// service.
		String authenticateEndpoint = baseEndpoint + "/" + AUTHENTICATE_APP_NAME;
		URL serviceURL = new URL(authenticateEndpoint + WSDL_ENDPOINT_SUFFIX);

		// createService from WSDL
		ServiceFactory factory = ServiceFactory.newInstance();

		// Get a service by qname
		Service service = factory.createService(serviceURL,
												new QName(AUTHENTICATE_NAMESPACE,
														  AUTHENTICATE_APP_NAME));

		CCAuthenticate authenticateProxy =
			(CCAuthenticate)service.getPort (new QName(AUTHENTICATE_NAMESPACE,
													   AUTHENTICATE_PORT),
											 CCAuthenticate.class);

		// set the endpoint address explicitly
		Stub stub = (Stub) authenticateProxy;
		stub._setProperty (Stub.ENDPOINT_ADDRESS_PROPERTY, authenticateEndpoint);

		CCAuthenticator authenticator = new CCAuthenticator (authenticateProxy);
		// Logs in before returning, so login errors are thrown from here.
		authenticator.login (userName, password.toCharArray());

		return authenticator;
	}

	/**
	 * Parses the command line arguments:
	 * <OL>
	 *   <LI> The mandatory Bootstrap Config file argument. </LI>
	 *   <LI> Followed by an optional userid/password, if supplied.</LI>
	 *   <LI> Optional String representing the base URL. If provided it overrides any
	 *        server.endpoint found in the Bootstrap config file.
	 * </OL>
	 * @throws IOException
	 */
	private void parseArguments(String[] args) throws IOException {
		// arg[0] = the name of the bootstrap file and not optional.
		bootstrap = Bootstrap.fromFile(args[0]);
		// ARGS[1 .. N] = is either an optional userid and password pair
		//                or the URL and there is nothing else.
		for (int i = 1; i < args.length; i++) {
            // A switch consumes the next argument as its value.
            if(args[i].equals(USERNAME_SWITCH)){
                if (++i < args.length) {
                    userName=args[i];
                }
            }else if(args[i].equals(PASSWORD_SWITCH)){
                if (++i < args.length) {
                    password=args[i];
                }

            } else {
                // Any other argument is taken as the base URL; if several are given, the last one
                // wins.
                baseURL = args[i];
            }
		}
         // A URL from the command line takes precedence over the server endpoint in the bootstrap
         // file.
         baseURL = (baseURL==null)?bootstrap.getServerEndpoint():baseURL;
    }

}
