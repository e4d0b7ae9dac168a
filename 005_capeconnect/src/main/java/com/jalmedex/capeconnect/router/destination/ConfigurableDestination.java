/*
 * Declares the contract for a SOAP message processor that forwards calls to one configured
 * destination. It is given a SOAP parser/writer and configured from a template plus a destination
 * config. It reports the name of that destination and keeps a set of pluggable interceptors that
 * can be added and removed.
 */
package com.jalmedex.capeconnect.router.destination;

import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.capeconnect.router.config.DestinationConfig;
import com.jalmedex.capeconnect.router.config.TemplateConfig;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;
import com.jalmedex.capeconnect.soap.SoapParserWriter;

/**
 * Interface that defines a ConfigurableDestination
 */
public interface ConfigurableDestination extends SoapMessageProcessor{

    public void setSoapParserWriter(SoapParserWriter soapParserWriter);

    /**
     * Receives both the shared template settings and the per-destination settings. Implementations
     * may reject bad values with RouterConfigurationException.
     */
    public void setDestinationConfiguration(TemplateConfig templateConfig, DestinationConfig config) throws RouterConfigurationException;

    public String getDestinationName() throws RouterConfigurationException;

    public void addDestinationInterceptor(DestinationInterceptor interceptor) throws RouterConfigurationException;

    public void removeDestinationInterceptor(DestinationInterceptor interceptor);

}// end interface
