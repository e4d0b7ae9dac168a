/*
 * Command-line client that deploys, undeploys and lists applications on a server through a remote
 * deployment service reached by SOAP proxies. At class load, a static initializer registers the
 * option tokens and initializes SSL. main parses the arguments, normalizes the server URL and runs
 * the first selected action. Every action goes through createDeployService, which logs in with the
 * user name and password and then builds a deployment proxy carrying that authenticator and the
 * caller credentials. Proxies are built from local WSDL and descriptor files plus an endpoint made
 * of the server URL and an application name.
 */
package com.jalmedex.capeconnect.tools;

import com.jalmedex.capeconnect.security.authentication.CCAuthenticate;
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

import java.io.File;
import java.net.URL;
import java.rmi.RemoteException;

import javax.activation.DataHandler;

public final class DeployTool
{
    /**
     * deployToolClass still holds its default null when this initializer runs, so the class is
     * looked up once through classForName and cached in that field.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(DeployTool.deployToolClass == null ? (deployToolClass = classForName("com.jalmedex.capeconnect.tools.DeployTool")) : DeployTool.deployToolClass);

    private static final String VERSION_INFO = "DeployTool v1.0";
  
    public static final String LOGIN_APP_NAME = "cc-authenticate";

    public static final String APP_NAME = "cc-deploy";

    public static final String DEFAULT_URL = 
                              "http://localhost:8000/ccx/";
  
    /**
     * Shared parser: the static block registers every token below with it, and the actions read
     * their values after parseArgs in main.
     */
    final static DeployToolSettings cmdargs = new DeployToolSettings("DeployTool");

    final static StringToken arg_server =
        new StringToken("s", "server URL", "", 0, DEFAULT_URL);

    final static BooleanToken opt_deploy =
        new BooleanToken("deploy", "Deploy a WAR or web service", "", 2, false);

    final static BooleanToken opt_export =
        new BooleanToken("export", "Export a deployed web service as a WSAR", "", 2, false);

    final static BooleanToken opt_list =
        new BooleanToken("list", "List deployed applications", "", 2, false);

     final static BooleanToken opt_undeploy =
        new BooleanToken("undeploy", "Undeploy a WAR or web service", "", 2, false);

    final static StringToken arg_file =
        new StringToken("f", "File name (.wsar or .war)", "", 0, null);

    final static StringToken arg_ws_name =
        new StringToken("ws", "Web service name", "", 0, null);

    final static StringToken arg_war_name =
        new StringToken("war", "Web application name", "", 0, null);

    final static StringToken arg_username = 
        new StringToken("u", "User name", "", 32, null);

    final static StringToken arg_password = 
        new StringToken("p", "User password", "", 32, null);

    final static BooleanToken opt_overwrite =
        new BooleanToken("o", "overwrite existing applications", "", 2, false);

    final static StringToken opt_transport = 
        new StringToken("t", "Transport endpoint (e.g. http://localhost:8000/ccx/webService)", "", 0, null);
   

    static
    {
        // Registration happens at class load, so all tokens are known before main calls parseArgs.
        cmdargs.addToken(opt_deploy);
        cmdargs.addToken(opt_export);
        cmdargs.addToken(opt_transport);
        cmdargs.addToken(opt_undeploy);
        cmdargs.addToken(opt_list);
        cmdargs.addToken(arg_server);
        cmdargs.addToken(arg_file);
        cmdargs.addToken(arg_ws_name);
        cmdargs.addToken(arg_war_name);
        cmdargs.addToken(opt_overwrite);
        cmdargs.addToken(arg_username);
        cmdargs.addToken(arg_password);
        
        // Initialise SSL
        SSLUtils.initSSL();
    }

    public static void main(String[] args) throws Exception
    {
        try
        {
            cmdargs.parseArgs(args);

            // If no value was found for arg_server, set to the DEFAULT_URL
            String _serverURL = arg_server.getValue();
            if (_serverURL == null || "".equals(_serverURL))
                _serverURL = DEFAULT_URL;

            // Make sure serverURL ends in '/'
            if (!_serverURL.endsWith("/"))
                _serverURL = _serverURL + "/";

            // Only one action runs, checked in the order deploy, export, undeploy, list. With none
            // selected, the usage text is printed.
            if(opt_deploy.getValue())
            {
                deploy(_serverURL);
            }
            else if(opt_export.getValue())
            {
                export(_serverURL);
            }
            else if(opt_undeploy.getValue())
            {
                undeploy(_serverURL);
            }
            else if(opt_list.getValue())
            {
                list(_serverURL);
            }
            else
            {
                cmdargs.printUsage("");
            }

            // Exits with 0 on every path that does not throw, including usage output. Deploy prints
            // its own errors and rethrows them, so they exit with 1.
            System.exit(0);
        }
        catch (Exception e)
        {
            // For the three exception types below, holds the wrapped cause so that the user sees
            // the root message instead of a stack trace.
            Exception _nested = null;
            if (e instanceof com.jalmedex.capeconnect.services.deploy.DeploymentException)
            {
                DeploymentException _de = (DeploymentException) e;
                System.err.println(_de.getLocalizedMessage());
                _nested = (Exception) _de.getCause();
            }
            else if (e instanceof java.rmi.RemoteException)
            {
                RemoteException _re = (RemoteException) e;
                System.err.println(_re.getLocalizedMessage());
                // detail is the public field in which RemoteException keeps its wrapped exception.
                _nested = (Exception) _re.detail;
            }
            else if (e instanceof com.jalmedex.capeconnect.transport.TransportException)
            {
                TransportException _te = (TransportException) e;
                System.err.println(_te.getLocalizedMessage());
                _nested = (Exception) _te.getCause();           
            }
            
            if (_nested != null)
            {
                // A NestingException is unwrapped one more level when it has a cause. For example,
                // a RemoteException wrapping a NestingException wrapping an IOException prints the
                // IOException message.
                if (_nested instanceof com.jalmedex.utils.exception.NestingException)
                {
                    NestingException _ne = (NestingException) _nested;
                    if (_ne.getCause() != null)
                        _nested = (Exception) _ne.getCause();
                }
                System.err.println(_nested.getLocalizedMessage());
            }
            else
            {
                // Other exception types, and known types without a cause, get their message,
                // toString and a full stack trace.
                System.err.println(e.getLocalizedMessage() + ":" + e);
                e.printStackTrace();
            }
            System.exit(1);
        }
    }
  
    /**
     * Deploys the file named by -f, choosing web application or web service handling by its name.
     * The application name is the file name without its last extension.
     */
    private static void deploy(final String serverURL) throws Exception
    {
        DeploymentService _service = createDeployService(serverURL);

        // Get the filename from the input arguments
        final String _file = arg_file.getValue();

        // Derive the application name from the filename
        String _name = new File(_file).getName();
        // Example: "dist/orders.v2.war" gives "orders.v2". A name with no dot makes lastIndexOf
        // return -1, and substring then throws StringIndexOutOfBoundsException.
        _name = _name.substring(0, _name.lastIndexOf("."));
    
        // Do we overwrite any existing application of the same name?
        final boolean _overwrite = opt_overwrite.getValue();

        // Create data handler for this application
        DataHandler _dh = new DataHandler(new TrackedFileDataSource(_file));

        // Deploy WARs and Web services differently
        if (_file.endsWith(".war"))
        {
            System.out.println(resources.msg("deploytool.deploying.webapp", _name));

            try
            {
                DeploymentInfo _info = 
                    _service.deployRemoteWebApp(_name, _dh, _overwrite);
              
                System.out.println(resources.msg("deploytool.deploy.webapp.success", 
                    _info.getName()));
            }
            catch (DeploymentException e)
            {
                System.err.println(resources.msg("deploytool.deploy.webapp.error",
                   _name, e.getLocalizedMessage()));
                throw e;
            }
        }
        else if (_file.indexOf(".wsar") > 0)
        {
            System.out.println(resources.msg("deploytool.deploying.service", _name));

            try
            {
                String transport = opt_transport.getValue();
                TransportInfo[] transportInfo;
                // Without a -t value, an empty TransportInfo array is passed rather than null.
                if (StringUtils.isNullOrEmpty(transport, true))
                {
                    transportInfo = new TransportInfo[0];
                }
                else
                {
                    transportInfo = new TransportInfo[1];
                    transportInfo[0] = new TransportInfo();
                    int sepIndex = transport.indexOf(':');
                    if (sepIndex <= 0)
                    {
                        throw new IllegalArgumentException(
                            resources.msg("deploytool.deploy.invalid_transport"));
                    }
                    String protocol = transport.substring(0, sepIndex).toUpperCase();
                    transportInfo[0].setTransportType(TransportType.fromString(protocol));
                    transportInfo[0].setTransportMetaData(transport.substring(sepIndex+1));
                }

                DeploymentInfo _info =
                    _service.deployRemoteWebService(_name, _dh, _overwrite, transportInfo);

                System.out.println(resources.msg("deploytool.deploy.service.success",
                     _info.getName()));
            }
            catch (DeploymentException e)
            {
                System.err.println(resources.msg("deploytool.deploy.service.error",
                   _name, e.getLocalizedMessage()));
                throw e;
            }
        }
        else
        {
            // A file that neither ends in .war nor contains .wsar only prints usage, so main still
            // exits with status 0.
            cmdargs.printUsage("");
        }
    }

    private static void export(final String serverURL) throws Exception
    {
        createDeployService(serverURL);
    }

    /**
     * Prints the number of deployed applications and the server URL, then one tab-indented line
     * per application, such as "orders [enabled]", with the localized enabled or disabled word.
     */
    private static void list(final String serverURL) throws Exception
    { 
        DeploymentService _service = createDeployService(serverURL);

        // Show all services
        ApplicationInfo[] _apps = _service.getDeployedApplications();
        
        // Display the current applications 
        System.out.println(resources.msg("deploytool.list.services", 
                new Integer(_apps.length), serverURL));
        for (int i = 0; i < _apps.length; i++)
        {
            ApplicationInfo _app = _apps[i];
            String _enabled = _app.isEnabled() ? resources.msg("enabled") 
                    : resources.msg("disabled");
            System.out.println("\t" + _app.getName() + " [" + _enabled + "]");
        }
    }
    
    /**
     * Creates a proxy to the cc-authenticate application and logs in with the -u and -p values.
     * The returned CCAuthenticator wraps that logged-in proxy so it can be attached to other
     * proxies.
     */
    private static Authenticator login(String serverURL) throws Exception
    {
        // Login to cc-authenticate
        CCAuthenticate _authenticate = (CCAuthenticate) createProxy(serverURL, LOGIN_APP_NAME, ccAuthenticateClass == null ? (ccAuthenticateClass = classForName("com.jalmedex.capeconnect.security.authentication.CCAuthenticate")) : ccAuthenticateClass);
        _authenticate.login(arg_username.getValue(), arg_password.getValue());
        return new CCAuthenticator(_authenticate);
    }
    
    /**
     * The web service name takes precedence over the web application name. When neither -ws nor
     * -war is given, nothing is undeployed and no message is printed.
     */
    private static void undeploy(final String serverURL) throws Exception
    {
        DeploymentService _service = createDeployService(serverURL);

        // Delete the web service
        if(arg_ws_name.getValue() != null)
        {
            _service.undeployWebService(arg_ws_name.getValue());
            System.out.println(resources.msg("deploytool.undeploy.service.success",
                arg_ws_name.getValue()));
        }
        
        // Delete the web app
        else if(arg_war_name.getValue() != null)
        {
            _service.undeployWebApp(arg_war_name.getValue());
            System.out.println(resources.msg("deploytool.undeploy.webapp.success",
                arg_war_name.getValue()));
        }
    }
    
    /**
     * Each call logs in afresh before building the cc-deploy proxy, because the authenticator must
     * exist before it is attached. The proxy is cast to DynSoapProxy to set the authenticator and
     * credentials, then handed back as a DeploymentService.
     */
    private static DeploymentService createDeployService(String serverURL) throws Exception
    {
        // Initialize the authenticator
        Authenticator _authenticator = login(serverURL);
    
        // Initialize the tools deployment service 
        DynSoapProxy _deploy = (DynSoapProxy) 
          createProxy(serverURL, APP_NAME, deploymentServiceClass == null ? (deploymentServiceClass = classForName("com.jalmedex.capeconnect.services.deploy.DeploymentService")) : deploymentServiceClass);
        _deploy.setAuthenticator(_authenticator);
        _deploy.setCallerCredentials(arg_username.getValue(), arg_password.getValue().toCharArray());
          
        return (DeploymentService) _deploy;
    }
    
    private static Object createProxy(String serverUrl, String appName,
        Class proxyInterface) throws Exception
    {
        // serverUrl must already end in '/', as main ensures, because the endpoint is simply the
        // server URL followed by the application name.
        URL _url = new URL(serverUrl + appName);
        // Both files are resolved against the working directory. For "cc-deploy" they are
        // webservices/cc-deploy/cc-deploy.wsdl and webservices/cc-deploy/ws-application.xml.
        File _appDescrFile = getAppDescrFile(appName);
        File _wsdlFile = getWSDLFile(appName);
        return ConcreteProxyFactory.createProxy(proxyInterface,
                appName, _wsdlFile.toURL(), _appDescrFile.toURL(),
                _url.toExternalForm());
    }

    private static File getWebServiceDir(String appName)
    {
        return new File("webservices" + File.separator + appName);
    }

    private static File getWSDLFile(String appName)
    {
        return new File(getWebServiceDir(appName), appName + ".wsdl");
    }

    private static File getAppDescrFile(String appName)
    {
        return new File(getWebServiceDir(appName), "ws-application.xml");
    }

    /**
     * Prints product and tool version lines, then the generic option usage, then the localized
     * per-action usage lines, all on standard error.
     */
    private static class DeployToolSettings extends ApplicationSettings
    {
        public DeployToolSettings(String name)
        {
            super(name);
        }

        public void printUsage(String reason) throws Exception
        {
            ProductInfo _info = ProductInfo.loadProductIdent();
            System.err.println(_info.getFullVersionInfo());
            System.err.println(VERSION_INFO);
            super.printUsage(reason);
            System.err.println(resources.msg("deploytool.usage.deploy"));
            System.err.println(resources.msg("deploytool.usage.undeploy"));
            System.err.println(resources.msg("deploytool.usage.list"));
        }
    }

    /**
     * Class lookup caches, each filled the first time its expression in this class needs it.
     */
    static Class deployToolClass;

    static Class ccAuthenticateClass;

    static Class deploymentServiceClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so this can be called
     * from field initializers and other expressions that cannot throw checked exceptions.
     */
    static Class classForName(String className) {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }

}
