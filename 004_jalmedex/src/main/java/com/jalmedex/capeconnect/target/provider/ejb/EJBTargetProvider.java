/*
 * Creates call targets by looking up a bean home through JNDI and calling its create method. The
 * interface name of the call selects a LookupInfo. Its lookup name, with an optional comp/env
 * prefix, is looked up inside a privileged block, then narrowed or cast to an EJBHome. The home is
 * wrapped once and cached per LookupInfo. init must run first: it fixes the JNDI environment and
 * the narrowing and prefix flags from the merged properties. Any failure clears the whole cache,
 * so the next call looks everything up again.
 */
package com.jalmedex.capeconnect.target.provider.ejb;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.target.provider.AbstractLookupProvider;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.licensing.FeatureSet;
import com.jalmedex.licensing.LicenseManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.MethodFinder;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class EJBTargetProvider extends AbstractLookupProvider {

    private static final Logger logger = LogControl.getLogger(EJBTargetProvider.class);
    private static final I18NHelper resources = I18NHelper.getInstance(EJBTargetProvider.class);

    public static final String PROP_USE_COMP_ENV_PREFIX = "UseCompEnvPrefix";
    public static final String PROP_USE_NARROW = "UseNarrow";
    public static final String PROP_NARROW_TO_EJBHOME = "narrow.to.ejbhome.only";
    public static final String DEFAULT_EJB_HOME = "javax.ejb.EJBHome";
    public static final String COMP_ENV_EJB = "java:comp/env/ejb/";
    public static final String JAVA_NAMING = "java.naming";

    protected String targetName;
    protected Hashtable lookupProperties;
    protected boolean useNarrow = true;
    protected boolean useCompEnvPrefix = true;
    protected boolean forceNarrowEJBHome = false;
    /**
     * A synchronized map, so concurrent get, put and clear calls from calling threads do not
     * interleave; it is keyed by LookupInfo identity.
     */
    protected Map homeWrappers = Collections.synchronizedMap(CollectionsFactory.createMap(5));

    public EJBTargetProvider() {
    }

    /**
     * On a retry, or on a cache miss, the home is looked up and wrapped again, and the cached
     * entry is replaced. If no mapping matches, _lookupInfo is null and the call fails inside the
     * try, so it ends as a TargetException.
     */
    public Object createTargetInstance(WSCallRequest call, int retryNumber) throws TargetException {
        try {

            LookupInfo _lookupInfo = getLookupInfo(call);

            // only use cached information the first time through
            HomeWrapper _homeWrapper = retryNumber > 0 ? null : (HomeWrapper) homeWrappers.get(_lookupInfo);
            // Reached on a retry or on a cache miss; the fresh wrapper replaces any stale entry.
            if (_homeWrapper == null) {
                EJBHome _home = lookupHome(_lookupInfo);
                _homeWrapper = createWrapper(_home);
                homeWrappers.put(_lookupInfo, _homeWrapper);
            }

            return _homeWrapper.invoke();
        } catch (Exception e) {

            // Drops every cached home, not just this one, so no call reuses a possibly broken
            // reference.
            clearStaleReferences();

            throw new TargetException(resources.msg("ejbtargetprovider.error.create.target", call.getApplicationName(), call.getInterfaceName(), e.getMessage()), e);

        }
    }

    /**
     * Throws before any field is set if the licence lacks the J2EE call handler feature.
     */
    public void init(String aTargetName, Map definitionProperties, Map applicationProperties) throws ApplicationInitException {

        if (!LicenseManager.getInstance().isEnabled(FeatureSet.J2EE_CALLLHANDLER))
            throw new ApplicationInitException(resources.msg("ejbtargetprovider.license.invalid"));

        this.targetName = aTargetName;

        // Application properties are added after the definition properties, so a key present in
        // both takes the application value.
        Map _combinedProperties = new HashMap(definitionProperties);
        _combinedProperties.putAll(applicationProperties);
        lookupProperties = initJndiLookupProperties(_combinedProperties);

        // Boolean.valueOf yields true only for "true", ignoring case, so any other value turns the
        // flag off; an absent key keeps the default.
        String useNarrowStr = (String) _combinedProperties.get(PROP_USE_NARROW);
        if (useNarrowStr != null) {
            useNarrow = Boolean.valueOf(useNarrowStr).booleanValue();
        }

        String useCompEnvPrefixStr = (String) _combinedProperties.get(PROP_USE_COMP_ENV_PREFIX);
        if (useCompEnvPrefixStr != null) {
            useCompEnvPrefix = Boolean.valueOf(useCompEnvPrefixStr).booleanValue();
        }

        String forceNarrowStr = (String) _combinedProperties.get(PROP_NARROW_TO_EJBHOME);
        if (forceNarrowStr != null) {
            forceNarrowEJBHome = Boolean.valueOf(forceNarrowStr).booleanValue();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("init() [useNarrow=" + useNarrow
                    + ",useCompEnvPrefix=" + useCompEnvPrefix
                    + ",lookupProps=" + lookupProperties
                    + "]");
        }

    }

    public void dispose() {
        homeWrappers.clear();
    }

    /**
     * Since the middle test is true for anything that is not an InvocationTargetException, the
     * result is true for every exception except InvocationTargetException.
     */
    public boolean isSystemError(Exception e) {
        return ((e instanceof RemoteException) ||
                (!(e instanceof InvocationTargetException)) || //internal error on lookup
                (e instanceof EJBException));
    }

    /**
     * Keeps only the keys that isValidNamingProperty accepts, e.g. "java.naming.factory.initial"
     * is kept and "UseNarrow" is dropped. Subclasses widen the filter by overriding that method.
     */
    protected Hashtable initJndiLookupProperties(Map aCombinedProperties) {
        Hashtable _result = new Hashtable();
        if (aCombinedProperties != null) {
            Set _keys = aCombinedProperties.keySet();
            for (Iterator _iterator = _keys.iterator(); _iterator.hasNext();) {
                String _key = (String) _iterator.next();
                if (isValidNamingProperty(_key)) {
                    _result.put(_key, aCombinedProperties.get(_key));
                }
            }
        }

        // An empty table means InitialContext falls back to its default environment, which is why
        // this is logged.
        if (_result.size() == 0) {
            logger.warning(resources.msg("ejbtargetprovider.info.naming.default", targetName));
        }

        return _result;
    }

    protected EJBHome lookupHome(LookupInfo lookupInfo) throws ClassNotFoundException, NamingException {
        Object _homeObj = lookupHomeObject(lookupInfo.getLookupName());
        return cast(_homeObj, lookupInfo.getInterfaceClass());
    }

    /**
     * The lookup runs inside doPrivileged, so the permission checks depend on this code's
     * protection domain rather than on the callers' domains. The context is closed even when the
     * lookup fails.
     */
    protected Object lookupHomeObject(final String aName) throws NamingException {
        try {
            return AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() throws NamingException {
                    Context _context = createContext();
                    try {
                        String _jndiLookupName = getBeanJndiName(aName);
                        return _context.lookup(_jndiLookupName);
                    } finally {
                        _context.close();
                    }
                }
            });
        } catch (PrivilegedActionException pae) {
            // run declares only NamingException as a checked exception, so the wrapped exception
            // can be unwrapped with this cast.
            throw (NamingException) pae.getException();
        }
    }

    /**
     * With useNarrow off, the lookup result is cast straight to EJBHome. Otherwise it is narrowed
     * to the interface class loaded through the context class loader, or to EJBHome alone when
     * forceNarrowEJBHome is set.
     */
    protected EJBHome cast(Object aLookupResult, String interfaceClass) throws ClassNotFoundException {

        EJBHome _home = null;

        if (useNarrow) {

            Class _intfClass = null;

            if (forceNarrowEJBHome) {
                _intfClass = EJBHome.class;
            } else {
                ClassLoader _cl = Thread.currentThread().getContextClassLoader();
                _intfClass = Class.forName(interfaceClass, false, _cl);
            }

            _home = (EJBHome) PortableRemoteObject.narrow(aLookupResult, _intfClass);
        } else {
            _home = (EJBHome) aLookupResult;
        }

        return _home;
    }

    protected HomeWrapper createWrapper(EJBHome aHome) throws Exception {
        return new HomeWrapper(aHome);
    }

    protected Context createContext() throws NamingException {
        return new InitialContext(getLookupProperties());
    }

    /**
     * Returns the shared table unless a caller principal is present. In that case it returns a
     * clone carrying the principal's name, so the shared table never holds one caller's identity.
     */
    protected Hashtable getLookupProperties() {

        Hashtable _props = lookupProperties;
        Principal _principal = CallContextFactory.getCurrentContext().getCallerPrincipal();
        if (_principal != null) {
            _props = (Hashtable) lookupProperties.clone();
            _props.put(Context.SECURITY_PRINCIPAL, _principal.getName());
        }

        return _props;
    }

    /**
     * With the prefix on, "Orders" becomes "java:comp/env/ejb/Orders"; with it off, the name is
     * used as given.
     */
    protected String getBeanJndiName(String ejbName) {
        return useCompEnvPrefix ? COMP_ENV_EJB + ejbName : ejbName;
    }

    protected void clearStaleReferences() {
        homeWrappers.clear();
    }

    /**
     * Accepts only non-empty names starting with "java.naming", as StringUtils judges emptiness.
     */
    protected boolean isValidNamingProperty(String propName) {
        return (!StringUtils.isNullOrEmpty(propName, true) && propName.startsWith(JAVA_NAMING));
    }

    /**
     * Resolves the home's no-parameter create method once, at construction, so each invoke only
     * makes the reflective call.
     */
    protected static class HomeWrapper {

        protected static final String[] NO_NAMES = new String[0];
        protected static final Object[] NO_ARGS = new Object[0];
        protected static final Class[] NO_PARAMS = new Class[0];
        EJBHome ejbHome;
        Method ejbHomeCreateMethod;

        public HomeWrapper(EJBHome aEjbHome) throws Exception {
            this.ejbHome = aEjbHome;

            Class _homeClass = ejbHome.getClass();
            MethodFinder _homeMethodFinder = new MethodFinder(_homeClass, null);
            this.ejbHomeCreateMethod = _homeMethodFinder.findMethod("create", NO_NAMES, NO_PARAMS, 0).getMethod();

            if (logger.isDebugEnabled()) {
                logger.debug("HomeWrapper() [object=" + ejbHome
                        + " class=" + _homeClass.getName()
                        + " cl=" + _homeClass.getClassLoader()
                        + " parent-cl=" + _homeClass.getClassLoader().getParent()
                        + " context-cl=" + Thread.currentThread().getContextClassLoader()
                        + "]");
            }

        }

        /**
         * Errors thrown by create reach the caller wrapped in InvocationTargetException by
         * Method.invoke.
         */
        public Object invoke() throws Exception {
            return ejbHomeCreateMethod.invoke(ejbHome, NO_ARGS);
        }
    }

}
