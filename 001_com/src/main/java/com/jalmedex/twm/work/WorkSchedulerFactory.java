package com.jalmedex.twm.work;

import com.jalmedex.utils.FactoryUtils;

/**
 * Factory for WorkScheduler.
 */
abstract public class WorkSchedulerFactory
{
    /**
     * Property for specifying a new factory class.
     * 
     * @see com.jalmedex.utils.FactoryUtils#newInstance(String, String)
     */
	final public static String PROP_WORK_FACTORY_CLASS = "cc.twm.work.factory";
	
    /**
     * Default SPI implementation class name.
     */
    private static final String PROP_DEFAULT_FACTORY = "com.jalmedex.twm.work.impl.DefaultWorkSchedulerFactory";
	
    /**
     * Scheduler for local threads running in the same JVM.
     */
    abstract public WorkScheduler getLocalScheduler();

    /**
     * Scheduler for jobs run in a remote JVM.
     */
    abstract public WorkScheduler getRemoteScheduler();

    /**
     * Creates the factory named by PROP_WORK_FACTORY_CLASS, or the default one.
     * @throws Exception if the factory cannot be created
     */
    public static WorkSchedulerFactory newInstance() throws Exception {
        // Instantiates the class named by PROP_WORK_FACTORY_CLASS, or PROP_DEFAULT_FACTORY if none
        // is given. The cast throws ClassCastException unless that class extends
        // WorkSchedulerFactory.
        return (WorkSchedulerFactory)FactoryUtils.newInstance(PROP_WORK_FACTORY_CLASS, PROP_DEFAULT_FACTORY);        
    }
}
