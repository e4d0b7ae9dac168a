package com.jalmedex.capeconnect.application;

import com.jalmedex.capeconnect.application.config.TypeMappingConfigList;

import java.util.Map;

/**
 * This is used to load classes to use a target.
 * <p>
 *
 */
public interface TargetProviderFactory {
    
    /**
     * Return the classloader for this application;
     */
    ClassLoader getClassLoader();

    /**
     * Return a <code>TargetProvider</code> instance configured with the supplied
     * init parameters for the given web service.
     * 
     * @param webServiceProps   The properties for the web service
     * @return  An instance of a <code>TargetProvider</code> instance configured with the supplied
     * init parameters.
     * @throws ApplicationInitException
     * 
     */
    TargetProvider createProviderInstance(Map webServiceProps) throws ApplicationInitException;
    
    /**
     * Get all the type mapping definitions for this service.
     */
    TypeMappingConfigList[] getTypeMappings();
    
    /**
     * Get all the properties for this service.
     * 
     * @return All the properties defined for this service
     */
    Map getProperties();
}
