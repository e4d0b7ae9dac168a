package com.jalmedex.capeconnect.target;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.TargetProvider;
import com.jalmedex.capeconnect.application.TargetProviderFactory;
import com.jalmedex.capeconnect.application.config.TypeMappingConfigList;
import com.jalmedex.capeconnect.integration.Integration;
import com.jalmedex.capeconnect.integration.IntegrationClassLoader;
import com.jalmedex.utils.I18NHelper;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * Builds and holds the class loader for one target definition, and creates provider instances
 * through it.
 */
class TargetProviderFactoryImpl implements TargetProviderFactory {

    private static final I18NHelper resources = I18NHelper.getInstance(TargetProviderFactoryImpl.class);

    private TargetProviderDefinition definition;

    private ClassLoader classLoader;

    /**
     * Constructor
     *
     * @param aTargetDefinition the target definition
     * @param integrations the integrations whose libraries are made visible to the target
     * @throws MalformedURLException if the library definitions contain invalid URLs
     */
    public TargetProviderFactoryImpl(TargetProviderDefinition aTargetDefinition, Integration[] integrations) throws MalformedURLException {
        this.definition = aTargetDefinition;
        // The target's libraries and the integrations' libraries are layered over the loader that
        // loaded TargetManager. The definition decides whether a security policy applies.
        this.classLoader = IntegrationClassLoader.create(aTargetDefinition.getLibraries(), integrations,
                TargetManager.class.getClassLoader(), definition.useSecurityPolicy());
    }

    /**
     * Returns the ClassLoader for the target implementation
     *
     * @return the target class loader
     */
    public ClassLoader getClassLoader() {
        return this.classLoader;
    }

    /**
     * Returns the type mappings for this target provider
     */
    public TypeMappingConfigList[] getTypeMappings() {
        return this.definition.getMappings();
    }

    /**
     * Create an instance of the target provider
     *
     * @param theAdapterProps a map of target specific properties ( can be null )
     * @return a Target Provider
     */
    public TargetProvider createProviderInstance(Map theAdapterProps) throws ApplicationInitException {

        // Remember the caller's context loader so the finally block can put it back.
        ClassLoader _currentCtxCl = Thread.currentThread().getContextClassLoader();

        try {
            // Set before loading and init, so that a provider resolving classes through the
            // context loader, as the EJB providers do, sees the target libraries.
            Thread.currentThread().setContextClassLoader(getClassLoader());
            // Passing true runs static initialisers under the target loader. The class needs a
            // public no-argument constructor.
            TargetProvider _provider = (TargetProvider) Class.forName(definition.getClassName(), true, getClassLoader()).newInstance();
            _provider.init(definition.getTargetName(), definition.getProperties(), theAdapterProps);
            return _provider;
        } catch (Exception e) {
            // Every failure is reported under the configured class name. That includes a class
            // that does not implement TargetProvider, which fails the cast.
            throw new ApplicationInitException(resources.msg("targetfactory.error.creating.targetprovider", definition.getClassName(), e), e);
        } finally {
            // Restored on success and on failure alike, so the calling thread never keeps the
            // target loader.
            Thread.currentThread().setContextClassLoader(_currentCtxCl);
        }
    }

    /**
     * Gets the definition
     *
     * @return the target provider definition
     */
    public TargetProviderDefinition getDefinition() {
        return definition;
    }

}
