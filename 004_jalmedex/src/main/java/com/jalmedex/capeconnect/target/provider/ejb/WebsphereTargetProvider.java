/*
 * Adapts the bean lookup to a naming provider whose properties start with IBM_NAMING as well as
 * "java.naming". After any failed target creation, clearStaleReferences empties the home cache and
 * raises a flag. The next context that is created then carries JNDI_CACHE_OBJECT set to
 * JNDI_CACHE_OBJECT_CLEARED, for that one lookup only.
 */
package com.jalmedex.capeconnect.target.provider.ejb;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Websphere TargetProvider implementation
 */
public class WebsphereTargetProvider extends EJBTargetProvider {

    private static final Logger logger = LogControl.getLogger(WebsphereTargetProvider.class);
    private static final I18NHelper resources = I18NHelper.getInstance(WebsphereTargetProvider.class);

    public static final String JNDI_CACHE_OBJECT = "com.ibm.websphere.naming.jndicache.cacheobject";
    public static final String JNDI_CACHE_OBJECT_NONE = "none";
    public static final String JNDI_CACHE_OBJECT_POPULATED = "populated";
    public static final String JNDI_CACHE_OBJECT_CLEARED = "cleared";
    public static final String JNDI_CACHE_OBJECT_DEFAULT = "populated";

    private static final String IBM_NAMING = "com.ibm.websphere.naming";

    private boolean clearJNDICache = false;

    public WebsphereTargetProvider() {
    }

    /**
     * The flag is reset here, so only the first context created after a failure carries the
     * cleared setting.
     */
    protected Hashtable getLookupProperties() {

        Hashtable _props = super.getLookupProperties();
        if (clearJNDICache) {
            // copy so the one-off cache clear does not stick in the shared properties
            _props = (Hashtable) _props.clone();
            _props.put(JNDI_CACHE_OBJECT, JNDI_CACHE_OBJECT_CLEARED);
            clearJNDICache = false;
        }

        return _props;
    }

    /**
     * Lets the inherited initJndiLookupProperties keep IBM_NAMING keys as well as "java.naming"
     * keys.
     */
    protected boolean isValidNamingProperty(String propName) {
        return (!StringUtils.isNullOrEmpty(propName, true) &&
                (propName.startsWith(JAVA_NAMING) || propName.startsWith(IBM_NAMING)));
    }

    protected Hashtable createJndiLookupProperties(Map aCombinedProperties) {
        Hashtable _result = new Hashtable();
        if (aCombinedProperties != null) {
            Set _keys = aCombinedProperties.keySet();
            for (Iterator _iterator = _keys.iterator(); _iterator.hasNext();) {
                String _key = (String) _iterator.next();
                if (_key != null && (_key.startsWith(JAVA_NAMING) || _key.startsWith(IBM_NAMING))) {
                    _result.put(_key, aCombinedProperties.get(_key));
                }
            }
        }

        if (_result.size() == 0) {
            logger.warning(resources.msg("ejbtargetprovider.info.naming.default", targetName));
        }
        return _result;
    }

    /**
     * Also marks the next lookup to clear the naming cache, so a re-lookup after failure does not
     * get a cached stale object.
     */
    protected void clearStaleReferences() {
        super.clearStaleReferences();
        this.clearJNDICache = true;
    }

}
