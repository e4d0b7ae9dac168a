package com.jalmedex.capeconnect.call.ejb.helpers;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.exception.BadRequestException;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.uri.WSCallUri;
import com.jalmedex.capeconnect.appmanager.AppManager;
import com.jalmedex.capeconnect.appmanager.data.AppDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.capeconnect.call.ejb.CallHelper;
import com.jalmedex.capeconnect.wsmanager.WebServiceManager;
import com.jalmedex.capeconnect.wsmanager.data.WSMessagePartNames;
import com.jalmedex.capeconnect.wsmanager.data.WSPortTypeOperation;
import com.jalmedex.capeconnect.wsmanager.utils.WSDescriptionParser;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueConfigLoader;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueHelperRegistry;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.invocation.AnyValue;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.invocation.InvocationResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.perf.timers.Timer;
import com.jalmedex.perf.timers.TimerManager;
import com.jalmedex.utils.ClassUtilities;
import com.jalmedex.utils.MethodFinder;
import com.jalmedex.xml.QName;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;
import com.orbware.config.properties.ConfigProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xml.sax.InputSource;

/**
 * Base class for call helpers that invoke a method on a bean instance by
 * reflection for an incoming WSCallRequest.  The arguments are converted
 * from the request parameters, and the bean is called with a classloader
 * built from the configured client libraries as context classloader.
 * The return value or the thrown error is wrapped in an InvocationResponse.
 */
public abstract class CallHelperBase implements CallHelper {
    /**
     * Debug flag name is "timers." plus this class name; when active, callBean and getArguments
     * start and stop timers.
     */
    private static final String TIMERS = "timers." +
                CallHelperBase.class.getName();
    private static final DebugFlag TIMING =
                DebugControl.getDebugFlag(TIMERS);

    /** CAPECONNECT specific classloader, the parent of any bean classloader. */
    public static final ClassLoader CAPECONNECT_CLASSLOADER =
        CCValue.CCVALUE_CLASSLOADER;

    /**
     * Resolved relative to a library directory, or looked up as an entry name inside a jar or zip
     * library.
     */
    private static final String HELPER_CONFIG_FILE =
        "META-INF/ccvalueconfig.xml";

    /**
     * Config property key for the singleton flag.
     */
    private static final String KEY_SINGLETON = "singleton";

    /**
     * Marker for an argument value that has not been assigned yet.
     */
    private static final Object UNSET_VALUE = new Object();

    /**
     * Our helper logger.
     */
    protected Logger logger;

    /** The bean name */
    protected final String beanName;

    /** Classloader constructed from the client libraries of the server
     * details or the CCValue classloader if no libraries specified.
     */
    protected ClassLoader beanClassLoader;

    /** Whether to use the service metadata to build method signatures. */
    private boolean useMetaData = true;

    /** If true then cache the bean instance and reuse for all calls
     * on this endpoint.
     */
    protected boolean singleton = false;

    /**
     * Created lazily under the lock on this in getBean, and only read or written when singleton is
     * true.
     */
    protected Object singletonBean;       // our singleton instance

    /** The config property data from the server details. */
    protected Properties configProps;

    /** A MethodFinder to find the method to invoke, and cache MethodSignature
     * info if available.
     */
    private MethodFinder methodFinder;

    /**
     * Create a new helper for the named bean.
     *
     * @param aBeanName       The bean we are calling.
     */
    public CallHelperBase(String aBeanName) {
        beanName = aBeanName;
        // One logger per helper class and bean, e.g. "a.b.SomeHelper#OrderBean".
        logger = LogControl.getLogger(getLoggerName(aBeanName));
    }

    /**
     * Set the useMetaData flag to use or not use any service metaData.
     */
    public void setUseMetaData(boolean useFlag) {
        useMetaData = useFlag;
    }

    /**
     * Get the useMetaData flag to use or not use any service metaData.
     */
    public boolean getUseMetaData() {
        return useMetaData;
    }

    /**
     * Initialize the helper with the libraries and config properties
     * of the server details.
     */
    public void init(ServerDetails serverDetails)
            throws CCException {
        if (logger.isDebugEnabled()) {
            logger.debug("Initializing with serverDetails=" + serverDetails);
        }
        // Without server details, the shared CAPECONNECT classloader is used and singleton keeps
        // its false default.
        if (serverDetails != null) {
            // first create the beanClassLoader from the client libraries
            File[] libraries = serverDetails.getClientLibraryList();
            // The classloader is built first, so a bad library name throws CCException before any
            // config property is applied.
            createBeanClassLoader(libraries);

            // now process other non-classloading related info
            configProps = serverDetails.getConfigProperties();
            parseConfigProperties(configProps);
        } else {
            createBeanClassLoader(null);
        }
    }

    /**
     * Get an appropriate logger name.
     */
    protected String getLoggerName(String beanName) {
        return getClass().getName() + "#" + beanName;
    }

    /**
     * Get the classloader to use for loading beans.
     */
    protected ClassLoader getBeanClassLoader() {
        return beanClassLoader;
    }

    /*
     * Parse the config property data.
     */
    public void parseConfigProperties(Properties props) {
        boolean isDebugEnabled = logger.isDebugEnabled();
        if (isDebugEnabled) {
            logger.debug("BeanName=" + beanName +
                         " - Parsing config property data: " + props);
        }
        // Tests the configProps field rather than the argument; when the field is null, singleton
        // is left unchanged.
        if (configProps == null) {
            return;
        }
        ConfigProperties cfgProps = new ConfigProperties(props);
        // A missing singleton key means a new bean instance per call.
        singleton = cfgProps.getBoolean(KEY_SINGLETON, false);
        if (isDebugEnabled) {
            logger.debug("BeanName=" + beanName + " - singleton=" + singleton);
        }
    }

    public void dispose() {
        // Only a loader built from libraries is dropped; the shared CAPECONNECT loader is never
        // removed from the CCValue cache. After this, invoke skips the context classloader switch.
        if (beanClassLoader != null &&
            beanClassLoader != CAPECONNECT_CLASSLOADER) {
            CCValueFactory.removeClassLoaderCache(beanClassLoader);
            beanClassLoader = null;
        }
    }

    /**
     * Call the bean as a privileged action, with the bean classloader
     * as the context classloader.
     */
    public InvocationResponse invoke(InvocationRequest request) {
        final WSCallRequest wsCallRequest = (WSCallRequest)request;
        // Runs privileged so the helper's own permissions cover changing the thread's context
        // classloader under a security manager.
        InvocationResponse response = (InvocationResponse)AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                boolean isDebugEnabled = logger.isDebugEnabled();
                ClassLoader oldContextClassLoader = null;
                Thread currentThread = Thread.currentThread();
                try {
                    // setup the classloader (if it is set)
                    if (beanClassLoader != null) {
                        // The previous loader is saved so the finally block can restore it on the
                        // same thread, even if callBean throws.
                        oldContextClassLoader =
                            currentThread.getContextClassLoader();
                        currentThread.setContextClassLoader(
                            beanClassLoader);

                        if (isDebugEnabled) {
                            logger.debug("Old context classloader=" +
                                oldContextClassLoader +
                                " New context classloader=" +
                                beanClassLoader);
                        }
                    }
                    return callBean(wsCallRequest);
                } finally {
                    // Restores only when a switch was made above; a null saved loader is restored
                    // as null.
                    if (beanClassLoader != null) {
                        currentThread.setContextClassLoader(
                            oldContextClassLoader);
                        if (isDebugEnabled) {
                            logger.debug("Reset context classloader to " +
                                oldContextClassLoader);
                        }
                    }
                }
            }
        });
        return response;
    }


    /**
     * Create the classloader to use for loading the implementation
     * bean class and any related classes such as helpers for
     * ccvalue.
     */
    protected void createBeanClassLoader(File[] libraries)
            throws CCException {
        boolean isDebugEnabled = logger.isDebugEnabled();
        // create the custom classloader if we have any libs
        if (libraries != null && libraries.length > 0) {
            // One URL per library; a single bad file name aborts with CCException and no loader is
            // created.
            URL[] libraryUrls = new URL[libraries.length];
            for (int i = 0; i < libraries.length; i++) {
                try {
                    libraryUrls[i] = libraries[i].toURL();
                    if (isDebugEnabled) {
                        logger.debug(
                            "Adding library to beanProxyClassLoader " +
                            libraryUrls[i]);
                    }
                } catch (MalformedURLException mue) {
                    logger.error("Cannot create URL for file " +
                        libraries[i].getAbsolutePath() + " : " +
                        mue.getMessage());
                    throw new CCException(
                        CCErrorCodeManager.ERROR_CONFIGURATION,
                        "Bad library file name : " +
                        libraries[i].getAbsolutePath());
                }
            }
            // The CAPECONNECT loader is the parent, so classes it can load, such as CCValue types,
            // are shared rather than loaded again from the libraries.
            beanClassLoader =
                new URLClassLoader(libraryUrls,
                                   CAPECONNECT_CLASSLOADER);
            if (isDebugEnabled) {
                logger.debug(
                    "Created beanProxyClassLoader=" + beanClassLoader);
            }

            // now load any ccvalue helpers from this classloader
            loadCCValueHelpers(beanClassLoader, libraries);
        } else {
            // No libraries means the shared loader is used, which dispose leaves alone.
            beanClassLoader = CAPECONNECT_CLASSLOADER;
            if (isDebugEnabled) {
                logger.debug("No libraries to create beanProxyClassLoader from");
            }
        }
    }

    /**
     * Register the ccvalue helpers defined in the helper config files
     * of the readable libraries.
     */
    protected void loadCCValueHelpers(ClassLoader cl, File[] files) {
        // to load any helper configuration files correctly, we need to
        // set the right contextLoader
        Thread currentThread = Thread.currentThread();
        ClassLoader contextCL =
            currentThread.getContextClassLoader();
        // Helper classes named in the config files must resolve through the bean loader, so it is
        // set as context loader for the registration and restored in finally.
        currentThread.setContextClassLoader(cl);

        try {
            // The registry is looked up per classloader, so helpers registered here belong to this
            // bean loader.
            CCValueHelperRegistry registry =
                CCValueHelperRegistry.getInstance(cl);
            CCValueConfigLoader loader = registry.getConfigLoader();
            // A null array is treated as empty.
            int len = (files == null) ? 0 : files.length;
            for (int i = 0; i < len; i++) {
                File file = files[i];
                // Unreadable libraries, and libraries without a helper config, are skipped
                // silently.
                if (file.canRead()) {
                    InputStream in = getHelperConfigFromLibrary(file);
                    if (in != null) {
                        loader.registerHelpersFromXml(new InputSource(in));
                    }
                }
            }
        } finally {
            // now reset the context loader
            currentThread.setContextClassLoader(contextCL);
        }
    }

    // look for and read the helper config from a library directory or archive
    protected InputStream getHelperConfigFromLibrary(File file) {
        String fileName = file.getName();
        InputStream result = null;
        try {
            // Only directories and names ending in ".jar" or ".zip" are searched; the suffix test
            // is case-sensitive, so "LIB.JAR" is skipped.
            if (file.isDirectory()) {
                File helperFile = new File(file, HELPER_CONFIG_FILE);
                if (helperFile.canRead()) {
                    result = new FileInputStream(helperFile);
                }
            } else if (fileName.endsWith(".jar") ||
                         fileName.endsWith(".zip")) {
                ZipFile zip = new ZipFile(file, ZipFile.OPEN_READ);
                try {
                    ZipEntry entry = zip.getEntry(HELPER_CONFIG_FILE);
                    if (entry != null) {
                        // The entry is copied into memory so the archive can be closed.
                        InputStream zin = zip.getInputStream(entry);
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        byte[] chunk = new byte[4096];
                        int n;
                        while ((n = zin.read(chunk)) != -1) {
                            buf.write(chunk, 0, n);
                        }
                        result = new ByteArrayInputStream(buf.toByteArray());
                    }
                } finally {
                    zip.close();
                }
            }
        } catch (IOException ioe) {
            // ignore as we just want it if we can get it, no error required
        }
        // Null when no config was found or any IOException occurred.
        return result;
    }

    /**
     * Get a bean instance, call the named method on it and wrap the
     * return value or the thrown error in an InvocationResponse.
     */
    protected InvocationResponse callBean(WSCallRequest request) {
        boolean isDebugEnabled = logger.isDebugEnabled();
        // The response is created first so that either the return value or the error ends up in
        // the same object.
        InvocationResponse result = ((InvocationRequest)request).createResponse();

        try {
            // Any failure from here on, including bean creation, is caught below and returned in
            // the response instead of being thrown.
            Object myBean = getBean();
            if (isDebugEnabled) {
                logger.debug("Got bean instance=" + myBean +
                             " id#=" + myBean.hashCode());
            }
            Class beanClass = myBean.getClass();

            // use the bean's classloader as the preferred classloader
            ClassUtilities.setPreferredClassLoader(
                beanClass.getClassLoader());

            // Look for the the method as specified in the MetaData.  It may
            // need to use different arguments names to the supplied names
            // which is why we include the original names.
            String appName = request.getApplicationName();
            String methodName = ((InvocationRequest)request).getMethodName();
            MethodFinder finder = getMethodFinder(appName, beanClass);
            MethodFinder.MethodCallInfo beanMethodInfo;
            try {
                // Get the types and names of the parameters being passed
                int argCount = ((InvocationRequest)request).getParameterCount();
                Class[] argTypes = new Class[argCount];
                String[] argNames = new String[argCount];
                // A null request parameter leaves both its type and name null at that index.
                for (int i = 0; i < argCount; i++) {
                    CCValue arg = (CCValue)request.getParameter(i);
                    if (arg != null) {
                        argTypes[i] = arg.getJavaType(beanClass.getClassLoader());
                        argNames[i] = arg.getName();
                    }
                }
                beanMethodInfo = finder.findMethod(methodName,
                                                   argNames,
                                                   argTypes,
                                                   1);
            } catch (NoSuchMethodException nsme) {
                // Converted to BadRequestException, which the outer catch then places into the
                // response.
                throw new BadRequestException(nsme.getMessage());
            }
            Method beanMethod = beanMethodInfo.getMethod();
            // Types chosen by the finder, one per method parameter; a null entry marks a parameter
            // with no matched request value.
            Class[] argTypes = beanMethodInfo.getArgTypes();

            // build the argument values for the method
            Object[] args = getArguments(beanMethod, argTypes, request);

            Timer invokeTimer = null;
            if (TIMING.isActive()) {
                invokeTimer =
                    TimerManager.start(CallHelperBase.class.getName() +
                                       ":invoke bean(" + beanClass.getName() +
                                       "." + methodName);
            }

            if (isDebugEnabled) {
                logger.debug(
                        "invoking method on bean with contextClassLoader=" +
                        Thread.currentThread().getContextClassLoader() +
                        ", capeconnectClassloader=" +
                        CAPECONNECT_CLASSLOADER + ", beanClassLoader=" +
                        myBean.getClass().getClassLoader());
            }
            Object returnValue = beanMethod.invoke(myBean, args);
            if (invokeTimer != null) {
                TimerManager.stop(invokeTimer);
            }
            // For void methods the response value is left unset; a null return from a non-void
            // method is still set.
            if (beanMethod.getReturnType() != Void.TYPE) {
                // set the returned object as the value of the response
                ((AnyValue)result).setObjectValue(returnValue);
                if (isDebugEnabled) {
                    if (returnValue == null) {
                        logger.debug("returnValue=null");
                    } else {
                        logger.debug("returnValue=" + returnValue +
                            ", type=" + returnValue.getClass().getName() +
                            ", isArray=" + returnValue.getClass().isArray());
                    }
                }
            }
        } catch (Throwable e) {
            Throwable error = e;

            // If the bean method itself threw an exception then unwrap
            // the original exception
            if (error instanceof InvocationTargetException) {
                // Unwrapped so the response carries the bean's own exception rather than the
                // reflection wrapper.
                error = ((InvocationTargetException)error).getTargetException();
            }

            // Errors are logged only when debug logging is enabled.
            if (isDebugEnabled) {
                logger.error("Error in CallHandler for " + beanName, error);
            }
            result.setThrowable(error);
            return result;
        } finally {
            // reset the preferred classloader
            ClassUtilities.setPreferredClassLoader(null);
        }
        return result;
    }

    /**
     * Get the arguments from the request
     */
    private Object[] getArguments(Method m, Class[] argTypes, WSCallRequest request)
        throws CCValueException, BadRequestException {
        boolean debugEnabled = logger.isDebugEnabled();
        String methodName = m.getName();

        // construct the argument array
        ClassLoader methodCL = m.getDeclaringClass().getClassLoader();
        // argTypes and the declared parameter types are indexed together, so the finder must
        // return one entry per method parameter.
        Class[] classes = m.getParameterTypes();
        Object[] args = new Object[argTypes.length];

        // only start the timers if timing is active
        Timer unmarshallTimer = null;
        Timer argTimer = null;
        boolean doTiming = TIMING.isActive();
        if (doTiming) {
            unmarshallTimer = TimerManager.start("unmarshalling arguments");
        }

        // Loop over each method argument, some of which may not have been
        // matched, and take the next request parameter for each matched one
        int argPos = 0;
        // argPos advances only for matched parameters, e.g. argTypes {String, null, int} takes
        // request parameters 0 and 1 for method parameters 0 and 2.
        for (int i = 0; i < args.length; i++) {
            if (doTiming) {
                argTimer = TimerManager.start("unmarshall arg "  + i);
            }
            // if the arg was matched with nothing, then dont process it
            if (argTypes[i] == null) {
                args[i] = null;
            } else {
                // we use an UNSET_VALUE object to determine if we assigned
                // a value to anything, just in case it is assigned null
                Object value = UNSET_VALUE;
                CCValue arg = (CCValue)request.getParameter(argPos++);
                // A null value passed for a primitive parameter makes Method.invoke throw
                // IllegalArgumentException, which is returned in the response.
                if (arg == null) {
                    // no ccvalue was sent for the argument, so use null
                    value = null;
                } else {
                    // see if the method expects a class that matches the
                    // actual value type, in which case we can do a simple
                    // assign
                    Class cls = arg.getJavaType(methodCL);
                    // A direct assignment needs the declared type to be the value's Java type or a
                    // supertype of it; otherwise getValueAs converts below.
                    boolean assignable = (cls != null) &&
                                classes[i].isAssignableFrom(cls);
                    if (assignable) {
                        value = arg.getValue();
                    }
                }
                // Comparing with UNSET_VALUE keeps a legitimate null from getValue from being
                // converted again.
                if (value == UNSET_VALUE) {
                    // otherwise convert the value to the expected class
                    value = arg.getValueAs(classes[i]);
                }
                args[i] = value;
                if (debugEnabled) {
                    logger.debug("Adding arg: type=(wanted=" +
                        classes[i].getName() + ",have=" +
                        (args[i] == null ? "[nullvalue]" : args[i].getClass().getName()) +
                        "), value=" + args[i]);
                }
            }
            if (argTimer != null) {
                TimerManager.stop(argTimer);
                argTimer = null;
            }
        }
        if (unmarshallTimer != null) {
            TimerManager.stop(unmarshallTimer);
        }
        if (debugEnabled) {
            logger.debug("invoking method " + methodName);
        }
        return args;
    }

    /**
     * Get our method finder
     */
    protected synchronized MethodFinder getMethodFinder(String appName, Class cls)
        throws CCException {
        // The finder is built once, for the class seen on the first call, and reused afterwards.
        if (methodFinder == null) {
            MethodFinder.MethodSignature[] signatures = null;
            // see if we have method signatures from the application's metadata
            if (useMetaData) {
                WebServiceManager wsManager = WebServiceManager.getInstance();
                AppManager appManager = wsManager.getAppManager();
                AppDetails appDetails = appManager.getAppDetails(appName);
                if (appDetails != null) {
                    signatures = createMethodSignatures(cls, appDetails);
                }
                // if we didn't find any, then set it to null again to use default
                // method finding behavior.
                if (signatures != null && signatures.length == 0) {
                    signatures = null;
                }
            }
            methodFinder = new MethodFinder(cls, signatures);
        } else {
            // A different class only logs a warning; the finder built for the first class is still
            // returned.
            if (cls != methodFinder.getMethodClass()) {
                logger.warning("CallHelperBase is not unique to single class: " +
                    "old=" + methodFinder.getMethodClass().getName() + ", new=" +
                    cls.getName());
            }
        }
        return methodFinder;
    }

    /**
     * Create the method signatures for this bean based on the service
     * metadata
     */
    protected MethodFinder.MethodSignature[] createMethodSignatures(Class cls, AppDetails appDetails)
        throws CCException {
        MethodFinder.MethodSignature[] result = null;
        List list = new ArrayList(10);
        String appName = appDetails.getName();

        // Use the WebServiceManager to get back the parsed WSDL
        WebServiceManager wsManager = WebServiceManager.getInstance();
        Map services = wsManager.getWebServices();
        Iterator iter;
        for (iter = services.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry)iter.next();
            // Entries with a non-String key are skipped.
            if (!(entry.getKey() instanceof String)) {
                // only use the entries with a String key
                continue;
            }

            WSDescriptionParser.WebAppInfo info =
                (WSDescriptionParser.WebAppInfo)entry.getValue();
            WSCallUri uri = info.getTargetUri();
            // Only services whose target URI has this application name and an interface name equal
            // to beanName contribute signatures.
            if (!appName.equals(uri.getApplicationName()) ||
                !beanName.equals(uri.getInterfaceName())) {
                // if service not mapped to an uri that matches this
                // applicationName and interfaceName then dont use it
                continue;
            }

            // use the namespace as well to look up the operation
            String methodName = uri.getMethodName();
            WSPortTypeOperation op =
                wsManager.getWSPortTypeOperation(appName, methodName, uri.getNamespaceUri());
            // An operation that cannot be found adds no signature and is only logged at debug
            // level.
            if (op == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("lookup of operation failed for appName=" +
                                 appName + ", methodName=" + methodName + ", methodNS=" +
                                 uri.getNamespaceUri());
                }
            } else {
                String[] paramOrder = op.getParameterOrder();
                // May be null, or contain null entries for parts whose Java type could not be
                // resolved.
                Class[] paramTypes = getParameterTypes(appName, op, wsManager);
                MethodFinder.MethodSignature signature =
                    new MethodFinder.MethodSignature(cls, methodName, paramTypes, paramOrder);
                list.add(signature);
                if (logger.isDebugEnabled()) {
                    StringBuffer buf = new StringBuffer(100);
                    if (paramOrder != null) {
                        for (int i = 0; i < paramOrder.length; i++) {
                            buf.append(' ').append(paramOrder[i]);
                        }
                    }
                    logger.debug("adding methodsignature for class " +
                        cls.getName() + ": " + methodName + "(" + buf.toString() +
                        " )");
                }
            }
        }

        // now convert the list into the array we want to return
        result = (MethodFinder.MethodSignature[])list.toArray(new MethodFinder.MethodSignature[list.size()]);
        // Empty, never null, when no service matched.
        return result;
    }

    /**
     * Get the java classes of the operation's input message parts, or
     * null if they are not known.  Errors are printed and ignored.
     */
    protected Class[] getParameterTypes(String appName, WSPortTypeOperation op,
                                        WebServiceManager wsManager) {
        Class[] result = null;
        try {
            String inputMessage = op.getInputMessage();
            if (inputMessage != null) {
                WSMessagePartNames parts =
                    wsManager.getWSMessagePartNames(appName, inputMessage);
                if (parts != null) {
                    QName[] partTypes = parts.getPartTypes();
                    if (partTypes != null) {
                        SchemaTypeRegistry registry = SchemaTypeRegistry.getInstance();
                        result = new Class[partTypes.length];
                        for (int i = 0; i < partTypes.length; i++) {
                            // A part type with no registered Java type leaves a null entry.
                            String javaType = registry.getJavaType(partTypes[i].toString());
                            if (javaType != null) {
                                // just ignore any error here
                                try {
                                    // A class that fails to load also leaves a null entry, without
                                    // aborting the remaining parts.
                                    result[i] = ClassUtilities.loadClass(javaType);
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any other exception is printed, and the array built so far is returned, or null if
            // none was allocated yet.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Get the bean instance to call, reusing the cached instance if
     * singleton is set.
     */
    protected Object getBean()
            throws Exception {
        Object bean = null;
        // Creation and the cached read are both done under the lock on this, the same lock
        // getMethodFinder holds, so only one instance is ever created.
        if (singleton) {
            synchronized (this) {
                if (singletonBean == null) {
                    singletonBean = createBeanInstance();
                }
                bean = singletonBean;
            }
        } else {
            // Without singleton every call gets a fresh instance.
            bean = createBeanInstance();
        }
        return bean;
    }

    /**
     * Exceptions thrown here reach callBean and are returned as the response's throwable.
     */
    protected abstract Object createBeanInstance()
        throws Exception;
}
