package com.jalmedex.capeconnect.wsdl.generator.config;

import com.jalmedex.capeconnect.wsdl.generator.config.impl.ClassComponentImpl;
import com.jalmedex.capeconnect.wsdl.generator.config.impl.ConfigImpl;
import com.jalmedex.capeconnect.wsdl.generator.config.impl.CorbaComponentImpl;
import com.jalmedex.capeconnect.wsdl.generator.config.impl.EjbComponentImpl;
import com.jalmedex.capeconnect.wsdl.generator.config.impl.GenerationPropertiesImpl;

/**
 * Static factory that pairs each config interface with its implementation in the impl package, so
 * callers depend only on the interfaces.
 */
public class ConfigFactory {

  /**
   * Create a configuration for a web service.
   *
   * @return a configuration object.
   */
  public static Config createConfig() {
    // Same as createConfig(false); the flag has no effect either way.
    return createConfig(false);
  }

  /**
   * Create a configuration for a web service.
   *
   * @param createProperties currently not used.
   * @return a configuration object.
   */
  public static Config createConfig(boolean createProperties) {
    // createProperties is ignored, so true and false give the same result.
    return new ConfigImpl();
  }

  /**
   * Create a ClassComponent for generating a web service from a simple Java class.
   * See {@link com.jalmedex.capeconnect.wsdl.generator.config.ClassComponent}.
   *
   * @return a configuration object for a class.
   */
  public static ClassComponent createClassComponent() {
    // Every factory method builds a new object on each call; nothing is cached or shared between
    // calls.
    return new ClassComponentImpl();
  }

  /**
   * See {@link com.jalmedex.capeconnect.wsdl.generator.config.EjbComponent}.
   *
   * @return a configuration object for an Enterprise JavaBean (EJB).
   */
  public static EjbComponent createEjbComponent() {
    return new EjbComponentImpl();
  }

  /**
   * See {@link com.jalmedex.capeconnect.wsdl.generator.config.CorbaComponent}.
   *
   * @return a configuration object for a CORBA.
   */
  public static CorbaComponent createCorbaComponent() {
    return new CorbaComponentImpl();
  }

  /**
   * Create default generation properties for generating a web service.
   * See {@link com.jalmedex.capeconnect.wsdl.generator.config.GenerationProperties}.
   *
   * @return a configuration object for global generation properties.
   */
  public static GenerationProperties createGenerationProperties() {
    return new GenerationPropertiesImpl();
  }

}
