package com.jalmedex.system.framework.plugin;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtilities;

/**
 * Loads plug-in classes by name and checks that they are of the expected type.
 */
public class PluginLoader {

    private static final Logger logger = LogControl.getLogger(PluginLoader.class);

    private final Class pluginType;
    private final String description;

    /**
     * @param pluginType the type every plug-in loaded here must have
     * @param description what the plug-ins are, for the log
     */
    public PluginLoader(Class pluginType, String description) {
        this.pluginType = pluginType;
        this.description = description;
    }

    /**
     * Loads the class and makes an instance through its no-argument constructor.
     * @return the plug-in, or null (logged) when it cannot be loaded, made, or is of another type
     */
    public Object loadPlugin(String className) {
        try {
            Class cls = ClassUtilities.loadClass(className);
            if (!pluginType.isAssignableFrom(cls)) {
                logger.error(description + " plugin " + className + " is not a " + pluginType.getName());
                return null;
            }
            return ClassUtilities.createInstance(cls);
        } catch (Throwable t) {
            logger.error("failed to load " + description + " plugin " + className, t);
            return null;
        }
    }
}
