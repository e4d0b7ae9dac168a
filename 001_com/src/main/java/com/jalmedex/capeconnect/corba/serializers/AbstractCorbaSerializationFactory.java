package com.jalmedex.capeconnect.corba.serializers;

import com.jalmedex.capeconnect.wsdl.generator.corba.types.CorbaClassNameFinder;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.utils.StringUtils;

import java.util.Map;

/**
 * AbstractCorbaSerializationFactory - provides commonality to
 * the corba serializer factories.  Primarily used to define 
 * common constants and helper methods to generate class names
 * from the corba ids.
 */
public abstract class AbstractCorbaSerializationFactory extends DefaultSerializableFactory {
    private static final Logger logger = LogControl.getLogger(AbstractCorbaSerializationFactory.class);

    // Key used to look up the user-defined package prefix in the init
    // properties.
    private static final String EMPTY_STRING = "";
    private static final String PREFIX_KEY = "PackagePrefix";

    /**
     * The finder is shared by all factories, while each instance caches its own prefix.
     */
    private static final CorbaClassNameFinder finder = new CorbaClassNameFinder();
    private String stubPrefix = null;

    /**
     * Attempts to determine the helper class name based on the corba id.
     * @param typeId id for the idl
     */
    protected String idToHelperClassName(String typeId) {
        String className = finder.getHelperNameFromId(getStubPrefix(), typeId);
        // Checking the level first avoids building the message string when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("converted corba id [" + typeId+"] to java class name: " +className);
        }
        return className;
    }

    /**
     * Attempts to determine the object class name based on the corba id.
     * @param typeId id for the idl
     */
    protected String idToClassName(String typeId) {
        String className = finder.getClassNameFromId(getStubPrefix(), typeId);
        if (logger.isDebugEnabled()) {
            logger.debug("converted corba id [" + typeId+"] to java class name: " +className);
        }
        return className;
    }

    /** 
     * Reads the 'PackagePrefix' property from the init properties and returns the value.
     * The value is cached after the first lookup.
     * @return stub prefix for the corba stub name, or an empty string if the
     * property is missing or empty.
     */
    private String getStubPrefix() {
        // Null means the property has not been read yet. A missing or empty property is stored as
        // "" rather than null, so the lookup runs only once per instance.
        if (stubPrefix == null) {
            Map props = getInitProperties();
            // The property value must be a String; any other type makes this cast throw
            // ClassCastException.
            String prefix = (String) props.get(PREFIX_KEY);
            stubPrefix = StringUtils.isNullOrEmpty(prefix, true) ? EMPTY_STRING : prefix;
        }
        return stubPrefix;
    }

}
