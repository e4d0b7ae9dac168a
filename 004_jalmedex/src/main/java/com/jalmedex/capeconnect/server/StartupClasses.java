package com.jalmedex.capeconnect.server;

import com.jalmedex.capeconnect.module.Module;
import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.I18NHelper;

/**
 * This module calls the main method of the configured startup classes
 * with "start" on start and "stop" on stop.
 */
public class StartupClasses implements Module
{
    /**
     * Standard logging.
     */
    private static Logger logger;

    /**
     * Standard resource bundle. The base name is defined by the class that uses it.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(StartupClasses.class);
    /**
     * Passed as the single main() argument: {"start"} when the module starts and {"stop"} when it
     * stops.
     */
    public static final String START_ARG = "start";
    public static final String STOP_ARG = "stop";

    /**
     * The name of the module
     */
    private String name;

    /**
     * The parameters naming the startup classes.
     */
    private StartupClassesParams config;

    public StartupClasses(String aName)
    {
        name = aName;
        logger = LogControl.getLogger(aName);
    }

    public String getName()
    {
        return name;
    }

    /**
     * "Start" the module.
     *
     * @param aRegistry    the <code>ModuleRegistry</code> in which to start the
     *                     <code>Module</code>.
     * @param theModuleParms the ModuleParams, stripped down to idividual Module params for this Module.
     */
    public void start(ModuleRegistry aRegistry, Object theModuleParms)
            throws ModuleException
    {
        // The parameters must be a StartupClassesParams. Calling stop() before start() leaves
        // config null, and runClasses then throws.
        config = (StartupClassesParams) theModuleParms;
        runClasses(new String[] {START_ARG});
    }

    /**
     * "Stop" the module.
     */
    public void stop() throws ModuleException
    {
        runClasses(new String[] {STOP_ARG});
    }


    /**
     * Cycle through the list of classes to be run at startup, and invoke their main method passing the given set of arguments
     *
     * @param args the arguments to pass into the start or stop of the class.
     */
    private void runClasses(String[] args)
    {
        String[] startupClassNames = config.getStartupClasses();
        // Classes run in list order on both start and stop; the order is not reversed on stop.
        for (int i = 0; i < startupClassNames.length; i++)
        {
            String _startupClassname = startupClassNames[i];
            // The description says "init class" on stop as well.
            callStartupClass(_startupClassname, "init class " + _startupClassname, args);
        }
    }

    /**
     * Load the startup class and call its main method. The class is loaded
     * using the Server's class loader.
     *
     * @param classname the name of the class to load
     * @return true if the class was delegated to, false otherwise.
     */
    private boolean callStartupClass(String classname, String desc, String[] args)
    {
        boolean _ok;
        // Classes are loaded through the Server class's loader, so startup classes must be visible
        // to it.
        ClassLoader _cl = Server.class.getClassLoader();
        try
        {
            Class startupClass = ClassUtils.loadClass(_cl, classname);

            logger.info(resources.msg("server.startup.class", desc));
            ClassUtils.callMainMethod(startupClass, args);

            _ok = true;
        }
        catch (Throwable cnfe)
        {
            // A missing class or a failing main, including any Error, is only logged, and the
            // remaining classes still run.
            logger.error(resources.msg("server.error.loading.startclass", classname), cnfe);
            _ok = false;
        }
        return _ok;
    }


}
