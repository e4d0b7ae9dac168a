/*
 * Holds the settings of one application as a serializable bean: a description, controller and
 * context-init class names, an enabled flag, WSDL settings, init parameters, adapter parameters,
 * payload serialization and interceptor settings. Every field starts with a non-null default
 * (empty strings, enabled true, fresh nested config objects), so a new descriptor can be used
 * without calling any setter. Setters store whatever they are given, null included, which is why
 * equals and hashCode guard each reference field against null. The shared READ_ONLY_DESCRIPTOR
 * rejects every setter, and the STORE_ constants name the XML root element, the sub-directory and
 * the file of the stored form.
 */
package com.jalmedex.capeconnect.application.config;

import com.jalmedex.utils.StringNameValueMapAdapter;

import java.io.Serializable;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Configuration of an application.
 */
public class ApplicationDescriptor implements Serializable {

    /**
     * Shared instance whose nine setters all throw RuntimeException; its getters are not
     * overridden, so they hand out the same default nested objects a plain new descriptor would
     * hold.
     */
    public static final ApplicationDescriptor READ_ONLY_DESCRIPTOR = new ApplicationDescriptor() {

        public void setControllerClassName(String theClassName) {
            throw new RuntimeException("read-only descriptor");
        }

        public void setContextInitClassName(String theClassName) {
            throw new RuntimeException("read-only descriptor");
        }

        public void setDescription(String theDescription) {
            throw new RuntimeException("read-only descriptor");
        }

        public void setEnabled(boolean isEnabled) {
            throw new RuntimeException("read-only descriptor");
        }

        public void setWsdl(Wsdl aWsdl) {
            throw new RuntimeException("read-only descriptor");
        }

        public void setAdapterParams(AdapterInstanceParams anAdapterInstanceParams) {
            throw new RuntimeException("read-only descriptor");
        }

        public void setSerializationConfig(SerializationConfig aSerializationConfig) {
            throw new RuntimeException("read-only descriptor");
        }

        public void setInitParams(Map aInitParams) {
            throw new RuntimeException("read-only descriptor");
        }

        public void setInterceptors(InterceptorConfigs theInterceptors) {
            throw new RuntimeException("read-only descriptor");
        }
    };


    /** Constant for the name of the document root element. */
    public static final QName STORE_ROOT = new QName("http://www.jalmedex.com/capeconnect/40/ws-application",
            "CapeConnect");

    /** Entity name and sub-directory name. */
    public static final String STORE_ID = "ws-application";

    /**
     * File name of the stored descriptor, the STORE_ID entity name with an .xml suffix.
     */
    public static final String STORE_FILE_NAME = "ws-application.xml";

    private String description = "";

    private String controllerClassName = "";

    private String contextInitClassName = "";

    private boolean enabled = true;

    private Wsdl wsdl = new Wsdl();

    /**
     * Init params live in a name/value map adapter; getInitParams and setInitParams go through its
     * getMap and setMap instead of replacing the adapter, so this field itself keeps its initial
     * object.
     */
    private StringNameValueMapAdapter initParams = new StringNameValueMapAdapter();

    private AdapterInstanceParams adapter = new AdapterInstanceParams();

    private SerializationConfig serializationConfig = new SerializationConfig();

    private InterceptorConfigs interceptors = new InterceptorConfigs();

    /**
     * Contains the fully qualified classname of the controller for the
     * application.
     *
     * @return classname of the controller.
     */
    public String getControllerClassName() {
        return controllerClassName;
    }

    public void setControllerClassName(String theClassName) {
        controllerClassName = theClassName;
    }

    public String getContextInitClassName() {
        return contextInitClassName;
    }

    public void setContextInitClassName(String theClassName) {
        contextInitClassName = theClassName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String theDescription) {
        description = theDescription;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public Wsdl getWsdl() {
        return wsdl;
    }

    public void setWsdl(Wsdl aWsdl) {
        wsdl = aWsdl;
    }

    /** The description of the adapter. */
    public AdapterInstanceParams getAdapterParams() {
        return adapter;
    }

    public void setAdapterParams(AdapterInstanceParams anAdapterInstanceParams) {
        adapter = anAdapterInstanceParams;
    }

    /** Payload serialization. */
    public SerializationConfig getSerializationConfig() {
        return serializationConfig;
    }

    public void setSerializationConfig(SerializationConfig aSerializationConfig) {
        serializationConfig = aSerializationConfig;
    }

    /** Map of init params. */
    public Map getInitParams() {
        // Returns whatever the adapter hands back from getMap, so callers see the adapter's map
        // rather than a field of this class.
        return initParams.getMap();
    }

    public void setInitParams(Map aInitParams) {
        initParams.setMap(aInitParams);
    }

    /**
     * Read accessor for interceptor configuration data.
     *
     * @return Configuration data for the ordered list of interceptors.
     */
    public InterceptorConfigs getInterceptors() {
        return interceptors;
    }

    /**
     * Write accessor for interceptor configuration data.
     *
     * @param theInterceptors Ordered list of interceptor configurations.
     */
    public void setInterceptors(InterceptorConfigs theInterceptors) {
        interceptors = theInterceptors;
    }

    /**
     * Uses instanceof rather than a class comparison, so READ_ONLY_DESCRIPTOR and a plain
     * descriptor holding the same values compare equal in both directions.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ApplicationDescriptor)) {
            return false;
        }
        ApplicationDescriptor aApplicationDescriptor = (ApplicationDescriptor) o;
        // The enabled flag is read through isEnabled() while the other fields are read directly;
        // each reference field counts as equal when both sides are null or when its own equals
        // returns true.
        if (isEnabled() != aApplicationDescriptor.isEnabled()) return false;
        if (description == null ? aApplicationDescriptor.description != null : !description.equals(aApplicationDescriptor.description))
            return false;
        if (controllerClassName == null ? aApplicationDescriptor.controllerClassName != null : !controllerClassName.equals(aApplicationDescriptor.controllerClassName))
            return false;
        if (contextInitClassName == null ? aApplicationDescriptor.contextInitClassName != null : !contextInitClassName.equals(aApplicationDescriptor.contextInitClassName))
            return false;
        if (adapter == null ? aApplicationDescriptor.adapter != null : !adapter.equals(aApplicationDescriptor.adapter))
            return false;
        if (initParams == null ? aApplicationDescriptor.initParams != null : !initParams.equals(aApplicationDescriptor.initParams))
            return false;
        if (serializationConfig == null ? aApplicationDescriptor.serializationConfig != null : !serializationConfig.equals(aApplicationDescriptor.serializationConfig))
            return false;
        if (wsdl == null ? aApplicationDescriptor.wsdl != null : !wsdl.equals(aApplicationDescriptor.wsdl)) return false;
        if (interceptors == null ? aApplicationDescriptor.interceptors != null : !interceptors.equals(aApplicationDescriptor.interceptors))
            return false;
        return true;
    }

    public int hashCode() {
        // XORs the same nine fields that equals compares, so equal descriptors get equal hashes as
        // long as each nested type keeps its hashCode consistent with its equals.
        int result = description != null ? description.hashCode() : 0;
        result ^= controllerClassName != null ? controllerClassName.hashCode() : 0;
        result ^= contextInitClassName != null ? contextInitClassName.hashCode() : 0;
        // Boolean hashes to 1231 for true and 1237 for false; for a default descriptor the empty
        // description and class names hash to 0, so the running value is 1231 before the nested
        // objects are folded in.
        result ^= new Boolean(isEnabled()).hashCode();
        result ^= wsdl != null ? wsdl.hashCode() : 0;
        result ^= initParams != null ? initParams.hashCode() : 0;
        result ^= adapter != null ? adapter.hashCode() : 0;
        result ^= serializationConfig != null ? serializationConfig.hashCode() : 0;
        result ^= interceptors != null ? interceptors.hashCode() : 0;
        return result;
    }
}
