/*
 * Resolves which naming-lookup entry serves a call, keyed by the call's interface name. The map is
 * built once, on the first getLookupInfo call, from the WSDL target mappings of the application in
 * that call's context. Every later call reuses the map, whatever its own context. Subclasses
 * implement the four TargetProvider methods and call getLookupInfo to find what to look up.
 */
package com.jalmedex.capeconnect.target.provider;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.application.TargetProvider;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.Wsdl;
import com.jalmedex.capeconnect.application.config.WsdlTargetMapping;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.io.Serializable;
import java.util.Map;

public abstract class AbstractLookupProvider implements TargetProvider {

    /**
     * Stays null until the first getLookupInfo call; it maps an interface name to its LookupInfo.
     */
    protected Map lookupMap;

    public abstract Object createTargetInstance(WSCallRequest call, int retryNumber) throws TargetException;

    public abstract void init(String targetName, Map definitionProperties, Map applicationProperties) throws ApplicationInitException;

    public abstract boolean isSystemError(Exception e);

    public abstract void dispose();

    /**
     * If the call context, application context, descriptor, WSDL or mapping array is null, the map
     * stays empty, and getLookupInfo then returns null for every interface.
     */
    protected void initialiseLookupMap() {

        lookupMap = CollectionsFactory.createMap(5);

        CallContext _callContext = CallContextFactory.getCurrentContext();
        if (_callContext != null) {
            ApplicationContext _appContext = _callContext.getApplicationContext();
            if (_appContext != null) {
                ApplicationDescriptor _appDescriptor = _appContext.getApplicationDescr();
                if (_appDescriptor != null) {
                    Wsdl wsdl = _appDescriptor.getWsdl();
                    if (wsdl != null) {
                        WsdlTargetMapping[] mappings = wsdl.getTargetMappings();
                        if (mappings != null) {
                            // If two mappings share an interface name, the later one replaces the
                            // earlier.
                            for (int i = 0; i < mappings.length; i++) {
                                LookupInfo _entry = new LookupInfo(mappings[i].getLookupName(), mappings[i].getInterfaceName());
                                lookupMap.put(mappings[i].getInterfaceName(), _entry);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The same LookupInfo instance comes back for a given interface name each time, so callers can
     * use it as a cache key even though it keeps identity equality.
     */
    protected LookupInfo getLookupInfo(WSCallRequest call) {
        if (lookupMap == null) {
            initialiseLookupMap();
        }

        return (LookupInfo) lookupMap.get(call.getInterfaceName());
    }

    static public class LookupInfo implements Serializable {

        private String lookupName;
        private String interfaceClass;

        public LookupInfo(String lookupName, String interfaceClass) {
            this.lookupName = lookupName;
            this.interfaceClass = interfaceClass;
        }

        public String getLookupName() {
            return lookupName;
        }

        public String getInterfaceClass() {
            return interfaceClass;
        }

        /**
         * Falls back to the interface class when no lookup name is set, e.g. (null, "a.B") gives
         * "a.B".
         */
        public String getTargetName() {
            return lookupName != null ? lookupName : interfaceClass;
        }

    }

}
