/*
 * Runs a command-line client that deploys, undeploys or lists applications on a remote server
 * through SOAP proxies. main hands the arguments to executeCommand, which parses them into the
 * token fields, makes the server URL end in "/", and then runs one subcommand, checked in the
 * order deploy, undeploy, list. Each subcommand first calls createDeployService, which logs in
 * through the authentication proxy and then builds a deployment proxy that carries that
 * authenticator, the caller's credentials and the type mappings. When the tool runs through main,
 * any exception reaches main, which prints it and exits with status 1.
 */
package com.jalmedex.capeconnect.tools;

import com.jalmedex.activation.DataHandlerFactory;
import com.jalmedex.capeconnect.security.authentication.CCAuthenticate;
import com.jalmedex.capeconnect.security.authentication.CCAuthenticateException;
import com.jalmedex.capeconnect.services.deploy.ApplicationInfo;
import com.jalmedex.capeconnect.services.deploy.DeploymentException;
import com.jalmedex.capeconnect.services.deploy.DeploymentInfo;
import com.jalmedex.capeconnect.services.deploy.DeploymentService;
import com.jalmedex.capeconnect.services.deploy.TransportInfo;
import com.jalmedex.capeconnect.services.deploy.TransportType;
import com.jalmedex.capeconnect.soap.proxy.ConcreteProxyFactory;
import com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator;
import com.jalmedex.capeconnect.soap.proxy.authenticator.CCAuthenticator;
import com.jalmedex.capeconnect.soap.proxy.dynamic.DynSoapProxy;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.cmdline.ApplicationSettings;
import com.jalmedex.cmdline.BooleanToken;
import com.jalmedex.cmdline.StringToken;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.ProductInfo;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.exception.NestingException;
import com.jalmedex.utils.io.TrackedFileDataSource;
import com.jalmedex.utils.net.SSLUtils;

import java.net.URL;
import java.rmi.RemoteException;

import javax.activation.DataHandler;
import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

public final class DeployTool
{
    /**
     * Localized message lookup used for every user-facing line, including usage text, progress and
     * results.
     */
    private static final I18NHelper resources =
        I18NHelper.getInstance( DeployTool.class );

    /**
     * Printed by printUsage just after the full product version line.
     */
    private static final String VERSION_INFO = "DeployTool v1.0";

    public static final String LOGIN_APP_NAME = "cc-authenticate";

    public static final String APP_NAME = "cc-deploy";

    public static final String DEFAULT_URL = "http://localhost:8000/ccx/";

    /**
     * Token fields hold only defaults until the constructor registers them here and executeCommand
     * calls parseArgs.
     */
    DeployToolSettings cmdargs = new DeployToolSettings("DeployTool");

    /**
     * Falls back to DEFAULT_URL, and executeCommand also replaces an empty parsed value with
     * DEFAULT_URL.
     */
    private final StringToken arg_server =
        new StringToken("s",
                        "server URL",
                        "",
                        0,
                        DEFAULT_URL);

    /**
     * If more than one of deploy, undeploy and list is set, only the first in that order runs.
     */
    private final BooleanToken opt_deploy =
        new BooleanToken("deploy",
                         "Deploy a WAR or web service",
                         "",
                         2,
                         false);

    private final BooleanToken opt_list =
        new BooleanToken("list",
                         "List deployed applications",
                         "",
                         2,
                         false);

    private final BooleanToken opt_undeploy =
        new BooleanToken("undeploy",
                         "Undeploy a WAR or web service",
                         "",
                         2,
                         false);

    /**
     * deploy builds the upload from this file and picks web app or web service by its name.
     */
    private final StringToken arg_file =
        new StringToken("f",
                        "File name (.wsar or .war)",
                        "",
                        0,
                        null);

    /**
     * On deploy this is the name sent to the server for either kind of file; on undeploy it is
     * checked before the web application name.
     */
    private final StringToken arg_ws_name =
        new StringToken("ws",
                        "Web service name",
                        "",
                        0,
                        null);

    /**
     * Read only by undeploy, and only when no web service name was given.
     */
    private final StringToken arg_war_name =
        new StringToken("war",
                        "Web application name",
                        "",
                        0,
                        null);

    /**
     * Sent both to the login call and as caller credentials on the deployment proxy.
     */
    private final StringToken arg_username =
        new StringToken("u",
                        "User name",
                        "",
                        32,
                        null);

    /**
     * createDeployService calls toCharArray on this value, so every subcommand needs a password.
     */
    private final StringToken arg_password =
        new StringToken("p",
                        "User password",
                        "",
                        32,
                        null);

    private final BooleanToken opt_overwrite =
        new BooleanToken("o",
                         "overwrite existing applications",
                         "",
                         2,
                         false);

    /**
     * Parsed as "protocol:metadata" when deploying a web service; when unset, no transport is
     * sent.
     */
    private final StringToken opt_transport =
        new StringToken("t",
                        "Transport endpoint (e.g. " +
                        "http://localhost:8000/ccx/webService)",
                        "",
                        0,
                        null);

    /**
     * Runs once when the class loads, so SSL setup is done before any proxy is created.
     */
    static
    {
        SSLUtils.initSSL();
    }

    /**
     * Adds a version banner and the three subcommand usage lines around the parser's standard
     * usage text.
     */
    private static class DeployToolSettings extends ApplicationSettings
    {
        public DeployToolSettings(String name)
        {
            super(name);
        }

        public void printUsage(String reason) throws Exception
        {
            ProductInfo productInfo = ProductInfo.loadProductIdent();
            System.err.println(productInfo.getFullVersionInfo());
            System.err.println(VERSION_INFO);

            // An exception from the parent's usage output is held back so the subcommand usage
            // lines still print, and it is rethrown at the end.
            Exception reasonExc = null;
            try
            {
                super.printUsage(reason);
            }
            catch (Exception e)
            {
                reasonExc = e;
            }

            System.err.println(resources.msg("deploytool.usage.deploy"));
            System.err.println(resources.msg("deploytool.usage.undeploy"));
            System.err.println(resources.msg("deploytool.usage.list"));

            if( reasonExc != null )
                throw reasonExc;
        }
    }

    /**
     * Private, so only executeCommand creates an instance; every token must be registered before
     * parseArgs runs.
     */
    private DeployTool()
    {
        // Sub command tokens
        cmdargs.addToken(opt_deploy);
        cmdargs.addToken(opt_transport);
        cmdargs.addToken(opt_undeploy);
        cmdargs.addToken(opt_list);
        // Common tokens
        cmdargs.addToken(arg_server);
        cmdargs.addToken(arg_file);
        cmdargs.addToken(arg_ws_name);
        cmdargs.addToken(arg_war_name);
        cmdargs.addToken(opt_overwrite);
        cmdargs.addToken(arg_username);
        cmdargs.addToken(arg_password);
    }

    public static void main(String[] args) throws Exception
    {
        try
        {
            executeCommand(args);
            System.exit(0);
        }
        catch( Exception e )
        {
            // Deployment, remote and transport exceptions get their messages printed. Any other
            // exception gets its stack trace printed. All exit with status 1.
            Exception nested = null;
            if( e instanceof DeploymentException )
            {
                DeploymentException deploymentException =
                    (DeploymentException) e;
                System.err.println(deploymentException.getLocalizedMessage());
                // The cause is printed later as a second message, after one NestingException layer
                // is removed.
                nested = (Exception) deploymentException.getCause();
            }
            else if (e instanceof RemoteException)
            {
                RemoteException remoteException = (RemoteException) e;
                // Pull out the full fault string 
                System.err.println(remoteException.getLocalizedMessage());
                // RemoteException keeps its wrapped exception in the public detail field, not only
                // through getCause.
                nested = (Exception) remoteException.detail;
            }
            else if (e instanceof TransportException)
            {
                TransportException transportException = (TransportException) e;
                System.err.println(transportException.getLocalizedMessage());
                nested = (Exception) transportException.getCause();
            }
            else
            {
                e.printStackTrace();
            }

            // Only one NestingException level is unwrapped, and only when it has a cause; then the
            // full stack trace of the original exception is printed.
            if( nested != null )
            {
                if( nested instanceof NestingException)
                {
                    NestingException nestingException =
                        (NestingException) nested;
                    if (nestingException.getCause() != null)
                        nested = (Exception) nestingException.getCause();
                }
                System.err.println( nested.getLocalizedMessage() );
                e.printStackTrace();
            }
            System.exit(1);
        }
    }

    /**
     * When no subcommand flag is set, the arguments are still parsed, nothing else happens, and
     * main exits with status 0.
     */
    public static void executeCommand(String[] args) throws Exception
    {
        DeployTool deployer = new DeployTool();
        deployer.cmdargs.parseArgs(args);

        String serverURL = deployer.arg_server.getValue();
        if (serverURL == null || "".equals(serverURL))
        {
            serverURL = DEFAULT_URL;
        }

        if (!serverURL.endsWith("/"))
        {
            serverURL = serverURL + "/";
        }

        if (deployer.opt_deploy.getValue())
        {
            deploy(deployer, serverURL);
        }
        else if (deployer.opt_undeploy.getValue())
        {
            undeploy(deployer, serverURL);
        }
        else if (deployer.opt_list.getValue())
        {
            list(deployer, serverURL);
        }
    }

    /**
     * Login and the file's data handler are both set up before the file name is checked, so an
     * unrecognized name fails only after the server has been contacted.
     */
    private static void deploy(DeployTool deployer, String serverURL)
        throws Exception
    {
        DeploymentService deployService = createDeployService(deployer, serverURL);
        String fileName = deployer.arg_file.getValue();
        String fileArg = deployer.arg_ws_name.getValue();
        boolean overwrite = deployer.opt_overwrite.getValue();

        // Wraps the local file so the proxy can send its contents as an attachment with the deploy
        // call.
        DataHandler dataHandler =
            DataHandlerFactory.createDataHandler(new TrackedFileDataSource(fileName));

        // A web app is picked by its ".war" suffix; a web service by ".wsar" in the name. A name
        // matching neither prints usage, after login has already happened.
        if (fileName.endsWith(".war"))
        {
            System.out.println(resources.msg("deploytool.deploying.webapp", fileArg));
            try
            {
                DeploymentInfo info =
                     deployService.deployRemoteWebApp( fileArg,
                     dataHandler, overwrite);
                System.out.println(resources.msg("deploytool.deploy.webapp.success",
                                                 info.getName()));
            }
            catch (DeploymentException e)
            {
                // The error is reported here with the name, then rethrown so main also prints it
                // and exits with 1.
                System.err.println(resources.msg("deploytool.deploy.webapp.error",
                                                 fileArg,
                                                 e.getLocalizedMessage()));
                throw e;
            }
        }
        else if (fileName.indexOf(".wsar") > 0)
        {
            // ".wsar" must come after at least one character, and any name ending ".war" is caught
            // first, so "svc.wsar.war" deploys as a web app.
            System.out.println(resources.msg("deploytool.deploying.service", fileArg));
            try
            {
                String transport = deployer.opt_transport.getValue();

                TransportInfo[] transInfo;
                // A blank transport sends an empty array rather than null, so the server always
                // gets an array.
                if( StringUtils.isNullOrEmpty(transport, true))
                {
                    transInfo = new TransportInfo[0];
                }
                else
                {
                    transInfo = new TransportInfo[1];
                    transInfo[0] = new TransportInfo();

                    int sepIndex = transport.indexOf(':');
                    if (sepIndex <= 0)
                    {
                        // IllegalArgumentException is not caught by the DeploymentException
                        // handler below, so it reaches main's generic branch and its stack trace
                        // is printed.
                        throw new IllegalArgumentException(
                            resources.msg("deploytool.deploy.invalid_transport"));
                    }

                    String protocol = transport.substring(0, sepIndex).toUpperCase();
                    transInfo[0].setTransportType(
                        TransportType.fromString(protocol));
                    transInfo[0].setTransportMetaData(transport.substring(sepIndex+1));
                }

                DeploymentInfo info =
                    deployService.deployRemoteWebService(fileArg,
                                                         dataHandler,
                                                         overwrite,
                                                         transInfo);

                System.out.println(resources.msg("deploytool.deploy.service.success",
                                                 info.getName()));
            }
            catch (DeploymentException e)
            {
                System.err.println(resources.msg("deploytool.deploy.service.error",
                                                 fileArg,
                                                 e.getLocalizedMessage()));
                throw e;
            }
        }
        else
        {
            // Usage printing may rethrow the parser's own exception, which then ends the run with
            // status 1.
            deployer.cmdargs.printUsage("");
        }
    }

    /**
     * Prints a header with the application count and server URL, then one tab-indented "name
     * [enabled]" or "name [disabled]" line per application, in the order the server returns them.
     */
    private static void list(DeployTool deployer, String serverURL)
        throws Exception
    {
        DeploymentService deployService = createDeployService(deployer, serverURL);
        ApplicationInfo[] infoList  = deployService.getDeployedApplications();

        System.out.println( resources.msg( "deploytool.list.services",
                                           new Integer(infoList.length),
                                           serverURL));
        for (int i = 0; i < infoList.length; i++)
        {
            ApplicationInfo info = infoList[i];
            String enabledness = info.isEnabled()
                                 ? resources.msg( "enabled" )
                                 : resources.msg( "disabled" );
            System.out.println( "\t" + info.getName() +
                                " [" + enabledness + "]" );
        }
    }

    /**
     * Makes an authentication proxy, registers the login fault type, logs in, and wraps the
     * logged-in proxy for reuse by the deployment proxy.
     */
    private static Authenticator login( DeployTool deployer,
                                        String serverURL )
        throws Exception
    {
        CCAuthenticate ccAuth =
            (CCAuthenticate)createProxy(serverURL,
                                        LOGIN_APP_NAME,
                                        CCAuthenticate.class);

        // Add a type mapping for our authentication exception.  Having this
        // explicit type mapping allows us to pick up the exceptions message
        // and display that to the user
        DynSoapProxy dyn = (DynSoapProxy) ccAuth;
        // The proxy is cast to DynSoapProxy to reach the JAX-RPC Service behind it, since the
        // CCAuthenticate interface does not give access to it.
        Service service = dyn.getApplicationContext().getService();
        TypeMappingRegistry registry = service.getTypeMappingRegistry();
        // the cc-authenticate WSDL's operations are literal: their type mapping is the one of encoding ""
        TypeMapping mapping =
           registry.getTypeMapping( "" );
        String ns = "http://www.jalmedex.com/capeconnect/40/cc-authenticate.xsd";

        // Only the class-to-QName pairing is given here; both factory arguments are null.
        mapping.register( CCAuthenticateException.class,
            new QName( ns, "CCAuthenticateException"), null, null );

        // A failed login throws here, so no CCAuthenticator is ever made for a rejected login.
        ccAuth.login(deployer.arg_username.getValue(),
                     deployer.arg_password.getValue());
         
        return new CCAuthenticator(ccAuth);
    }

    /**
     * A web service name takes precedence over a web application name; with neither, nothing is
     * undeployed or printed, though login has already happened.
     */
    private static void undeploy(DeployTool deployer, String serverURL)
        throws Exception
    {
        DeploymentService deployService = createDeployService(deployer,
                                                              serverURL);

        if (deployer.arg_ws_name.getValue() != null)
        {
            deployService.undeployWebService(
                deployer.arg_ws_name.getValue());

            System.out.println(resources.msg("deploytool.undeploy.service.success",
                                             deployer.arg_ws_name.getValue()));
        }
        else if (deployer.arg_war_name.getValue() != null)
        {
            deployService.undeployWebApp(
                deployer.arg_war_name.getValue());

            System.out.println(resources.msg("deploytool.undeploy.webapp.success",
                                             deployer.arg_war_name.getValue()));
        }
    }

    /**
     * Each call logs in again, and each subcommand calls this exactly once, so every run makes one
     * login.
     */
    private static DeploymentService createDeployService( DeployTool deployer,
                                                          String serverURL )
        throws Exception
    {
        Authenticator authenticator = login(deployer, serverURL);
        // The returned proxy implements both DynSoapProxy, for configuration, and
        // DeploymentService, which is returned at the end.
        DynSoapProxy deploy =
            ( DynSoapProxy )createProxy(serverURL,
                                        APP_NAME,
                                        DeploymentService.class);

        // Augment the type mapping with the deployment types and the
        // deployment error
        deploy.setAuthenticator(authenticator);
        // Credentials are set on the proxy as well as the authenticator from login.
        deploy.setCallerCredentials( deployer.arg_username.getValue(),
                                     deployer.arg_password.getValue().toCharArray() );
        // Mappings are added to the service's registry after the proxy is built but before any
        // remote call, so results and faults can be mapped to these classes.
        Service service = deploy.getApplicationContext().getService();
        TypeMappingRegistry registry = service.getTypeMappingRegistry();
        // the cc-deploy WSDL's operations are literal: their type mapping is the one of encoding ""
        TypeMapping mapping =
            registry.getTypeMapping( "" );
        String ns = "http://www.jalmedex.com/capeconnect/40/cc-deploy.xsd";
        // Each array type gets its own "ArrayOf..." QName, next to the mapping for its element
        // type.
        mapping.register( ApplicationInfo.class,
                          new QName( ns, "ApplicationInfo"), null, null );
        mapping.register( ApplicationInfo[].class,
                          new QName( ns, "ArrayOfApplicationInfo"), null, null );
        mapping.register( DeploymentInfo.class, new QName( ns, "DeploymentInfo"), null, null );
        // Mapping the fault type lets main read the server's message from DeploymentException
        // instead of a generic remote fault.
        mapping.register( DeploymentException.class,
                          new QName( ns, "DeploymentException"), null, null );
        mapping.register( String[].class,
                          new QName( ns, "ArrayOfstring"), null, null );

        mapping.register( TransportInfo.class, new QName( ns, "TransportInfo"), null, null );
        mapping.register( TransportInfo[].class,
                          new QName( ns, "ArrayOfTransportInfo"), null, null );
        mapping.register( TransportType.class,
                          new QName( ns, "TransportType"), null, null );

        return (DeploymentService )deploy;
    }

    /**
     * Builds a proxy for the given interface from the WSDL at the service URL plus "?wsdl",
     * targeting the service URL itself.
     */
    private static Object createProxy( String serverURL,
                                       String appName,
                                       Class proxyInterface )
        throws Exception
    {
        // A malformed server URL throws here, before any remote call, and reaches main's generic
        // branch.
        URL endpoint = new URL(serverURL + appName);
        URL wsdl = new URL(serverURL + appName + "?wsdl");

        Object retVal =
            ConcreteProxyFactory.createProxy(proxyInterface,
                                             appName,
                                             wsdl,
                                             null,
                                             endpoint.toExternalForm());

        return retVal;
    }

}
