package com.jalmedex.capeconnect.webconsole.servlet;

import com.jalmedex.capeconnect.security.authentication.CCAuthenticate;
import com.jalmedex.capeconnect.services.config.ConfigService;
import com.jalmedex.capeconnect.services.deploy.DeploymentService;
import com.jalmedex.capeconnect.services.info.InformationService;
import com.jalmedex.capeconnect.services.manage.ManagementService;
import com.jalmedex.capeconnect.services.useradmin.UserAdminService;
import com.jalmedex.capeconnect.soap.proxy.ConcreteProxyFactory;
import com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator;
import com.jalmedex.capeconnect.soap.proxy.authenticator.CCAuthenticator;
import com.jalmedex.capeconnect.soap.proxy.authenticator.HttpBasicAuthenticator;
import com.jalmedex.capeconnect.soap.proxy.dynamic.DynSoapProxy;
import com.jalmedex.capeconnect.webconsole.utils.ProxyHelper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.exception.NestingException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Handle session processing for the Cape Clear Connect Administrator's Web Console.
 *
 */
public class SessionController extends HttpServlet {

	private static final Logger logger = LogControl.getLogger(SessionController.class);

	private static final String INDEX_URL = "/index";
	private static final String LOGIN_ACTION = "login";
	private static final String LOGOUT_ACTION = "logout";
	private static final String USERNAME_PARM = "username";
	private static final String PASSWORD_PARM = "password";
	private static final String BASIC = "BASIC";
	private static final String CAPE = "CAPE";

	/** 
	 * Initialize servlet.
	 */
	public void init (ServletConfig config) throws ServletException {
	    super.init(config);
	}


	/** 
	 * Cleanup resources.
	 */
	public void destroy () {
	}


	/** 
	 * Dispatch GET request.
	 */
	public void doGet (HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {

		// GET and POST are handled the same way, so login and logout also work from links.
		doPost(request, response);
	}


	/** 
	 * Dispatch POST request.
	 */
	public void doPost (HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {

		// No session is created here; only a login request creates one.
		HttpSession _session = request.getSession(false);
		String _page = request.getParameter("page");

		if (_page != null) {

			if (LOGIN_ACTION.equals(_page)) {
				doLogin(request, response);

			} else if (LOGOUT_ACTION.equals(_page)) {
				doLogout(_session, request, response);

			} else {
				dispatchRequest(request, response, _session, _page);
			}

		} else {

			if (_session != null) {
				_session.invalidate();
			}

			// A request with no page parameter always ends any session and sends the browser to
			// the login page.
			forceBrowserLogout(response, "");
		}
	}


	/**
	 * Create an authenticator backed by the Cape Clear authentication service.
	 */
	private Authenticator createCapeAuthenticator(String baseURL, String appName, String appDirName) throws ServletException {
		Object _proxy = createProxy(CCAuthenticate.class, baseURL + appName, appDirName);
		return new CCAuthenticator((CCAuthenticate) _proxy);
	}
	

	/**
	 * Authenticate the user, store the proxy helper and plugin flags in the
	 * session and forward to the index page.
	 */
	private void doLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {

		String _username = request.getParameter(USERNAME_PARM);
		String _password = request.getParameter(PASSWORD_PARM);
		HttpSession _oldSession = request.getSession(false);
		if (_oldSession != null) {
			_oldSession.invalidate();
		}
		HttpSession _session = request.getSession(true);

		try {
			ProxyHelper _helper = createProxyHelper();
			Authenticator _authenticator = _helper.getAuthenticator();
			_authenticator.init(_username, _password.toCharArray());
			_authenticator.login();

			// The helper is stored only after login() returns, so a failed login never leaves a
			// usable helper in the session.
			_session.setAttribute("_proxyHelper", _helper);

			_session.setAttribute("security_error", "security_error");

			String strPluginMarker = "plugin-";
			String strPluginName = null, pluginValue = null;
			String strBaseDir = "/WEB-INF/services/";
			String _desc = null; File filePluginDir = null;
			String strTrue = "1", strFalse = "0";
			
			// search to see if cc-router-manager exists here
			try {
				
				strPluginName = "cc-router-manager";
				// search based on servlet context
					
				// build path to the plugin's services directory
				pluginValue = strBaseDir + strPluginName;

				// build fully qualified file name for presence verification
				_desc = getServletContext().getRealPath(pluginValue);
				// getRealPath can return null when the application is not unpacked, and then new
				// File throws NullPointerException. The catch below turns that into flag "0".
				filePluginDir = new File(_desc);
						    
				// verify directory existence
				if (filePluginDir.exists()) 
					pluginValue = strTrue;
				else
					pluginValue = strFalse;
						
				// save plugin flag
				_session.setAttribute(strPluginMarker + strPluginName, pluginValue);
			}
			catch (Exception e) {
				// problem during search, default to false (not supported)
				_session.setAttribute(strPluginMarker + strPluginName, strFalse);
			}
			
			// search to see if the entitlements plugin is present
			try {
				// The flag is stored as "plugin-cc-entitlements" = "1" or "0", the same form as
				// the router-manager flag.
				strPluginName = "cc-entitlements";
	            // search based on classpath
	            Class.forName("com.jalmedex.jpmorgan.entitlements.EntitlementsFactory");
	            // class found, plugin is available
	            _session.setAttribute(strPluginMarker + strPluginName, strTrue);
	        } catch (Exception e) {
	            // class not found, plugin is not available
	            _session.setAttribute(strPluginMarker + strPluginName, strFalse);
	        }
			

			dispatchRequest(request, response, _session, INDEX_URL);
		
		} catch (Exception e) {

			Throwable _th = e;

            if (logger.isDebugEnabled())
            	logger.debug("Error in doLogin()", e);

			// The cause is reported instead of the wrapper. If the wrapper has no cause, the error
			// is null and the login page shows no message.
			if (e instanceof NestingException) {
				NestingException _ne = (NestingException) e;
				_th = _ne.getCause();
			}

			// Something went wrong, so cleanup and pass the error to the JSP.
			if (_session != null) {
				_session.invalidate();
				_session = null;
			}

			request.setAttribute("error", _th);
			doLogout(_session, request, response);
		}
	}


	/** 
	 * Create helper that encapsulates Cape Clear connect proxy objects.
	 */
	private ProxyHelper createProxyHelper() throws ServletException {

		String _authentication = getServletContext().getInitParameter("server.authentication");

		// A blank setting means CAPE, and any value other than BASIC or CAPE also falls back to
		// CAPE.
		if (StringUtils.isNullOrEmpty(_authentication, true)) {
			_authentication = CAPE;
		}

		String _baseURL = getServletContext().getInitParameter("baseURL");
		String _authSvc = getServletContext().getInitParameter("authSvcName");
		String _configSvc = getServletContext().getInitParameter("configSvcName");
		String _manageSvc = getServletContext().getInitParameter("manageSvcName");
		String _deploySvc = getServletContext().getInitParameter("deploySvcName");
		String _useradminSvc = getServletContext().getInitParameter("useradminSvcName");
		String _infoSvc = getServletContext().getInitParameter("infoSvcName");

		Authenticator _authenticator = null;

		// Only HTTP/BASIC and CAPE are supported.
		if (BASIC.equals(_authentication)) {
			_authenticator = new HttpBasicAuthenticator();

		} else if (CAPE.equals(_authentication)) {
			_authenticator = createCapeAuthenticator(_baseURL, _authSvc, "cc-authenticate");

		} else {
			// Defaulting to CAPE authentication...
			_authenticator = createCapeAuthenticator(_baseURL, _authSvc, "cc-authenticate");
		}

		// Service URLs are the base URL and service name joined with no separator, so any slash
		// must already be in the init parameters.
		ConfigService _configProxy = (ConfigService) createProxy(ConfigService.class, _baseURL + _configSvc, "cc-config");
		((DynSoapProxy) _configProxy).setAuthenticator(_authenticator);

		ManagementService _manageProxy = (ManagementService) createProxy(ManagementService.class, _baseURL + _manageSvc, "cc-manage");
		((DynSoapProxy) _manageProxy).setAuthenticator(_authenticator);

		DeploymentService _deployProxy = (DeploymentService) createProxy(DeploymentService.class, _baseURL + _deploySvc, "cc-deploy");
		((DynSoapProxy) _deployProxy).setAuthenticator(_authenticator);

		UserAdminService _useradminProxy = (UserAdminService) createProxy(UserAdminService.class, _baseURL + _useradminSvc, "cc-useradmin");
		((DynSoapProxy) _useradminProxy).setAuthenticator(_authenticator);

		InformationService _infoProxy = (InformationService) createProxy(InformationService.class, _baseURL + _infoSvc, "cc-info");

		URL _serverURL = null;

		try {
			// The base URL is parsed only after the proxies are built. A malformed value becomes a
			// ServletException, which a login reports through the logout page.
			_serverURL = new URL(_baseURL);

		} catch (MalformedURLException e) {
			throw new ServletException(e);
		}

		return new ProxyHelper(_configProxy, _manageProxy, _deployProxy, _useradminProxy, _infoProxy, _authenticator, _serverURL);
	}


	/**
	 * Return if the given session is valid or not.
	 *
	 * @param session The HTTP session.
	 * @return boolean True if the given session is valid, otherwise false.
	 */
	private boolean isValidSession(HttpSession session) {

		if (session == null) {
			return false;
		}

		return true;
	}

	/**
	 * Terminate the session and push user to login page. Optionally
	 * pass back an error from the service.
	 *
	 * @param session The HTTP session.
	 * @throws IOException if the response cannot be written.
	 */
	private void doLogout(HttpSession session, HttpServletRequest request, HttpServletResponse response) throws IOException {

		if (session != null) {

			ProxyHelper _helper =  (ProxyHelper) session.getAttribute("_proxyHelper");
			Authenticator _authenticator = _helper != null ? _helper.getAuthenticator() : null;

			// Only the Cape authenticator has a server-side logout. HTTP BASIC sessions are just
			// invalidated.
			if (_authenticator instanceof CCAuthenticator) {

				CCAuthenticator _authProxy = (CCAuthenticator) _authenticator;

				try {
					_authProxy.logout();

				} catch (Exception e) {
					// A failed remote logout is logged and ignored so the local session is still
					// invalidated.
					logger.error(e.getLocalizedMessage(), e);
				}
			}

			session.invalidate();
		}

		Exception _error = (Exception) request.getAttribute("error");
		String _message = "";

		if (_error != null) {
			_message = _error.getLocalizedMessage();
		}

		forceBrowserLogout(response, _message);
	}


	/** 
	 * Create a Cape Clear Connect proxy.
	 */
	private Object createProxy(Class proxyIntf, String serverURL, String appName) throws ServletException {

		Object _result = null;

		try {

			// Each proxy reads its descriptor and WSDL from /WEB-INF/services/<appName>/. For
			// "cc-config" these are ws-application.xml and cc-config.wsdl there.
			String _desc = getServletContext().getRealPath("/WEB-INF/services/" + appName + "/ws-application.xml");
			String _wsdl = getServletContext().getRealPath("/WEB-INF/services/" + appName + "/" + appName + ".wsdl");
			
			URL _descURL = new File(_desc).toURL();
			URL _wsdlURL = new File(_wsdl).toURL();

			_result = ConcreteProxyFactory.createProxy(proxyIntf, appName, _wsdlURL, _descURL, serverURL);

		} catch (Exception e) {
			throw new ServletException(e);
		}

		return _result;
	}


	/**
	 * Set headers for retrieving pages to prevent the
	 * browser from caching the page.
	 */
	private void setHeaders(HttpServletResponse response) {

		response.setContentType("text/html");
		response.setHeader("Cache-Control", "no-cache, post-check=0, pre-check=0");
		response.setHeader("Pragma", "no-cache");
		// A date in the past makes the page count as already expired.
		response.setHeader("Expires", "Thu, 01 Dec 1994 16:00:00 GMT");
	}


	/**
	 * Forward the given request to the given page.
	 *
	 * @param request The HTTP request.
	 * @param response The HTTP response.
	 * @param session The HTTP session.
	 * @param page The JSP page to which to forward.
	 */
	private void dispatchRequest(final HttpServletRequest request, final HttpServletResponse response,
		final HttpSession session, final String page) throws IOException {

		// The session check comes before the page check, so a request without a session is sent to
		// the login page whatever page it names.
		if (!isValidSession(session)) {
			doLogout(session, request, response);

		} else if (!isPublicPage(page)) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);

		} else {

			setHeaders(response);
			// The page name gets ".jsp" appended, so "index" forwards to "/index.jsp".
			final RequestDispatcher _dispatcher = getServletContext().getRequestDispatcher("/" + page + ".jsp");

			try {
				AccessController.doPrivileged(new PrivilegedExceptionAction() {

					public Object run() throws IOException, ServletException {
						_dispatcher.forward(request, response);
						return null;
				   	}
				});

			} catch (PrivilegedActionException e) {
				// A ServletException is unwrapped to its root cause so the login page shows the
				// underlying message rather than the wrapper's.
				Throwable _nested = e.getException();

				if (_nested instanceof ServletException) {
					ServletException _servletError = (ServletException) _nested;

					Throwable _root = _servletError.getRootCause();

					if (_root != null) {
						_nested = _root;
					}
				}

				logger.error("dispatchRequest() page=" + page, _nested);

				request.setAttribute("error", _nested);
				doLogout(session, request, response);
			}
		}
	}


	/**
	 * Return true if the given page resolves to a location inside the web
	 * application root and outside its WEB-INF and META-INF directories.
	 */
	private static boolean isPublicPage(String page) {

		// Normalises the path the way a container would before checking it: backslashes become
		// slashes, ";params" are cut from each segment, and empty and "." segments are skipped.
		// For example "a/../WEB-INF;x/web" reduces to [WEB-INF, web] and is refused, and "../x" is
		// refused because ".." climbs above the root.
		String[] _segments = page.replace('\\', '/').split("/");
		List _path = new ArrayList();

		for (int i = 0; i < _segments.length; i++) {
			String _name = _segments[i];
			int _semi = _name.indexOf(';');

			if (_semi >= 0) {
				_name = _name.substring(0, _semi);
			}

			if (_name.length() == 0 || ".".equals(_name)) {
				continue;
			}

			if ("..".equals(_name)) {
				if (_path.isEmpty()) {
					return false;
				}
				_path.remove(_path.size() - 1);
			} else {
				_path.add(_name);
			}
		}

		// An empty or all-dot page resolves to the application root, which counts as public.
		if (_path.isEmpty()) {
			return true;
		}

		// Only the first resolved segment matters, compared without case, so "web-inf/x" is
		// refused as well.
		String _first = (String) _path.get(0);
		return !"WEB-INF".equalsIgnoreCase(_first) && !"META-INF".equalsIgnoreCase(_first);
	}


	/**
	 * Force the session to login page and pass an error message.
	 */
	private void forceBrowserLogout(HttpServletResponse response, String message) throws IOException {

		// Newlines become spaces so the message stays on one line inside the generated script
		// string.
		String _msg = StringUtils.replaceString(message, "\n", " ", true);

		PrintWriter _out = response.getWriter();
		StringBuffer _sb = new StringBuffer();
		_sb.append("<Html>\n");
		_sb.append("<Head>\n");
		_sb.append("<script language=\"javascript\">\n");
		_sb.append("function sessionExpired() {\n");
		// With no message the browser goes to the plain login page, and otherwise the message is
		// passed as the error query parameter.
		if (StringUtils.isNullOrEmpty(_msg, true))
			_sb.append("window.top.document.location.href=\"login.jsp\"");
		else
			// encode the message so it cannot break out of the script string
			_sb.append("window.top.document.location.href=\"login.jsp?error=" + URLEncoder.encode(_msg, "UTF-8") + "\"");
		_sb.append("\n}\n");
		_sb.append("sessionExpired();\n");
		_sb.append("</script>\n");
		_sb.append("</Head>\n");
		_sb.append("</Html>\n");
		_out.println(_sb.toString());
	}
}
