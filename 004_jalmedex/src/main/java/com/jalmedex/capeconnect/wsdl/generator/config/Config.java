package com.jalmedex.capeconnect.wsdl.generator.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Main bean that contains the configuration for a web service.
 *
 */
public interface Config {

  /**
   * Return values of getComponentType. NONE is -1, outside the 0 to 2 range used by the three
   * component kinds, so it cannot be mistaken for one of them.
   */
  public static final int NONE   = -1;
  /**
   * Matches setComponent(ClassComponent). Overloads are chosen by static type, so an EjbComponent
   * held in a ClassComponent variable goes to this overload rather than the EJB one.
   */
  public static final int CLASS  =  0;
  /**
   * An EjbComponent is also a ClassComponent, so an instanceof ClassComponent test is true for
   * both kinds.
   */
  public static final int EJB    =  1;
  /**
   * CorbaComponent extends Component directly, not ClassComponent, so it shares none of the
   * Method- and Class-based accessors.
   */
  public static final int CORBA  =  2;

  /**
   * Return the name of the service.
   *
   * @return name.
   */
  String getName();

  /**
   * Set the name of the service.
   *
   * @param name A unique name for the service.
   */
  void setName(String name);

  /**
   * Get the targetNamespace.
   *
   * @return the namespace of the web service.
   */
  String getTargetNamespace();

  /**
   * Set targetNamespace of the web service.
   *
   * @param targetNamespace A unique namespace for the service.
   */
  void setTargetNamespace(String targetNamespace);

  /**
   * Get the schemaNamespace.
   *
   * @return the schema namespace of the web service.
   */
  String getSchemaNamespace();

  /**
   * Set the schemaNamespace of the web service.
   *
   * @param schemaNamespace A unique schemaNamespace for the schema within the service.
   */
  void setSchemaNamespace(String schemaNamespace);

  /**
   * Get the type of configuration component.
   *
   * @return the type of configuration component.
   */
  int getComponentType();

  /**
   * Set a component for this configuration.
   *
   * @param component a simple {@link com.jalmedex.capeconnect.wsdl.generator.config.ClassComponent}.
   */
  void setComponent(ClassComponent component);

  /**
   * Set a component for this configuration.
   *
   * @param component a {@link com.jalmedex.capeconnect.wsdl.generator.config.EjbComponent} containing deployment information.
   */
  void setComponent(EjbComponent component);

  /**
   * Set a component for this configuration.
   *
   * @param component a {@link com.jalmedex.capeconnect.wsdl.generator.config.CorbaComponent} containing deployment information.
   */
  void setComponent(CorbaComponent component);

  /**
   * Get the component for this configuration.
   *
   * @return the actual component for this configuration.
   */
  Component getComponent();

  /**
   * Get the global generation properties.
   *
   * @return GenerationProperties beans.
   */
  GenerationProperties getProperties();

  /**
   * Assign the global generation properties.
   *
   * @param properties to configure the web service generation.
   */
  void setProperties(GenerationProperties properties);

  /**
   * Return the XML comment contained within this element.
   *
   * @return comment text.
   */
  String getComment();

  /**
   * Set the XML comment contained within this element.
   *
   * @param comment  XML comment text.
   */
  void setComment(String comment);

  /**
   * Get the name to be used for the config file name.
   *
   * @return the name for the configuration file.
   */
  String getFileName();

  /**
   * Set the name to be used for the config file name.
   *
   * @param fileName is the name for the configuration file.
   */
  void setFileName(String fileName);

  /**
   * Get the web service application.
   *
   * @return the wsApplication.
   */
  File getWsApplication();

  /**
   * Set the web service application.
   *
   * @param wsApplication  base directory for generated web service files.
   */
  void setWsApplication(File wsApplication) throws IOException;

  /**
   * Get the output directory.
   *
   * @return the outputDirectory.
   */
  File getOutputDirectory();

  /**
   * Set the output directory.
   *
   * @param outputDirectory  Output directory for generated files.
   */
  void setOutputDirectory(File outputDirectory) throws FileNotFoundException;

}
