package com.jalmedex.capeconnect.corba.provider;

import com.jalmedex.capeconnect.module.Module;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import org.jacorb.naming.NameServer;

/**
 * CapeConnect module that hosts the JacORB Naming Service
 */
public final class JacORBNamingService  implements Module
{
    /**
     * logging
     */
    private Logger logger;

    public static final String CUSTOM_PROPS = "custom.props";

    /**
     * A relative path, resolved against the working directory of the process.
     */
    public static final String DEFAULT_IOR_LOCATION = "webapps//jacorbns.ior";

    /**
     * The parameters for this module.
     */
    private JacORBNamingParams params = null;

    /**
     * The name of the module instance.
     */
    public String moduleName = "JacORBNamingService";


    /**
     * Internationalized resources helper
     */
    private static final I18NHelper resources =
        I18NHelper.getInstance(JacORBNamingService.class);

    /**
     * Resource prefix for this module
     */
    private static final String RESOURCE_PREFIX = "jacorbnameservice.";

    /**
     * Create the JacORB Naming Service class
     *
     * @param aName the module name
     */
    public JacORBNamingService(final String aName)
    {
        moduleName = aName;
        this.logger = LogControl.getLogger(aName);
    }

    /**
     * @return the module name
     */
    public String getName()
    {
        return moduleName;
    }

    /**
     * Start up the service.
     *
     * @param aRegistry the ModuleRegistry
     * @param theModuleParms the parameter list
     *
     * @exception JacORBNamingException if the naming service fails to start
     */
    public void start(final ModuleRegistry aRegistry,
                      final Object theModuleParms)
        throws JacORBNamingException
    {
        // The module parameters must be a JacORBNamingParams, or the cast throws before anything
        // is started.
        this.params = (JacORBNamingParams) theModuleParms;
        final String [] _args = new String[1];
        _args[0] = params.getNamingServiceLocation();

        final String customProps = params.getCustomProps();

        // If custom ORB properties are given, pass them on
        // as a system property
        if(customProps != null) {
            // System properties are JVM-wide, so this value stays set after the module stops and
            // is seen by every reader of custom.props.
            System.setProperty(CUSTOM_PROPS, customProps);
        }

        // Set default IOR location if none present in class args
        if(_args[0] == null) {
            // Checked after the custom properties are handled, so a missing location never stops
            // them being set.
            _args[0] = DEFAULT_IOR_LOCATION;
        }

        try
        {
            logger.info(resources.msg(
                        RESOURCE_PREFIX + "info.startup",
                        _args[0]));

            // The name server takes the IOR file location as a JacORB property, and then serves
            // until the process ends, so it runs on a thread of its own.
            _args[0] = "-Djacorb.naming.ior_filename=" + _args[0];
            new Thread(new Runnable() {
                public void run() {
                    NameServer.main(_args);
                }
            }, moduleName).start();
        }
        catch(Exception e)
        {
            final String msg = resources.msg(
                               RESOURCE_PREFIX + "error.start",
                               e.getLocalizedMessage());
            logger.warning(msg,e);

            // The thrown exception carries only the message; the original exception goes to the
            // log with the warning.
            throw new JacORBNamingException(msg);
        }
    }

    /**
     * Stop the service.
     */
    public void stop()
        throws JacORBNamingException
    {
    }
}
